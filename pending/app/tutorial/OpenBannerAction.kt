/*
 * Runs the tutorial banner's action when invoked, chosen by the action type: the member callback,
 * a web view, or a message written into the tip or error state. For the web view, trustError
 * returns an empty string only for a trusted URL, so only that URL reaches onWebOpen. A blank
 * URL's message goes to the tip state and an untrusted URL's message goes to the error state.
 */
package app.tutorial

import androidx.compose.runtime.MutableState
import app.ui3.UrlUtils

private class OpenBannerAction(
    private val state: TutorialUiState,
    private val onMemberClick: () -> Unit,
    private val onWebOpen: (String, String) -> Unit,
    private val tipState: MutableState<String>,
    private val errorState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        when (state.config.banner.action.type) {
            "member" -> onMemberClick()
            "webview" -> {
                val banner = state.config.banner
                val error = banner.action.url.trustError()
                if (error.isBlank()) {
                    onWebOpen(banner.action.title, banner.action.url)
                } else if (banner.action.url.isBlank()) {
                    tipState.value = error
                } else {
                    errorState.value = error
                }
            }
            else -> tipState.value = "教程入口未配置"
        }
    }
}

// Returns an empty string when the URL may be opened, otherwise the message to show
private fun String.trustError(): String =
    if (isBlank()) {
        "内容地址未配置"
    } else if (UrlUtils.isTrustedUrl(this)) {
        ""
    } else {
        "内容地址不受信任"
    }
