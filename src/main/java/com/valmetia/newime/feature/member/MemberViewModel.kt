/*
 * Runs the member purchase page: local uiState is merged with the repository's member content and
 * the enabled payment channels into plansState, which the page reads. Weekly-activity plans go
 * through purchasePlan, which builds a WeeklyPurchaseConfirmation, and then handleConfirmation,
 * which checks it again and records it as consumed once. Ordinary plans go through the agreement
 * dialog steps (selectPlan, confirmUserAgreement, confirmRenewalAgreement) and then
 * handlePaymentChoice. Both paths end in launchPurchase, whose paymentSubmitting flag blocks every
 * other purchase action until the order request returns. The resulting paymentLaunch is then
 * handed to launchPayment, which stores it as a pending payment and starts the channel's SDK.
 */
package com.valmetia.newime.feature.member

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config2.AgreementRepository as AgreementDocuments
import app.config2.AppConfigRepository
import app.config2.ConfigUtils
import app.config2.MemberPlan
import android.app.Activity
import app.config2.PackageScene
import app.config2.PaymentLaunchInstruction
import app.config2.PaymentChannel
import app.config2.PurchaseConfirmationFactory
import app.config2.RemoteMemberContent
import app.config2.WeeklyPurchaseConfirmation
import app.config2.isPaymentChannelEnabled
import app.member.confirmationJson
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.member.WeeklyActivityWindow
import app.member.ConsentPrefs
import app.member.DialogType
import app.member.MemberPurchaseConfirmation
import app.member.MemberFetcher
import app.member.MemberRefresher
import app.member.MemberUiState
import app.member.withConfirmation
import app.member.withRemoteContent
import app.member.withSelectedPlan
import app.payment.findSignedPayment
import app.remote.AuthSuccess
import app.remote.ErrorResult
import app.ui3.PendingPayment
import app.ui3.PendingPaymentStore
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.ValmetiaNewApplication
import com.valmetia.newime.core.utils.wechat.WeChatManager
import common.PayTaskCallback
import pay.AlipayHelper
import pay.PayOrder
import pay.PayRequest
import pay.PayTask2
import app.remote.AgreementRepository
import app.remote.AuthRepository
import app.remote.MemberPurchaseManager

/**
 * 会员页 ViewModel：套餐选择、活动确认与下单。
 */
