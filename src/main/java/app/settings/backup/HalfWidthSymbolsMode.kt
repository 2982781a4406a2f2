/*
 * Half-width symbol setting choices as stored in backups: ALL, ONLY_USED, NONE.
 */
package app.settings.backup

enum class HalfWidthSymbolsMode { ALL, ONLY_USED, NONE }
