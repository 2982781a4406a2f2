package app.settings.backup

/** The keyboard that opens by default. */
enum class InputMode2 { Pinyin26, PinyinT9, English, Stroke, Handwriting, Voice }
