/*
 * Plain pair of cover and video URLs, both required and not serializable.
 */
package app.config2

data class MemberVideoMaterial(
    val coverUrl: String,
    val videoUrl: String
)
