/*
 * Groups a skin's keyboard and voice surfaces, both required.
 */
package app.skin

import kotlinx.serialization.Serializable

@Serializable
public data class SkinSurfaces(
  public val keyboard: SkinSurface,
  public val voice: VoiceSkinSurface,
) {
  public companion object
}
