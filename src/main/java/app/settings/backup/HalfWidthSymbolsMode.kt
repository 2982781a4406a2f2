package app.settings.backup

/** Which symbols are typed half-width. */
enum class HalfWidthSymbolsMode { ONLY_USED, ALL, NONE }
