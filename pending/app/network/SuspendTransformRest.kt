package app.network

import app.config2.MemberPurchaseBenefit
import app.config2.MemberPurchaseConfig
import app.home.data.HomeDataSource
import app.home.state.HomeUiState
import app.remote.ClientSession
import feature.mine.ui.LoginUiState
import feature.mine.ui.MinePageUiState

/**
 * SuspendTransform's kinds on classes that exist nowhere (HomeDataSource, AuthHeader, Holder) or
 * on another version's types (nullable session and login states, MemberPurchaseConfig with benefit
 * objects); the other kinds are in src/main/java/app/network/SuspendTransform.kt.
 */
class SuspendTransformRest(
    private val caseIndex: Int,
) : suspend (Any?, Any?) -> Any? {
    override suspend fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? =
        when (caseIndex) {
            1 -> {
                val previous = p1 as HomeUiState
                previous.copy(session = p2 as ClientSession?)
            }

            3 -> {
                val previous = p1 as MinePageUiState
                previous.copy(session = p2 as ClientSession?)
            }

            4 -> {
                val previous = p1 as MinePageUiState
                previous.copy(login = p2 as LoginUiState?)
            }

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

            else -> null
        }
}
