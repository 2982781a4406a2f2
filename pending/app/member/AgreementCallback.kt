/*
 * Turns a one-argument callback into one of two actions chosen by kind. Kind 0 looks up an
 * agreement document and reports its title and URL. Any other kind opens a document named by a
 * string and clears the shared flag.
 */
package app.member

import androidx.compose.runtime.MutableState
import app.config2.AgreementRepository
import feature.mine.ui.openDocument

private class AgreementCallback(
    private val callback: (String, String) -> Unit,
    private val state: MutableState<Boolean>,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // The cast throws if kind 0 receives anything but a Boolean. The Boolean picks
                // which of two agreement titles is looked up.
                value as Boolean
                val document = AgreementRepository.findDocument(
                    if (value) "《会员自动续费服务协议》"
                    else "《会员服务协议》",
                )
                // If no document matches the title, neither the flag nor the callback is touched.
                if (document != null) {
                    state.value = true
                    callback(document.title, document.url)
                }
            }

            else -> {
                value as String
                state.value = false
                value.openDocument(callback)
            }
        }
    }
}
