/*
 * Pairs an enter key's label with a ChoiceAction as one immutable value with data-class equality.
 */
package app.keyboard.ui

import app.dispatch.ChoiceAction

data class KeyboardEnterKey(
    val label: String,
    val action: ChoiceAction
)
