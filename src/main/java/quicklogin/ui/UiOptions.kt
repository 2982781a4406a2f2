/*
 * Holds the app name and the two agreement URLs for the login page, along with fixed titles for
 * the user agreement and the privacy policy. equals compares all five text fields. hashCode hashes
 * the same five fields and also folds in the brand logo resource id, which is identical for every
 * instance, so equal objects still hash alike. toString prints that id as appIconResId alongside
 * the other fields.
 */
package quicklogin.ui

import com.ggdfwl.imezmsrf.R

internal class UiOptions(
    val appName: String,
    userAgreementUrl: String,
    privacyPolicyUrl: String,
) {
    val userAgreementUrl: String = userAgreementUrl

    val privacyPolicyUrl: String = privacyPolicyUrl

    val userAgreementTitle: String = "用户协议"

    val privacyPolicyTitle: String = "隐私政策"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UiOptions) {
            return false
        }
        val other = other as UiOptions
        if (appName != other.appName) {
            return false
        }
        if (userAgreementUrl != other.userAgreementUrl) {
            return false
        }
        if (privacyPolicyUrl != other.privacyPolicyUrl) {
            return false
        }
        if (userAgreementTitle != other.userAgreementTitle) {
            return false
        }
        if (privacyPolicyTitle != other.privacyPolicyTitle) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val iconHash = R.drawable.brand_logo.hashCode()
        // The nesting expands to ((((icon*31 + appName)*31 + userUrl)*31 + privacyUrl)*31 +
        // userTitle)*31 + privacyTitle, the usual 31-multiplier chain with the icon id first; Int
        // overflow simply wraps.
        return privacyPolicyTitle.hashCode() +
                (userAgreementTitle.hashCode() +
                        (privacyPolicyUrl.hashCode() +
                                (userAgreementUrl.hashCode() +
                                        (appName.hashCode() + iconHash * 31) * 31) * 31) * 31) * 31
    }

    override fun toString(): String {
        val iconResId = R.drawable.brand_logo
        val name: String = appName
        val url: String = userAgreementUrl
        val privacyUrl: String = privacyPolicyUrl
        val title: String = userAgreementTitle
        val privacyTitle: String = privacyPolicyTitle
        val stringBuilder = StringBuilder("YidunQuickLoginUiOptions(appIconResId=")
        stringBuilder.append(iconResId)
        stringBuilder.append(", applicationName=")
        stringBuilder.append(name)
        stringBuilder.append(", userAgreementUrl=")
        stringBuilder.append(url)
        stringBuilder.append(", privacyPolicyUrl=")
        stringBuilder.append(privacyUrl)
        stringBuilder.append(", userAgreementTitle=")
        stringBuilder.append(title)
        stringBuilder.append(", privacyPolicyTitle=")
        stringBuilder.append(privacyTitle)
        stringBuilder.append(")")
        return stringBuilder.toString()
    }
}
