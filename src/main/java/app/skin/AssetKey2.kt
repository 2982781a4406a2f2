package app.skin

/** Key roles a skin may restyle through roleOverrides, by their id in the skin document. */
enum class AssetKey2(val id: String) {
    SPACE("space"),
    VOICE_MIC("voice.mic"),
    VOICE_DELETE("voice.delete"),
    VOICE_DONE("voice.done"),
}
