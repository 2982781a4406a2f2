/*
 * Forwards each value from an upstream flow after applying one of many conversions, chosen by an
 * integer kind that is fixed when the collector is built. The conversions either filter values,
 * pull a field or tuple out of a session, settings, speech snapshot or config, or rebuild a remote
 * config whose lists are checked against ConfigDefaults. Each kind casts the value to the type it
 * expects, so a flow whose element type does not match its kind throws ClassCastException inside
 * emit. Any kind that no branch matches reads userUid from a ClientSession.
 */
package app.flow

import app.ads.PrivacyRuntimeState
import app.config2.BusinessApiState
import app.config2.ConfigDefaults
import app.config2.EmojiTabsConfig
import app.config2.NordeVexAppConfig
import app.config2.PointReadingAppRule
import app.config2.PointReadingAppRulesConfig
import app.config2.VoiceInputLanguagesConfig
import app.remote.ClientSession
import app.settings.backup.UserSettings
import app.ui.settings.SettingsUiState
import feature.mine.ui.toNickname
import kotlinx.coroutines.flow.FlowCollector
import reward.RewardAssets
import speech.SpeechManagerSnapshot

/** Maps each upstream value according to [transformKind] and forwards the result to [downstream]. */
class TransformingCollector(
    private val downstream: FlowCollector<Any?>,
    private val transformKind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (transformKind) {
            // Nulls are dropped, and non-null values pass through unchanged.
            0 -> if (value != null) downstream.emit(value as Any)
            // The cast is to a non-null String, so a null value throws instead of being skipped; a
            // value such as "   " is not forwarded.
            1 -> if (!(value as String).isBlank()) downstream.emit(value as Any)
            2 -> downstream.emit((value as ClientSession).token)
            3 -> (value as ClientSession).let { downstream.emit(it.loginType to it.userUid) }
            4 -> downstream.emit((value as ClientSession).toNickname())
            5 -> downstream.emit(SettingsUiState(options = value as UserSettings))
            6 -> downstream.emit((value as VoiceInputLanguagesConfig).languages)
            7 -> downstream.emit((value as NordeVexAppConfig).featureFlags.enabled)
            8 -> downstream.emit((value as UserSettings).disabledPointReadingAppIds)
            // The Triple order is: current privacy consent, point-reading consent, point-reading
            // enabled.
            9 -> (value as UserSettings).let { downstream.emit(Triple(it.isPrivacyAgreementAcceptedCurrent(), it.pointReadingConsentAccepted, it.pointReadingEnabled)) }
            10 -> downstream.emit((value as SpeechManagerSnapshot).systemState)
            11 -> downstream.emit((value as UserSettings).isPrivacyAgreementAcceptedCurrent())
            12 -> downstream.emit((value as NordeVexAppConfig).networkConfig.baseUrl)
            13 -> downstream.emit((value as ClientSession).isUser)
            14 -> {
                val snapshot = value as SpeechManagerSnapshot
                downstream.emit(snapshot.cloudAuthorizationRefreshSequence to snapshot.cloudAuthorizationRefreshFingerprint)
            }
            // Emits true only when the state is a RemoteConfigHolder, and false for every other
            // BusinessApiState.
            15 -> downstream.emit((value as BusinessApiState) is app.config2.RemoteConfigHolder)
            16 -> downstream.emit((value as String).trim())
            17 -> (value as UserSettings).let { downstream.emit(PrivacyRuntimeState(it.isPrivacyAgreementAcceptedCurrent(), it.personalizedAdsEnabled)) }
            // The nullable cast makes a null RewardAssets emit false instead of throwing.
            18 -> downstream.emit((value as RewardAssets?)?.vip == true)
            // Emits null when the map has no "IME_AD_CONFIG" key.
            19 -> downstream.emit((value as Map<*, *>)["IME_AD_CONFIG"])
            20 -> {
                val config = value as EmojiTabsConfig
                // Only tabs whose source is in tabNames survive, and an empty tab list is still
                // emitted.
                downstream.emit(EmojiTabsConfig(config.tabs.filter { it.source in ConfigDefaults.tabNames }))
            }
            21 -> {
                val config = value as PointReadingAppRulesConfig
                val apps = config.apps.mapNotNull { app ->
                    if (app.id !in ConfigDefaults.wechatPackages) return@mapNotNull null
                    // Names over 255 characters or rejected by the pattern check are dropped, then
                    // duplicates are removed; with ten distinct valid names, the first eight are
                    // kept.
                    val packageNames = app.packageNames
                        .filter { it.length <= 255 && ConfigDefaults.adPatternRegex.f(it) }
                        .distinct()
                        .take(8)
                    // Only "xiaohongshu" keeps this flag, and every other id gets false.
                    val allowTextInsideContainers = app.id == "xiaohongshu" && app.allowContainerContentDescription
                    // Fallback view ids are kept only for "douyin", with limits of 300 characters
                    // and eight entries.
                    val fallbackViews = if (app.id == "douyin") {
                        app.fallbackTextViewIds
                            .filter { it.length <= 300 && ConfigDefaults.resourceIdPatternRegex.f(it) }
                            .distinct()
                            .take(8)
                    } else emptyList()
                    // Only "ximalaya" keeps these phrases, which must be non-blank and at most 32
                    // characters.
                    val preferRuleDescriptions = if (app.id == "ximalaya") {
                        app.preferEventDescriptionWhenTextContains
                            .filter { !it.isBlank() && it.length <= 32 }
                            .distinct()
                            .take(8)
                    } else emptyList()
                    // An app left with no package names is dropped, even if its other lists are
                    // not empty.
                    if (packageNames.isEmpty()) null
                    else PointReadingAppRule(
                        id = app.id,
                        packageNames = packageNames,
                        allowTextInsideInteractiveContainers = app.allowTextInsideInteractiveContainers,
                        allowContainerContentDescription = allowTextInsideContainers,
                        fallbackTextViewIds = fallbackViews,
                        preferEventDescriptionWhenTextContains = preferRuleDescriptions
                    )
                }
                // The rebuilt config keeps the surviving apps in their original order.
                downstream.emit(PointReadingAppRulesConfig(apps))
            }
            22 -> {
                val config = value as VoiceInputLanguagesConfig
                val languages = config.languages.filter { it in ConfigDefaults.dialectNames }
                // If no language passes the dialectNames filter, the default dialectPhrases is
                // emitted instead of an empty list.
                downstream.emit(languages.takeIf { it.isNotEmpty() }?.let(::VoiceInputLanguagesConfig) ?: ConfigDefaults.dialectPhrases)
            }
            else -> downstream.emit((value as ClientSession).userUid)
        }
    }
}
