/*
 * Turns a handler and a list into a one-argument function that reads its argument as an index into
 * the list.
 */
package app.keyboard.ui

import app.keyboard.candidate.IndexedItemHandler
import app.keyboard.list.ItemClickHandler

internal class IndexedLambdaAdapter(
    private val handler: Function<*>,
    private val list: List<Any?>,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val index = (value as Number).toInt()
        val item = list[index]
        // Kinds 0 and 2 pass only the item; any other kind passes both index and item.
        return when (kind) {
            0 -> (handler as ItemClickHandler).invoke(item)
            2 -> (handler as TransitionSemanticsLambda).invoke(item)
            else -> (handler as IndexedItemHandler).invoke(index, item)
        }
    }
}
