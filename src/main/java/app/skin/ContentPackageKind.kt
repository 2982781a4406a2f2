package app.skin

/** What an installed content package holds. */
enum class ContentPackageKind {
    Skin,
}
