package app.ui.settings

/** Row action: kind 0 deletes the row at [index], kind 1 moves it up, any other kind moves it down. */
internal class RowAction(
    private val index: Int,
    private val kind: Int,
    private val rows: List<SideSymbolRow>,
    private val callback: (List<SideSymbolRow>) -> Unit,
) : Function0<Any> {
    /**
     * Delete returns Unit while both moves return true. Accessibility callers treat only true as
     * handled.
     */
    override fun invoke(): Any = when (kind) {
        0 -> {
            // An index outside rows leaves the list unchanged.
            callback(rows.filterIndexed { idx: Int, _: SideSymbolRow -> idx != index })
            Unit
        }
        1 -> {
            callback(rows.moveRow(index, -1))
            true
        }
        else -> {
            callback(rows.moveRow(index, 1))
            true
        }
    }
}
