/*
 * Callback whose kind, fixed at construction, selects one of three behaviours. Kind 0 reads an
 * agreement value from an annotated string at a tapped offset and forwards it. Kind 1 clears a
 * shown flag, then either switches to voice input or dispatches an open-panel request. Kind 2
 * fills a lazy list with an optional message item, a placeholder or indexed rows, and a closing
 * footer. invoke does nothing for any other kind.
 */
package app.ui2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.AnnotatedString
import app.dispatch.OpenPanel
import app.dispatch.PanelType
import app.keyboard.ui.IndexedItemLookup
import app.keyboard.ui.KeyboardUtils
import app.settings.backup.InputMode2
import app.settings.backup.UserSettings
import app.ui.list.ListItemsSingletons
import app.ui.list.ListRowContent
import app.ui.settings.SideSymbolRow

/**
 * What target, first and second hold depends on kind. Each branch casts them to the types it
 * expects.
 *
 * PanelActionHandler's kinds 0 to 2, on classes that exist nowhere (IndexedItemLookup, KeyboardUtils,
 * ButtonSize, ListItemsSingletons, ListRowContent, MessageItemContent); kind 3 (the sidebar rows stored) is split out to
 * src/main/java/app/ui2/PanelActionHandler.kt.
 */
class PanelActionHandlerRest : (Any?) -> Unit {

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

    /**
     * This constructor fixes kind to 1. target is the state set to false on each call, first
     * receives the input mode and second receives the OpenPanel request.
     */
    constructor(
        flag: Boolean,
        first: Function1<*, *>,
        second: Function1<*, *>,
        target: MutableState<*>,
    ) {
        this.kind = 1
        this.flag = flag
        this.first = first
        this.second = second
        this.target = target
    }

    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                // An offset below 0 or at or past the text length leaves agreed null, so neither
                // callback runs.
                val offset = arg as Int
                if (flag) {
                    val text = target as AnnotatedString
                    // Resolve the agreement annotation at the tapped offset
                    var agreed: Boolean? = null
                    if (offset >= 0 && offset < text.length) {
                        // The annotation lookup uses the zero-width range [offset, offset]. Only
                        // the item values "true" and "false" set agreed; any other value is
                        // ignored like a missing annotation.
                        val item = text.getStringAnnotations("weekly-activity-agreement", offset, offset).firstOrNull()?.item
                        if (item != null) {
                            if (item == "true") {
                                agreed = true
                            } else if (item == "false") {
                                agreed = false
                            }
                        }
                    }
                    // Example: an item of "false" calls first with ButtonSize.MEDIUM, and only
                    // then calls second with false.
                    if (agreed != null) {
                        (first as (Any?) -> Any?)(ButtonSize.MEDIUM)
                        (second as (Any?) -> Any?)(agreed)
                    }
                }
            }
            1 -> {
                val action = arg as PanelType
                (target as MutableState<Any?>).value = false
                val flags = KeyboardUtils.defaultFlags
                // Voice dispatches only when flag is true, and every other panel type dispatches.
                // For example, flag false with Voice does nothing beyond clearing target.
                val shouldDispatch = when (action) {
                    PanelType.Voice -> flag
                    else -> true
                }
                if (shouldDispatch) {
                    if (action == PanelType.Voice) {
                        (first as (Any?) -> Any?)(InputMode2.Voice)
                    } else {
                        (second as (Any?) -> Any?)(OpenPanel(action))
                    }
                }
            }
            2 -> {
                val scope = arg as LazyListScope
                // A non-null message becomes a leading item, but only when flag is false.
                val message = target as String?
                if (!flag && message != null) {
                    scope.item(
                        content = composableLambdaInstance(1549955387, true, MessageItemContent(message, 3))
                            as @Composable LazyItemScope.() -> Unit
                    )
                }
                val list = first as List<*>
                // The placeholder needs flag false, no message and an empty list. Otherwise rows
                // are emitted, which is zero rows when the list is empty.
                if (!flag && message == null && list.isEmpty()) {
                    scope.item(content = ListItemsSingletons.emptyContent)
                } else {
                    scope.items(
                        list.size,
                        IndexedItemLookup(list, 7),
                        IndexedItemLookup(8, list, false),
                        composableLambdaInstance(-632812321, true, ListRowContent(list))
                            as @Composable LazyItemScope.(Int) -> Unit
                    )
                }
                // Footer once every item is shown
                if (list.isNotEmpty() && list.size == (second as List<*>).size) {
                    // The footer appears once the shown list matches second in size. For example,
                    // 20 of 20 adds it, while 20 of 40 does not.
                    scope.item(content = ListItemsSingletons.endOfListContent)
                }
            }
        }
    }
}
