package app.ui3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui2.ActionLayout
import app.ui2.AppDialog
import app.ui2.AppDialogAction
import app.ui2.ButtonEmphasis
import app.ui2.ButtonVariant

/**
 * AppContent's ad-personalization and consent-withdrawal dialogs (split from pending/app/ui3/AppContent.kt, whose
 * scaffold body isn't built yet). Each asks first; onDisable / onWithdraw run only from its confirm button.
 */
@Composable
fun AppContentDialogs(
    showDisablePersonalizedAdsDialog: MutableState<Boolean>,
    onDisable: () -> Unit,
    showWithdrawConsentDialog: MutableState<Boolean>,
    onWithdraw: () -> Unit,
) {
    if (showDisablePersonalizedAdsDialog.value) {
        val dismissCb = remember(showDisablePersonalizedAdsDialog) { { showDisablePersonalizedAdsDialog.value = false } }

        // The confirm action closes the dialog and turns personalised ads off; it is rebuilt if either changes,
        // so it never acts on an old state holder.
        val onDisableCb = remember(showDisablePersonalizedAdsDialog, onDisable) {
            { showDisablePersonalizedAdsDialog.value = false; onDisable() }
        }

        // Both buttons use strong emphasis. Only the confirm button takes the text style,
        // and the dismiss button keeps the default.
        val dismissAction = AppDialogAction("取消", dismissCb, hapticLevel = ButtonEmphasis.STRONG)
        val confirmAction = AppDialogAction("确认关闭", onDisableCb, ButtonVariant.TEXT, hapticLevel = ButtonEmphasis.STRONG)

        AppDialog(
            dismissCb,
            "关闭个性化广告推荐",
            "关闭后，广告服务商将不再基于您的设备、应用及广告互动信息进行个性化推荐。您仍可能看到非个性化广告。",
            dismissAction,
            confirmAction,
            ActionLayout.VERTICAL,
            label = "dialog.disablePersonalizedAds",
        )
    }

    // Same structure as the personalized-ads dialog above; the confirm action runs the withdrawal.
    if (showWithdrawConsentDialog.value) {
        val dismissWithdrawCb = remember(showWithdrawConsentDialog) { { showWithdrawConsentDialog.value = false } }

        val onWithdrawCb = remember(showWithdrawConsentDialog, onWithdraw) {
            { showWithdrawConsentDialog.value = false; onWithdraw() }
        }

        val dismissAction = AppDialogAction("取消", dismissWithdrawCb, hapticLevel = ButtonEmphasis.STRONG)
        val confirmAction = AppDialogAction("确认撤回", onWithdrawCb, ButtonVariant.TEXT, hapticLevel = ButtonEmphasis.STRONG)

        AppDialog(
            dismissWithdrawCb,
            "撤回隐私政策同意",
            "撤回后，依赖隐私同意的联网与扩展功能将停止，应用会返回隐私政策确认页；拼音、笔画、手写等基本离线输入仍可使用。撤回不影响此前基于同意进行处理的效力，也不会自动注销账号。",
            dismissAction,
            confirmAction,
            ActionLayout.VERTICAL,
            label = "dialog.withdrawPrivacyConsent",
        )
    }
}