class MemberViewModel internal constructor(
    private val appContentRepository: AppConfigRepository,
    private val repository: MemberPurchaseManager,
    authRepository: AuthRepository,
    internal val mineRemoteRepository: AgreementRepository,
    context: Context
) : ViewModel() {
    /**
     * The same instance as repository, reachable from inside the module.
     */
    internal val memberRepository get() = repository
    /**
     * When null, the remaining time counts as unlimited in every check here; handleConfirmation
     * silently drops a confirmation only when exactly 0 seconds remain.
     */
    var countdown: WeeklyActivityWindow? = null
    var pendingPlanId: String? = null
    private val settingsStore = ConsentPrefs(context, 1)
    /**
     * The writable page state that every action here updates; plansState is derived from it, so a
     * change here shows up there after the merge.
     */
    val uiState = MutableStateFlow(MemberUiState())
    private val countdownState = MutableStateFlow<WeeklyActivityWindow?>(null)
    /**
     * Holds the consumed_<requestId> markers and the latest_audit copy written by
     * handleConfirmation.
     */
    private val auditStore = ConsentPrefs(context, 0)
    internal val orderStore = ConsentPrefs(context, 2)
    /**
     * Merges local state with the loaded member page, its load error and the payment channels the
     * feature flags enable. WhileSubscribed(5_000) keeps the upstreams alive for 5 s after the last
     * collector leaves, so a rotation does not restart them.
     */
    val plansState: StateFlow<MemberUiState> = combine(
        uiState,
        repository.memberInfoState,
        repository.packageState,
        appContentRepository.observeFeatureFlags()
    ) { state, content, error, config ->
        val enabledPaymentChannels = PaymentChannel.entries.filter { channel -> config.featureFlags.isPaymentChannelEnabled(channel) }
        val merged = state.withRemoteContent(content, error)
        // A channel the selected plan doesn't offer among the enabled ones gives way to the plan's first enabled one.
        val planChannels = merged.plans.firstOrNull { it.id == merged.selectedPlanId }?.let { plan -> ConfigUtils.filterEnabledPlatforms(plan, enabledPaymentChannels) }.orEmpty()
        // Example: enabled channels are [WeChat, Alipay], the selected plan offers only Alipay and
        // the page holds WeChat, so planChannels is [Alipay] and the channel becomes Alipay. With
        // no selected plan, planChannels is empty and the held channel is kept.
        merged.copy(
            enabledPaymentChannels = enabledPaymentChannels,
            paymentChannel = merged.paymentChannel.takeIf { it in planChannels } ?: planChannels.firstOrNull() ?: merged.paymentChannel
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        MemberUiState()
    )

    init {
        // Emits once at once and then every second. It is cold and is started by the combine
        // below, so it stops when viewModelScope is cancelled.
        val ticker = channelFlow {
            while (true) {
                send(Unit)
                delay(1_000)
            }
        }
        // combine waits until every source has emitted once. After that, any change or tick
        // rechecks the shown confirmation, and one that no longer holds goes to refreshConfirmation
        // to be revoked.
        combine(
            repository.memberInfoState,
            appContentRepository.rawConfigFlow,
            authRepository.sessionState,
            repository.packageState,
            ticker
        ) { _, _, _, _, _ ->
            val confirmation = uiState.value.weeklyActivityConfirmation
            // The device clock is passed as the server time to both checks.
            val now = System.currentTimeMillis()
            if (confirmation != null && !canAutoConfirm(confirmation, now)) {
                refreshConfirmation(confirmation, now)
            }
        }.launchIn(viewModelScope)
        // The remote member purchase config (IME_MEMBER_PURCHASE_COMPONENT over its bundled file) is
        // the page's purchaseConfig; the plans don't wait for it.
        appContentRepository.observeMemberPurchase().onEach { purchase -> uiState.update { it.copy(purchaseConfig = purchase) } }.launchIn(viewModelScope)
        // Runs once per ViewModel, alongside the collectors started above.
        viewModelScope.launch {
            mineRemoteRepository.refreshAll(null)
        }
    }

    /** 提交活动确认前检查活动和协议版本，并记录一次性消费。 */
    fun handleConfirmation(confirmation: WeeklyPurchaseConfirmation) {
        // These values are read before the guards, so the checks below all use one snapshot.
        val content = repository.memberInfoState.value
        val config = appContentRepository.getMergedConfig()
        val sessionKey = repository.buildSessionKey()
        val pendingPackage = repository.packageState.value
        val renewalAgreement = AgreementDocuments.findDocument("《会员自动续费服务协议》")
        val membershipAgreement = AgreementDocuments.findDocument("《会员服务协议》")
        // While an order is in flight no second purchase may start.
        if (uiState.value.paymentSubmitting) return
        if (countdown?.remainingSeconds(System.currentTimeMillis()) == 0L) return
        var validPlan: MemberPlan? = null
        val renewalVersion = renewalAgreement?.version
        val membershipVersion = membershipAgreement?.version
        val now = System.currentTimeMillis()
        // All of these must hold, and the confirmation must match the plan as it is loaded now;
        // anything else leads to the refresh branch below.
        if (config.weeklyActivityEnabled && pendingPackage == null && renewalVersion != null && membershipVersion != null) {
            // Until a member page is loaded there are no plans.
            val remoteContent = content as? RemoteMemberContent
            val plan = remoteContent?.plans?.filterIsInstance<MemberPlan>()?.firstOrNull { it.id == confirmation.planId }
            if (plan != null) {
                val flags = config.featureFlags
                // The signed payment option is picked from the plan under the current WeChat and
                // Alipay flags; without one, the confirmation can't be valid.
                val option = findSignedPayment(plan, flags.wechatPayEnabled, flags.alipayEnabled)
                if (option != null &&
                    confirmation.matches(sessionKey, plan, option, renewalVersion, membershipVersion, now)
                ) {
                    validPlan = plan
                }
            }
        }
        // A payOption that maps to no channel also leads to the refresh branch, even when the plan
        // is valid.
        val channel = PaymentChannel.fromPayOption(confirmation.payOption)
        if (validPlan != null && channel != null) {
            // 同一确认只允许消费一次，并保存最近一次审计记录
            val stored = synchronized(ConsentPrefs.LOCK) {
                val key = "consumed_" + confirmation.requestId
                if (confirmation.requestId.isNotBlank() && !auditStore.prefs.contains(key)) {
                    auditStore.prefs.edit()
                        .putLong(key, confirmation.agreedAtMillis)
                        .putString(
                            "latest_audit",
                            confirmationJson.encodeToString(PurchaseConfirmationFactory.serializer(), confirmation)
                        )
                        .commit()
                } else {
                    false
                }
            }
            if (stored) {
                // The confirmation is passed on so the order can carry it.
                launchPurchase(validPlan, channel, confirmation)
                return
            }
            // Closes the confirmation dialogs before the message is shown.
            showErrorDialog()
            uiState.update { it.copy(message = "本次确认已处理或未能保存，请重新确认") }
        } else {
            showErrorDialog()
            uiState.update { it.copy(message = "活动或协议已变化，请刷新后重新确认") }
            // Clears the confirmation and reloads, so the user has to confirm again against fresh
            // content.
            refreshPlans()
        }
    }

    /** 清除错误提示。 */
    fun resetState() {
        uiState.update { it.copy(message = null) }
    }

    /** 关闭确认弹窗并清理待确认信息。 */
    fun showErrorDialog() {
        // Resets every confirmation field, including agreementChecked, so the next selection asks
        // for agreement again.
        uiState.update { state ->
            state.copy(
                agreementChecked = false,
                purchaseConfirmation = MemberPurchaseConfirmation(),
                weeklyActivityConfirmation = null,
                weeklyActivityAgreementPrompt = null
            )
        }
    }

    /** 按给定时间检查倒计时，撤销当前展示的确认。 */
    fun refreshConfirmation(
        confirmation: WeeklyPurchaseConfirmation,
        serverTimeMillis: Long
    ) {
        uiState.update { state ->
            val remaining = countdown?.remainingSeconds(serverTimeMillis)
            // Only the confirmation still shown is revoked, and never while an order is in flight,
            // so a newer confirmation or a running purchase is not overwritten.
            if (!state.paymentSubmitting && state.weeklyActivityConfirmation == confirmation) {
                state.copy(
                    agreementChecked = false,
                    message = if (remaining == null || remaining > 0L) {
                        "活动或协议已变化，请重新确认"
                    } else {
                        null
                    },
                    weeklyActivityConfirmation = null,
                    weeklyActivityAgreementPrompt = null
                )
            } else {
                state
            }
        }
    }

    /** 校验当前重算结果是否与 UI 中一致，以避免过期结果被误用。 */
    fun canAutoConfirm(confirmation: WeeklyPurchaseConfirmation, serverTimeMillis: Long): Boolean {
        val content = repository.memberInfoState.value
        val config = appContentRepository.getMergedConfig()
        // Content counts as loaded only once it is a RemoteMemberContent; any other state makes
        // the confirmation ineligible.
        val loaded = content is RemoteMemberContent
        val remoteContent = content as? RemoteMemberContent
        val currentPlan = remoteContent?.plans?.filterIsInstance<MemberPlan>()?.firstOrNull { it.id == confirmation.planId }
        val activePayment = if (currentPlan != null) {
            val flags = config.featureFlags
            findSignedPayment(currentPlan, flags.wechatPayEnabled, flags.alipayEnabled)
        } else {
            null
        }
        val latestConfirmation = uiState.value.weeklyActivityConfirmation
        val localMemberId = repository.buildSessionKey()
        val latestAgreement = AgreementDocuments.findDocument("《会员自动续费服务协议》")?.version
        val latestMembership = AgreementDocuments.findDocument("《会员服务协议》")?.version
        // The ineligible cases are: activity off, content not loaded, a package still pending, or
        // a submission running.
        val eligible = config.weeklyActivityEnabled && loaded &&
            repository.packageState.value == null && !uiState.value.paymentSubmitting
        val remaining = countdown?.remainingSeconds(serverTimeMillis)
        // Each condition must hold. The first one rejects a confirmation that is no longer the one
        // on screen, so an old tick can't approve a replaced confirmation.
        return confirmation == latestConfirmation &&
            eligible &&
            (remaining == null || remaining > 0L) &&
            currentPlan != null &&
            activePayment != null &&
            latestAgreement != null &&
            latestMembership != null &&
            confirmation.matches(
                localMemberId,
                currentPlan,
                activePayment,
                latestAgreement,
                latestMembership,
                serverTimeMillis
            )
    }

    /** 两个标记都未设置时，用给定确认更新状态。 */
    fun updateConfirmation(
        renewalAgreementRequired: Boolean,
        confirmation: WeeklyPurchaseConfirmation?,
        confirmationRequired: Boolean
    ) {
        // When either flag is set, the state is left unchanged.
        uiState.update { state ->
            if (!renewalAgreementRequired && !confirmationRequired) {
                state.withConfirmation(confirmation)
            } else {
                state
            }
        }
    }

    /**
     * Picks a plan for purchase, routing activity plans to the confirmation flow and other plans
     * to the agreement dialog or straight to the order.
     */
    fun selectPlan(planId: String) {
        // Reads the merged state because plans, loading and error exist only after the remote
        // content is applied.
        val currentMemberState = plansState.value
        if (currentMemberState.loading || currentMemberState.error != null) return
        if (uiState.value.paymentSubmitting) return
        val currentPlan = currentMemberState.plans.firstOrNull { it.id == planId }
        if (currentPlan == null) {
            uiState.update { it.copy(message = "所选套餐已失效，请重新选择") }
            return
        }
        // Activity plans skip channel selection: purchasePlan with a null channel accepts whatever
        // channel the signed option maps to.
        if (currentPlan.packageScene == PackageScene.ACTIVITY) {
            purchasePlan(currentPlan.id, null)
            return
        }
        // Takes the channel chosen on the page when the plan offers it and it is available, else the
        // first channel in the plan's own order that is also available.
        val payment = currentMemberState.paymentChannel.takeIf { it in currentPlan.paymentChannels && it in currentMemberState.enabledPaymentChannels }
            ?: currentPlan.paymentChannels.firstOrNull { it in currentMemberState.enabledPaymentChannels }
        if (payment == null) {
            uiState.update { it.copy(message = "当前套餐暂无可用支付方式") }
            return
        }

        // The plan and channel are stored first, so the dialog and plansState agree on the
        // selection.
        uiState.update { it.withSelectedPlan(currentPlan, payment) }
        // This reads the snapshot taken before the update above. When agreement is unchecked, the
        // dialog opens at the user agreement step; an auto-renew plan then also needs the renewal
        // step.
        if (!currentMemberState.agreementChecked) {
            // An auto-renew plan requires renewal consent: its renewal agreement is the step after the user agreement.
            val renewalAgreement = AgreementDocuments.findDocument("《会员自动续费服务协议》")
            uiState.update {
                it.copy(
                    purchaseConfirmation = MemberPurchaseConfirmation(
                        step = DialogType.UserAgreement,
                        planId = currentPlan.id,
                        paymentChannel = payment,
                        renewalAgreementRequired = currentPlan.autoRenewSupported,
                        agreementTitle = renewalAgreement?.title.orEmpty(),
                        agreementUrl = renewalAgreement?.url.orEmpty()
                    )
                )
            }
            return
        }
        // Agreement is already given, so the order starts at once, with no activity confirmation.
        launchPurchase(currentPlan, payment, null)
    }

    /** 解析外部传入的活动确认，无效时重新生成确认。 */
    fun confirmWithPayload(planId: String, rawConfirmation: String?) {
        // Without a payload this behaves like a normal tap on the plan.
        if (rawConfirmation == null) {
            selectPlan(planId)
            return
        }

        // Payloads over 16384 characters are dropped without parsing, and any decode failure
        // becomes null.
        val confirmation = rawConfirmation.takeIf { it.length <= 16384 }?.let { payload ->
            runCatching {
                confirmationJson.decodeFromString(PurchaseConfirmationFactory.serializer(), payload)
            }.getOrNull()
        }
        // A confirmation made for another plan is treated as invalid.
        if (confirmation != null && confirmation.planId == planId) {
            handleConfirmation(confirmation)
            return
        }
        // The plan it was handed in for becomes the selection, for which a new confirmation is generated.
        uiState.update { it.copy(message = "购买确认已失效，请重新确认", selectedPlanId = planId) }
        // retrySelectedPlan picks up the planId just stored; only a blank planId falls back to
        // plansState's selection.
        retrySelectedPlan()
    }

    /** 清除确认并重新拉取会员数据。 */
    fun refreshPlans() {
        uiState.update { it.withConfirmation(null) }
        // The refresher runs in viewModelScope, so it is cancelled along with the ViewModel.
        viewModelScope.launch { MemberRefresher(this@MemberViewModel)(this) }
    }

    fun retrySelectedPlan() {
        // The local selection wins; the merged selection is used only when the local one is blank.
        val planId = uiState.value.selectedPlanId.ifBlank {
            plansState.value.selectedPlanId
        }
        purchasePlan(planId, null)
    }

    /** 为活动套餐生成待确认信息。 */
    fun purchasePlan(planId: String, channel: PaymentChannel?) {
        if (uiState.value.paymentSubmitting) return
        val content = repository.memberInfoState.value
        val config = appContentRepository.getMergedConfig()
        val sessionKey = repository.buildSessionKey()
        val pendingPackage = repository.packageState.value
        val latestAgreement = AgreementDocuments.findDocument("《会员自动续费服务协议》")?.version
        val latestMembership = AgreementDocuments.findDocument("《会员服务协议》")?.version
        val now = System.currentTimeMillis()
        // This is stricter than handleConfirmation, which needs only non-null versions: here the
        // session key and both agreement versions must also be non-blank.
        val confirmation = if (
            config.weeklyActivityEnabled && pendingPackage == null && sessionKey.isNotBlank() &&
            latestAgreement != null && latestAgreement.isNotBlank() &&
            latestMembership != null && latestMembership.isNotBlank()
        ) {
            val remoteContent = content as? RemoteMemberContent
            val currentPlan = remoteContent?.plans?.filterIsInstance<MemberPlan>()?.firstOrNull { it.id == planId }
            if (currentPlan != null) {
                val flags = config.featureFlags
                val option = findSignedPayment(currentPlan, flags.wechatPayEnabled, flags.alipayEnabled)
                if (option != null) {
                    // The confirmation binds the session key, plan, signed option, both agreement
                    // versions and the creation time, which matches() later checks against.
                    PurchaseConfirmationFactory.createPurchaseConfirmation(
                        sessionKey,
                        currentPlan,
                        option,
                        latestAgreement,
                        latestMembership,
                        now
                    )
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
        // A given channel must be the one the signed option maps to. Example: channel Alipay while
        // the option maps to WeChat gives the unavailable message.
        if (confirmation != null &&
            (channel == null || PaymentChannel.fromPayOption(confirmation.payOption) == channel)
        ) {
            uiState.update {
                // The new confirmation replaces any earlier one, and agreement is unchecked, so
                // the user confirms it again.
                it.copy(
                    selectedPlanId = planId,
                    agreementChecked = false,
                    message = null,
                    weeklyActivityConfirmation = confirmation,
                    weeklyActivityAgreementPrompt = null
                )
            }
            return
        }
        uiState.update { it.copy(message = "活动信息暂不可用，请刷新后重试") }
    }

    /** 协议确认完成后，校验套餐与支付方式再下单。 */
    fun handlePaymentChoice(choice: MemberPurchaseConfirmation) {
        // Passes only after the user agreement step. A renewal plan also needs a non-blank agreed
        // version and a positive agreement time. Example: confirmRenewalAgreement with no renewal
        // document found gives a blank version, so this ends in the "please finish confirming"
        // message.
        if (choice.step != DialogType.UserAgreement &&
            (!choice.renewalAgreementRequired ||
                choice.agreementVersion.isNotBlank() && choice.agreementAgreedAtMillis > 0L)
        ) {
            val currentMemberState = plansState.value
            val currentPlan = currentMemberState.plans.firstOrNull {
                it.id == currentMemberState.selectedPlanId
            }
            if (currentPlan != null && currentPlan.id == choice.planId) {
                val selectedChannel = currentMemberState.paymentChannel
                val channel = choice.paymentChannel
                // The page's channel must equal the dialog's channel, be offered by the plan and
                // be enabled; a change made between the dialog and this call is rejected.
                if (selectedChannel == channel &&
                    channel in currentPlan.paymentChannels &&
                    channel in currentMemberState.enabledPaymentChannels
                ) {
                    launchPurchase(currentPlan, channel, null)
                    return
                }
            }
            uiState.update {
                it.copy(message = "当前套餐或支付方式已失效")
            }
            return
        }
        uiState.update {
            it.copy(message = "请完成购买确认")
        }
    }

    /** 进入处理中状态并发起下单。 */
    fun launchPurchase(
        plan: MemberPlan,
        channel: PaymentChannel,
        confirmation: WeeklyPurchaseConfirmation?
    ) {
        // Guard and flag together make the order launch once; a second call made before the
        // coroutine ends returns here.
        if (uiState.value.paymentSubmitting) return
        // The flag is set before the coroutine starts, so calls made at the same time already see
        // it.
        uiState.update {
            it.copy(
                message = null,
                purchaseConfirmation = MemberPurchaseConfirmation(),
                paymentSubmitting = true,
                weeklyActivityConfirmation = null,
                weeklyActivityAgreementPrompt = null
            )
        }
        viewModelScope.launch {
            // On success the value is published as paymentLaunch, which launchPayment later acts
            // on; any other result supplies the message shown.
            when (val result = MemberFetcher(this@MemberViewModel, plan, channel, confirmation)()) {
                is AuthSuccess -> uiState.update { it.copy(paymentLaunch = result.value as PaymentLaunchInstruction) }
                else -> uiState.update { it.copy(message = (result as ErrorResult).message) }
            }
            // Cleared after either branch, so purchasing can start again.
            uiState.update { it.copy(paymentSubmitting = false) }
        }
    }

    /** 切换协议勾选状态。 */
    fun toggleAgreementChecked() {
        // Also clears the message and any agreement prompt.
        uiState.update {
            it.copy(
                agreementChecked = !it.agreementChecked,
                message = null,
                weeklyActivityAgreementPrompt = null
            )
        }
    }

    /** 选择支付方式。 */
    fun selectChannel(channel: PaymentChannel) {
        uiState.update { it.copy(paymentChannel = channel) }
    }

    /** 同意会员服务协议后继续下单。 */
    fun confirmUserAgreement() {
        // The dialog state is read before agreementChecked is set, so the step check below sees
        // the step the user just confirmed.
        val choice = uiState.value.purchaseConfirmation
        uiState.update { it.copy(agreementChecked = true) }
        // A plan that requires renewal consent moves on to the renewal agreement (as speech/ReceiverAction kind 14 does).
        if (choice.step == DialogType.UserAgreement && choice.renewalAgreementRequired) {
            uiState.update { it.copy(purchaseConfirmation = choice.copy(step = DialogType.RenewalAgreement)) }
            return
        }
        // Step None lets handlePaymentChoice get past its step check for a plan that needs no
        // renewal consent.
        handlePaymentChoice(choice.copy(step = DialogType.None))
    }

    /** 同意自动续费协议后继续下单。 */
    fun confirmRenewalAgreement() {
        val choice = uiState.value.purchaseConfirmation
        // The version is the renewal document's current one, and the agreement time is now; both
        // are checked by handlePaymentChoice.
        val version = AgreementDocuments.findDocument("《会员自动续费服务协议》")?.version.orEmpty()
        handlePaymentChoice(choice.copy(step = DialogType.None, agreementVersion = version, agreementAgreedAtMillis = System.currentTimeMillis()))
    }

    /**
     * Keeps the order as the payment awaiting confirmation, then hands it to the channel's SDK. The
     * order stays unpaid until the server reports it paid; MainActivity's confirmation settles it.
     * Returns the page's message on the launch (MemberNameUpdater shows it and clears the launch).
     */
    fun launchPayment(activity: Activity, instruction: PaymentLaunchInstruction): String {
        // The two trailing nulls are left unset when the payment is created.
        val pending = PendingPayment(
            instruction.ownerUid, instruction.orderNo, instruction.externalAgreementNo, instruction.payOption,
            instruction.paymentType, System.currentTimeMillis(), null, null
        )
        // A failed save means no checkout starts, and the tracker is left untouched.
        val stored = PendingPaymentStore(activity).save(pending)
        // The page's activity departs to this checkout: its return (onPause/onResume) confirms the payment.
        val tracker = (activity as? MainActivity)?.paymentReturnTracker
        // The tracker is updated under its own lock, so the activity's return handling sees the id
        // and the active flag together.
        if (stored && tracker != null) synchronized(tracker) { tracker.checkoutId = pending.toSigningRequest().paymentId; tracker.checkoutActive = true }
        // WeChat runs only when initializeWeChat returns true, and an unknown payOption counts as
        // not launched.
        val launched = stored && when (PaymentChannel.fromPayOption(instruction.payOption)) {
            PaymentChannel.Alipay -> launchAlipay(activity, instruction)
            PaymentChannel.WeChat -> (activity.application as ValmetiaNewApplication).initializeWeChat() && launchWeChatPay(instruction)
            null -> false
        }
        // A failed launch turns checkoutActive off again, so coming back to the page doesn't try
        // to confirm a checkout that never started.
        if (!launched && tracker != null) synchronized(tracker) { tracker.checkoutActive = false }
        return if (launched) "订单待支付，完成支付后将自动开通会员" else "支付未能发起，订单待支付"
    }

    /** Alipay's SDK pays on its own thread (payV2 blocks); its result comes back through AlipayHelper. */
    private fun launchAlipay(activity: Activity, instruction: PaymentLaunchInstruction): Boolean {
        // A missing or non-string orderInfo fails before the order holder is touched.
        val orderInfo = instruction.payload["orderInfo"] as? String ?: return false
        // The order is stored before the thread starts, so the result delivered through
        // AlipayHelper can be matched to it.
        AlipayHelper.orderHolder.order = PayOrder(instruction.orderNo, null)
        val task = PayTask2(activity, PayRequest(orderInfo, instruction.orderNo), orderInfo, PayTaskCallback { }, 0)
        // A daemon thread, so the blocking payment does not keep the JVM alive.
        Thread(task, "alipay-pay").apply { isDaemon = true }.start()
        // True means only that the payment thread started, not that payment succeeded.
        return true
    }

    private fun launchWeChatPay(instruction: PaymentLaunchInstruction): Boolean {
        val payload = instruction.payload
        // A missing or non-string key becomes an empty string; a blank package falls back to
        // "Sign=WXPay".
        fun field(key: String) = payload[key] as? String ?: ""
        // Returns whatever WeChatManager.pay reports as the launch result.
        return WeChatManager.pay(
            WeChatManager.PayRequest(
                field("partnerid"), field("prepayid"), field("noncestr"), field("timestamp"), field("sign"),
                field("package").ifBlank { "Sign=WXPay" }, field("appid"), instruction.orderNo
            )
        )
    }
}
