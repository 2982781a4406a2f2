/*
 * Holds the keyboard's handlers for AI editing, membership, voice input, speech, reading,
 * handwriting, clipboard and keyboard settings as one value.
 */
package app.keyboard.ui

/**
 * As a data class, its equals compares all twenty-one callbacks, so replacing any one with a new
 * lambda instance makes the holder unequal to the old one.
 */
data class KeyboardRuntimeCallbacks(
    val onAiEdit: () -> Unit,
    val onAiConfirm: () -> Unit,
    val onAiClear: () -> Unit,
    val onAiPersonaSelected: (Any?) -> Unit,
    val onAiSend: () -> Unit,
    val onAiRetry: () -> Unit,
    val onMemberRetry: () -> Unit,
    val onMemberAgreementReturnHandled: (Any?) -> Unit,
    val onAsrProviderChange: (Any?) -> Unit,
    val onVoiceInputLanguageChange: (Any?) -> Unit,
    val onVoiceInputStart: () -> Unit,
    val onVoiceInputStop: () -> Unit,
    val onVoiceInputCancel: () -> Unit,
    val onSpeakCurrentEditorText: () -> Unit,
    val onSpeakPhrase: (Any?) -> Unit,
    val onOpenAccessibilityReading: () -> Unit,
    val onPointReadingEnabledChange: (Any?) -> Unit,
    val onHandwritingExpandedChange: (Any?) -> Unit,
    val onClipboardSuggestionConsumed: (Any?, Any?) -> Unit,
    val onTopOperationBroadcastChange: (Any?) -> Unit,
    val onDefaultKeyboardChange: (Any?) -> Unit
)
