package app.skin

/** Versions of the skin document format this app reads; per-key visuals came with 5. */
internal object SkinApiVersions {
    val supported = 1..5
}
