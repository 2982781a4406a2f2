package app.ui

/** What the keyboard's voice overlay shows: the text heard so far, or nothing. */
data class VoiceOverlayState(val text: String? = null)
