package app.keyboard.key

/** The function keys a skin may draw with its own icon. */
enum class FunctionKeyType { ENTER, DELETE, SYMBOLS, NUMBERS, LANGUAGE_SWITCH }
