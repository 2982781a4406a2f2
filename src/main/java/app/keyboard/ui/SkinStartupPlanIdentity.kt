/*
 * Identity of a startup plan, encoded field by field in declaration order, with density stored as
 * raw float bits.
 */
package app.keyboard.ui

internal data class SkinStartupPlanIdentity(
    val appVersion: Long,
    val appVersionName: String,
    val skinId: String,
    val skinVersion: Int,
    val contentId: String,
    val displayWidth: Int,
    val densityBits: Int,
    val memoryBudget: Long,
)
