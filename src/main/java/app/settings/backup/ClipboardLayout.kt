package app.settings.backup

/** How the clipboard panel lays out its entries. */
enum class ClipboardLayout { LIST, GRID, FLEX }
