package app.ui3

/**
 * Defaults to a newline label with no editor action id.
 */
data class EditorEnterKey(val label: String = "换行", val actionId: Int? = null)
