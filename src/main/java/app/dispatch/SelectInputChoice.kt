/*
 * Action that picks a choice by id, tied to the revision it came from.
 */
package app.dispatch

data class SelectInputChoice(
    val revision: Long,
    val choiceId: String,
) : ChoiceAction
