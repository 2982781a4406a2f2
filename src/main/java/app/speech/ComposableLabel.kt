package app.speech

/** The recognition language or mode the user picked for voice input. */
enum class ComposableLabel { ChineseMode2, ChineseMode3, English, EnglishMode, Japanese, German, Russian, MathMode }
