/*
 * Clipboard panel layout choices among backed-up settings: list, grid, flex.
 */
package app.settings.backup

enum class ClipboardLayout { LIST, GRID, FLEX }
