/*
 * Handles an updated list of sidebar symbol rows by storing it in a state and passing each row's
 * entry to a three-argument setter. The setter also gets the enabled flag from settings, and flag
 * decides which symbol slot receives the new entries while the other slot keeps its value from
 * settings. invoke has only an else branch, so kind does not change the behaviour.
 */
package app.ui2

import androidx.compose.runtime.MutableState
import app.settings.backup.UserSettings
import app.ui.settings.SideSymbolRow

/**
 * What target, first and second hold depends on kind. Each branch casts them to the types it
 * expects. Kinds 0 to 2 are split out to pending/app/ui2/PanelActionHandlerRest.kt.
 */
class PanelActionHandler : (Any?) -> Unit {

    val kind: Int
    val flag: Boolean
    val target: Any?
    val first: Any?
    val second: Any?

    constructor(
        flag: Boolean,
        target: Any?,
        first: Any?,
        second: Any?,
        kind: Int,
    ) {
        this.kind = kind
        this.flag = flag
        this.target = target
        this.first = first
        this.second = second
    }

    override fun invoke(arg: Any?) {
        when (kind) {
            else -> {
                val updatedRows = arg as List<SideSymbolRow>
                (second as MutableState<Any?>).value = updatedRows
                val symbols = updatedRows.map { it.entry }
                val setSymbols = target as (Any?, Any?, Any?) -> Any?
                val config = first as UserSettings
                if (flag) {
                    // When flag is true the new entries go second and sidebarNumberSymbols stays
                    // third. When false, sidebarPinyinSymbols stays second and the entries go
                    // third.
                    setSymbols(config.sidebarSymbolsEnabled, symbols, config.sidebarNumberSymbols)
                } else {
                    setSymbols(config.sidebarSymbolsEnabled, config.sidebarPinyinSymbols, symbols)
                }
            }
        }
    }
}
