/*
 * Loads the member page, mirrors its plans and benefits into the config repository, and turns a
 * chosen plan into a payment instruction. Member data goes through a ConsentFormObserver keyed by
 * buildSessionKey, which exposes its data and error as flows. Order creation first ensures a
 * session and force-reloads the page. It then rechecks the plan and session before and after
 * submitting, so an order is never returned for a stale plan or a changed account or environment.
 */
package app.remote

import android.util.Log
import app.common.memberScopeChanges
import app.common.observeChanges
import app.config2.AppConfigRepository
import app.config2.NordeVexAppConfig
import app.config2.RemoteMemberContent
import app.config2.MemberPaymentOption
import app.config2.MemberPlan
import app.config2.PackageScene
import app.config2.PaymentChannel
import app.config2.PaymentLaunchInstruction
import app.config2.StateHolder
import app.network.ValmetiaNetwork
import app.payment.findSignedPayment
import app.config2.isPaymentChannelEnabled
import app.environment.Environment
import app.io.closeable.messageOrFallback
import app.io.closeable.requireData
import app.io.closeable.unwrapResult
import image.cache.PreloadPhase
import image.cache.ImageCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.coroutineContext
import java.util.concurrent.CancellationException

internal class MemberPurchaseManager(
    private val authRepository: AuthRepository,
    mirror: AppConfigRepository,
    store: ImageCache,
    runtime: ImageCache.Runtime,
    environment: Environment,
    businessApi: StateHolder,
) {
    /**
     * Plans and benefits are written through these sinks, both when a page loads and when they are
     * cleared in init.
     */
    private val memberPlansSink = mirror::setMemberPlans
    private val memberBenefitsSink = mirror::setMemberBenefits
    private val orderSubmitter: suspend (PaySubmitRequestDto, String, String) -> PaymentLaunchInstruction =
        { request, payOption, authorization -> submitMemberPayOrder(request, payOption, authorization) }
    private val sessionRefresher: suspend () -> AuthResult = { authRepository.ensureSessionSafely() }
    private val runtime: ImageCache.Runtime? = runtime
    private val environmentName: () -> String = { environment.id }
    private val fallbackProvider: () -> String = { "会员信息加载失败，请稍后重试" }
    private val appConfigProvider: () -> NordeVexAppConfig = mirror::getMergedConfig
    /**
     * The first lambda gives the cache key, so a change in user uid or environment id selects a
     * different cached entry. The fetch lambda ensures a session before calling fetchMemberPage
     * with retry.
     */
    private val memberInfoLoader = ConsentFormObserver(
        { buildSessionKey() },
        300000L,
        86400000L,
        MemberPageResponseDto.serializer(),
        {
            sessionRefresher().unwrapResult()
            ValmetiaNetwork.executeWithRetry {
                ValmetiaNetwork.createSingleAttempt().create(ApiService::class.java).fetchMemberPage()
            }.requireData<MemberPageResponseDto>()
        },
        { response: MemberPageResponseDto -> response.toMemberPage() },
        "会员信息加载失败，请稍后重试",
        store.diskCache,
        runtime,
        { System.currentTimeMillis() },
        {
            val page = memberInfoState.value as RemoteMemberContent
            memberPlansSink(page.plans)
            memberBenefitsSink(page.benefits)
        },
        Dispatchers.IO,
    )
    internal val memberInfoState: StateFlow<Any?> = memberInfoLoader.data
    /**
     * This holds the loader's error value, which createMemberOrder uses as the message when the
     * page failed to load.
     */
    internal val packageState = memberInfoLoader.error

    init {
        // Each emission of the member-scope change source empties the mirrored plans and benefits,
        // so stale entries are not shown after an environment, business or account change.
        observeChanges(memberScopeChanges(environment, businessApi, runtime, authRepository)) {
            memberPlansSink(emptyList())
            memberBenefitsSink(emptyList())
        }
    }

    suspend fun refreshMembership(phase: PreloadPhase) {
        // Only a missing session is established here
        if (authRepository.sessionState.value.userUid.isNotBlank()) return
        // With a runtime, the session bootstrap runs through runtime.load under the given phase.
        // Without one, it is awaited directly.
        val activeRuntime = runtime
        if (activeRuntime != null) {
            activeRuntime.load(phase, false, buildSessionKey()) {
                authRepository.ensureSessionSafely().unwrapResult()
            }
            return
        }
        authRepository.ensureSessionSafely().unwrapResult()
    }

    /**
     * Example: environment id "prod" and uid "u1" give "prod:u1". A blank uid gives an empty
     * string instead of a prefixed key.
     */
    fun buildSessionKey(): String {
        return authRepository.sessionState.value.userUid
            .takeIf { it.isNotBlank() }
            ?.let { "${environmentName()}:$it" }
            .orEmpty()
    }

    /**
     * A user-driven refresh that bypasses the loader's cached state.
     */
    suspend fun refreshMemberInfo() = loadMemberInfo(PreloadPhase.Visible, force = true)

    /**
     * Failures other than cancellation go to the loader's error state instead of the caller.
     * Cancellation is rethrown so the coroutine still cancels.
     */
    suspend fun loadMemberInfo(phase: PreloadPhase, force: Boolean) {
        try {
            refreshMembership(phase)
            memberInfoLoader.load(force).join()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (failure: Exception) {
            memberInfoLoader.reportError(failure)
        }
    }

    suspend fun createMemberOrder(
        item: MemberPlan,
        channel: PaymentChannel,
        option: MemberPaymentOption?,
        expectedSessionKey: String?,
    ): AuthResult {
        // stage records the last step reached, and the failure log at the end names it.
        var stage = "prepare_session"
        try {
            val sessionUid = (authRepository.ensureSessionSafely().unwrapResult() as ClientSession).userUid
            val resolvedSessionKey = buildSessionKey()
            // resolvedSessionKey is captured before these checks. Later steps compare against it
            // to detect a switch of user or environment while this call is suspended.
            if (sessionUid.isBlank()) throw ApiErrorException("游客会话已失效，请重试")
            if (expectedSessionKey != null && expectedSessionKey != buildSessionKey()) {
                throw ApiErrorException("登录账号已变化，请重新确认")
            }
            stage = "refresh_member_page"
            try {
                memberInfoLoader.load(true).join()
            } catch (cancellation: CancellationException) {
                // A refresh cancelled by the runtime is retried once while this call is still active and the session is unchanged
                coroutineContext.ensureActive()
                if (runtime == null ||
                    authRepository.sessionState.value.userUid != sessionUid ||
                    buildSessionKey() != resolvedSessionKey
                ) {
                    throw cancellation
                }
                memberInfoLoader.load(true).join()
            }
            // The order can proceed only if the refresh left page data and no error.
            if (memberInfoState.value == null || packageState.value != null) {
                throw ApiErrorException(packageState.value ?: "套餐信息加载失败，请稍后重试")
            }
            stage = "validate_offer"
            val memberPage = memberInfoState.value as RemoteMemberContent?
            val remoteItem = memberPage?.plans?.filterIsInstance<MemberPlan>()?.find { it.packageCode == item.packageCode }
            // The local plan must equal the freshly loaded one in every field except selected. A
            // price or option change therefore forces the user to confirm again.
            if (remoteItem == null || remoteItem.copy(selected = false) != item.copy(selected = false)) {
                throw ApiErrorException("套餐信息已更新，请重新确认后购买")
            }
            // The session is rechecked here because the forced reload suspended and the account
            // may have changed meanwhile.
            if (authRepository.sessionState.value.userUid != sessionUid ||
                buildSessionKey() != resolvedSessionKey ||
                expectedSessionKey != null && expectedSessionKey != buildSessionKey()
            ) {
                throw ApiErrorException("登录账号或服务环境已变化，请重新确认")
            }
            if (remoteItem.packageScene == PackageScene.UNKNOWN) throw ApiErrorException("当前套餐不可购买，请刷新后重试")
            val currentConfig = appConfigProvider()
            val paymentOption: MemberPaymentOption
            // Activity plans take their payment option from findSignedPayment, not from the
            // channel. The caller's option must equal that option, weekly activities must be
            // enabled, the plan must be a seven-day activity, and an expected session key must be
            // supplied.
            if (remoteItem.packageScene == PackageScene.ACTIVITY) {
                paymentOption = findSignedPayment(
                    remoteItem,
                    currentConfig.featureFlags.wechatPayEnabled,
                    currentConfig.featureFlags.alipayEnabled,
                ) ?: throw ApiErrorException("活动套餐已变化，请刷新后重新确认")
                if (!currentConfig.weeklyActivityEnabled ||
                    !remoteItem.isSevenDayActivity ||
                    expectedSessionKey == null ||
                    expectedSessionKey.isBlank() ||
                    option == null ||
                    option != paymentOption
                ) {
                    throw ApiErrorException("活动套餐已变化，请刷新后重新确认")
                }
            } else {
                // For other plans, the channel must be enabled in the feature flags and must match
                // one of the plan's payment options through fromPayOption.
                if (!currentConfig.featureFlags.isPaymentChannelEnabled(channel)) {
                    throw ApiErrorException("${channel.displayName}支付当前不可用")
                }
                paymentOption = remoteItem.paymentOptions.find { PaymentChannel.fromPayOption(it.payOption) == channel }
                    ?: throw ApiErrorException("当前套餐不支持${channel.displayName}")
            }
            val request = PaySubmitRequestDto(
                packageCode = remoteItem.packageCode,
                productCode = paymentOption.productCode,
            )
            // The token is read from the same session snapshot whose uid is checked, so the Bearer
            // header belongs to the uid being verified.
            val session = authRepository.sessionState.value
            val token = session.token
            if (session.userUid != sessionUid ||
                token.isBlank() ||
                buildSessionKey() != resolvedSessionKey ||
                expectedSessionKey != null && expectedSessionKey != buildSessionKey()
            ) {
                throw ApiErrorException("登录账号或服务环境已变化，请重新确认")
            }
            stage = "submit_order"
            val instruction = orderSubmitter(request, paymentOption.payOption, "Bearer $token")
            stage = "validate_result"
            val result = instruction
            // The session is checked again after submission. An order placed just as the user
            // logged out or switched is reported as an error and is not returned.
            val currentSession = authRepository.sessionState.value
            if (currentSession.loginType == AccountType.NONE ||
                currentSession.userUid != sessionUid ||
                buildSessionKey() != resolvedSessionKey
            ) {
                throw ApiErrorException("登录账号或服务环境已变化")
            }
            return AuthSuccess(result.withOwnerUid(sessionUid))
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Exception) {
            // runCatching keeps a failure while logging from replacing the error result below.
            runCatching { Log.w("MemberPayment", "$stage failed", throwable) }
            // Any non-cancellation failure becomes an ErrorResult, using the exception's message
            // or the fixed fallback text.
            return ErrorResult(throwable.messageOrFallback("支付订单创建失败，请稍后重试"))
        }
    }
}
