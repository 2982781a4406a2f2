/*
 * Holds a label and a ChoiceAction for a delete choice and a retry choice.
 */
package app.keyboard.ui

import app.dispatch.ChoiceAction

data class T9ChoiceControls(
    val deleteLabel: String,
    val deleteAction: ChoiceAction,
    val retryLabel: String,
    val retryAction: ChoiceAction
)
