/*
 * Single-method callback that takes a CallbackResult, so a lambda can implement it.
 */
package dialog

import callback.CallbackResult

fun interface ResultCallback {
    fun invoke(result: CallbackResult)
}
