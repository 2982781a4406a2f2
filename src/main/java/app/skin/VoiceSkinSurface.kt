/*
 * Surface settings made up of an inheritKeyboard flag, a color string and an optional
 * SkinBackground.
 */
package app.skin

import kotlinx.serialization.Serializable

@Serializable
data class VoiceSkinSurface(
    val inheritKeyboard: Boolean,
    val color: String,
    val background: SkinBackground? = null,
) {
    companion object
}
