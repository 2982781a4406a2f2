package app.skin

/** The keyboard's bar buttons that a skin may give its own icon (SkinDocument.candidateIcons, by id). */
enum class KeyboardAction(val id: String) {
    BROADCAST("broadcast"), VOICE("voice"), PHRASES("phrases"), SETTINGS("settings"),
}
