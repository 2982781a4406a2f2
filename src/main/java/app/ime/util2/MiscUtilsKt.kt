/*
 * Ad helpers: a reward or full-screen placement test, a config check that returns an AdLoadError
 * or null, and trimming text to at most 256 characters.
 */
package app.ime.util2

import app.ads.AdLoadError
import app.ads.AdPlacement
import app.config2.AdConfig
import app.config2.AdType
import java.util.regex.Pattern

fun isRewardOrFullScreen(placement: AdPlacement): Boolean {
    val t = placement.key.type
    return t == AdType.REWARD || t == AdType.FULL_SCREEN
}

fun validateAppId(config: AdConfig): AdLoadError? {
    if (!config.enabled) return AdLoadError.ManagerDisabled
    // After trimming, the id must be exactly a 5 followed by six digits, such as "5001234".
    val r = Pattern.compile("5[0-9]{6}")
    val s = config.appId.trim()
    val m = r.matcher(s)
    if (!m.matches()) {
        return AdLoadError.InvalidAppId
    }
    return null
}

fun trimToMaxLength(s: String?): String {
    var value = s ?: ""
    value = value.trim()
    if (value.length > 256) {
        value = value.take(256)
    }
    return value
}
