/*
 * Update notice data: numeric id, message text, and an optional copy key.
 */
package app.ui3

data class UpdateNotice(
    val id: Long,
    val message: String,
    val copyKey: String?
)
