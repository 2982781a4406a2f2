package app.skin

import kotlinx.serialization.Serializable

/** A plain colour, with an optional background image drawn over it. */
@Serializable(with = SkinSurfaceSerializer::class)
data class SkinSurface(
    val color: String,
    val background: SkinBackground? = null,
)
