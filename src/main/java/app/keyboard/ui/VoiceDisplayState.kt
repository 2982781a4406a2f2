package app.keyboard.ui

/** What the voice panel's status area shows: the recording visualiser, the hold prompt, the transcript, or the error. */
enum class VoiceDisplayState { RECORDING, PROMPT, FEEDBACK, ERROR }
