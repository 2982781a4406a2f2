/*
 * Action that asks for a panel; equality depends on the panel only.
 */
package app.dispatch

data class OpenPanel(val panel: PanelType) : ChoiceAction
