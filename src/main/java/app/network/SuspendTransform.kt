/*
 * Merges two inputs into one result, choosing the combination by caseIndex. Depending on the case,
 * it updates a home UI state with a refresh error, builds a session cache key, filters keyboard
 * menu items by feature flags, or fills member page benefits. Any other case joins two strings.
 */
package app.network

import app.config2.BusinessApiState
import app.config2.NordeVexAppConfig
import app.config2.KeyboardSettingsMenuConfig
import app.config2.MemberPageConfig
import app.config2.MemberPurchaseBenefit
import app.config2.RemoteConfigHolder
import app.home.state.HomeUiState
import app.remote.ClientSession

/**
 * 两参数挂起变换：按 [caseIndex] 把两个输入合并成新的状态、配置或字符串键。
 */
class SuspendTransform(
    private val caseIndex: Int,
) : suspend (Any?, Any?) -> Any? {
    override suspend fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? =
        when (caseIndex) {
            // Keeps the previous home state and only replaces refreshError; a null p2 clears it.
            2 -> {
                val previous = p1 as HomeUiState
                previous.copy(refreshError = p2 as String?)
            }

            // For example, login type "phone", uid 42 and a RemoteConfigHolder with base URL "u"
            // give "phone:42:u".
            5 -> {
                val session = p1 as ClientSession
                val state = p2 as BusinessApiState?
                // 只有 RemoteConfigHolder 才带基础地址，其余情况拼出 "null"
                "${session.loginType}:${session.userUid}:${
                    (state as? RemoteConfigHolder)?.businessApiBaseUrl
                }"
            }

            6 -> {
                val config = p1 as KeyboardSettingsMenuConfig
                val flags = p2 as NordeVexAppConfig
                // Listed actions stay only while their flag is true. Other actions always stay
                // (voice_settings too: IME_FEATURE_FLAGS has no switch for it), and order is kept.
                KeyboardSettingsMenuConfig(
                    items =
                        config.items.filter { item ->
                            when (item.action) {
                                "photo_read" -> flags.featureFlags.photoReadEnabled
                                "customer_service" -> flags.featureFlags.customerServiceEnabled
                                "point_read" -> flags.featureFlags.voiceReadingEnabled
                                else -> true
                            }
                        },
                )
            }

            // Benefit titles from the purchase list replace the configured benefits. An empty list
            // keeps config.benefits instead, so the page never loses its default list.
            7 -> {
                val config = p1 as MemberPageConfig
                val items = p2 as List<*>
                @Suppress("UNCHECKED_CAST")
                val entitlementBenefits =
                    (items as List<MemberPurchaseBenefit>)
                        .map { benefit -> benefit.title }
                        .ifEmpty { config.benefits }
                // Every field other than benefits is copied unchanged from the incoming config.
                MemberPageConfig(
                    benefits = entitlementBenefits,
                    renewalStatements = config.renewalStatements,
                    agreements = config.agreements,
                    agreementPrefix = config.agreementPrefix,
                    agreementSuffix = config.agreementSuffix,
                    wechatPayFirst = config.wechatPayFirst,
                )
            }

            else -> "${p1 as String?}:${p2 as String?}"
        }
}
