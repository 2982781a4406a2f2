package app.skin

/** Which default key style of a skin a key falls back to. */
enum class AssetKind {
    Base,
    Function,
    Accent,
}
