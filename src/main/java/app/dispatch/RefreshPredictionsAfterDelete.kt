/*
 * Action that carries the text before the cursor for a refresh after deletion.
 */
package app.dispatch

data class RefreshPredictionsAfterDelete(
    val beforeCursor: String,
) : ChoiceAction
