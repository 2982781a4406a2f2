package app.network

import app.config2.BusinessApiState
import app.config2.NordeVexAppConfig
import app.config2.KeyboardSettingsMenuConfig
import app.config2.MemberPageConfig
import app.config2.MemberPurchaseBenefit
import app.config2.MemberPurchaseConfig
import app.config2.RemoteConfigHolder
import app.home.data.HomeDataSource
import app.home.state.HomeUiState
import app.remote.ClientSession
import feature.mine.ui.LoginUiState
import feature.mine.ui.MinePageUiState

/**
 * 两参数挂起变换：按 [caseIndex] 把两个输入合并成新的状态、配置或字符串键。
 */
class SuspendTransform(
    private val caseIndex: Int,
) : suspend (Any?, Any?) -> Any? {
    /**
     * Inputs must match caseIndex, or the casts throw ClassCastException. Non-nullable casts also
     * throw on null. Unknown cases join two strings, e.g. "a" and null give "a:null".
     */
    override suspend fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? =
        when (caseIndex) {
            0 -> {
                val source = p1 as HomeDataSource?
                val error = p2 as UploadRecord?
                when {
                    // A non-null source wins even when an error is also present.
                    source != null -> AuthHeader
                    error != null -> FailedState(error)
                    else -> Holder
                }
            }

            1 -> {
                val previous = p1 as HomeUiState
                previous.copy(session = p2 as ClientSession?)
            }

            2 -> {
                val previous = p1 as HomeUiState
                previous.copy(refreshError = p2 as String?)
            }

            3 -> {
                val previous = p1 as MinePageUiState
                previous.copy(session = p2 as ClientSession?)
            }

            4 -> {
                val previous = p1 as MinePageUiState
                previous.copy(login = p2 as LoginUiState?)
            }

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
                // Listed actions stay only while their flag is true. Other actions always stay,
                // and order is kept.
                KeyboardSettingsMenuConfig(
                    items =
                        config.items.filter { item ->
                            when (item.action) {
                                "photo_read" -> flags.featureFlags.photoRead
                                "customer_service" -> flags.featureFlags.customerService
                                "voice_settings" -> flags.featureFlags.voiceSettings
                                "point_read" -> flags.featureFlags.pointRead
                                else -> true
                            }
                        },
                )
            }

            7 -> {
                val config = p1 as MemberPageConfig
                val items = p2 as List<*>
                // The cast is unchecked, so a wrong element type fails only when title is read.
                @Suppress("UNCHECKED_CAST")
                val entitlementBenefits =
                    (items as List<MemberPurchaseBenefit>)
                        .map { benefit -> benefit.title }
                        .ifEmpty { config.benefits }
                MemberPageConfig(
                    benefits = entitlementBenefits,
                    renewalStatements = config.renewalStatements,
                    agreements = config.agreements,
                    agreementPrefix = config.agreementPrefix,
                    agreementSuffix = config.agreementSuffix,
                    wechatPayFirst = config.wechatPayFirst,
                )
            }

            8 -> {
                val fallback = p1 as MemberPurchaseConfig
                val benefits = p2 as List<*>
                @Suppress("UNCHECKED_CAST")
                val entitlementBenefits =
                    (benefits as List<MemberPurchaseBenefit>)
                        .ifEmpty { fallback.benefits }
                // Only benefits can change, and an empty list keeps the fallback's benefits.
                MemberPurchaseConfig(
                    title = fallback.title,
                    benefits = entitlementBenefits,
                    renewalTip = fallback.renewalTip,
                    button = fallback.button,
                    countdown = fallback.countdown,
                    agreement = fallback.agreement,
                )
            }

            else -> "${p1 as String?}:${p2 as String?}"
        }
}
