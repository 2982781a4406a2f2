/*
 * Action that switches keyboard mode and carries a required flag about returning to voice.
 */
package app.dispatch

data class SwitchKeyboard(
    val mode: KeyboardMode,
    val preserveReturnToVoice: Boolean,
) : ChoiceAction
