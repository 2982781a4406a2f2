/*
 * Every public result method follows one convention: null means success and a non-null string is a
 * message to display. CancellationException is always rethrown so that coroutine cancellation is
 * never reported as an error.
 */
package app.remote

import app.config2.PaymentManagement
import app.config2.SubscriptionStatus
import app.io.closeable.messageOrFallback
import app.io.closeable.requireData
import app.io.closeable.toErrorInfo
import app.io.closeable.unwrapResult
import app.network.ValmetiaNetwork
import app.network.Success
import app.ui3.Timestamped
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.withLock

/** 签约、消息与退款仓库。 */
class AgreementRepository(
    /** 登录态处理依赖。 */
    private val gateway: AuthRepository,
    /** 操作成功后的回调。 */
    private val onError: suspend () -> Unit,
) {
    /** 协程作用域依赖。 */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /** 会话版本号，每次重置递增。 */
    private val version = AtomicLong(0)
    /** 状态锁依赖。 */
    @Volatile private var listState = Timestamped(version.get())
    /** 状态锁依赖。 */
    @Volatile private var signState = Timestamped(version.get())
    /** 状态锁依赖。 */
    @Volatile private var subscribeState = Timestamped(version.get())
    /** 消息列表状态流。 */
    private val mutableOrders = MutableStateFlow<Any>(LoadingState)
    /** 消息列表状态流。 */
    val orders = mutableOrders.asStateFlow()
    /** 加载中状态流。 */
    private val mutableLoading = MutableStateFlow(false)
    /** 加载中状态流。 */
    val loading = mutableLoading.asStateFlow()
    /** 错误状态流。 */
    private val mutableError = MutableStateFlow<String?>(null)
    /** 错误状态流。 */
    val error = mutableError.asStateFlow()
    /** 详情状态流。 */
    private val mutableDetail = MutableStateFlow<Any>(LoadingState)
    /** 详情状态流。 */
    val detail = mutableDetail.asStateFlow()
    /** 详情加载状态流。 */
    private val mutableDetailLoading = MutableStateFlow(false)
    /** 详情加载状态流。 */
    val detailLoading = mutableDetailLoading.asStateFlow()
    /** 详情错误状态流。 */
    private val mutableDetailError = MutableStateFlow<String?>(null)
    /** 详情错误状态流。 */
    val detailError = mutableDetailError.asStateFlow()
    /** 消息列表加载器。 */
    private val orderLoader = ItemListLambda(gateway)
    /**
     * Called under the signState lock. Its result must be accepted by gateway.updateSessionPolicy
     * before loadDetailLocked returns it as the SubscriptionStatus.
     */
    private val detailLoader = ConfigLoadLambda(gateway)
    /**
     * Takes the uid and the SubscriptionStatus from loadDetailLocked and produces the value
     * published to the detail flow.
     */
    private val refresher = LoadStatusCombiner(gateway)
    /**
     * Its result has to expose orderNos and agreementNos. isPayAllowed checks the order and
     * agreement numbers against these.
     */
    private val signChecker = HomeContentLoader(gateway)

    /** 下单前校验签约状态。 */
    suspend fun isPayAllowed(
        expected: String,
        orderNo: String,
        agreementNo: String,
        payOption: String,
    ): Boolean {
        // This check runs both before and after the suspending signChecker call, because the login
        // can change while it is suspended. error() throws IllegalStateException instead of
        // returning false.
        if (!isAccountValid(expected)) error("登录账号已变化")
        val managed = signChecker(expected)
        if (!isAccountValid(expected)) error("登录账号已变化")
        // A blank number never matches, even if the managed set contains an empty entry.
        val orderMatched = !orderNo.isBlank() && managed.orderNos.contains(orderNo)
        val agreementMatched = !agreementNo.isBlank() && managed.agreementNos.contains(agreementNo)
        // For example, APP_SIGN passes only when the agreement number matched. PAY_SIGN passes
        // only when the order number matched. Any other option accepts either match.
        return when (payOption) {
            "WECHAT_ENTRUST_APP_SIGN" -> agreementMatched
            "WECHAT_ENTRUST_PAY_SIGN" -> orderMatched
            else -> orderMatched || agreementMatched
        }
    }

    /** 使进行中的加载失效并重置全部状态。 */
    fun reset() {
        // Bumping the version makes every in-flight load fail isCurrentSession, so its late
        // results are dropped. Each state is replaced with one stamped with the new version, which
        // lets the next load pass its timestamp check.
        val stamp = version.incrementAndGet()
        // Each state gets a fresh Timestamped carrying the new stamp. Loads started before this
        // call fail their `timestamp != stamp` check.
        listState = Timestamped(stamp)
        signState = Timestamped(stamp)
        subscribeState = Timestamped(stamp)
        // The list is reset to an empty LoadedState rather than LoadingState. The next loadOrders
        // therefore counts it as cache and does not show a loading placeholder.
        mutableOrders.value = LoadedState(emptyList<Any>())
        mutableLoading.value = false
        mutableError.value = null
        mutableDetail.value = LoadedState(PaymentManagement())
        mutableDetailLoading.value = false
        mutableDetailError.value = null
    }

    /** 判断协程完成后是否仍属于当前登录会话。 */
    private fun isCurrentSession(stamp: Long, expected: String): Boolean {
        // Both checks are needed. A reset bumps the version even when the same user stays logged
        // in, and a uid change can happen without a reset.
        return version.get() == stamp && gateway.sessionState.value.userUid == expected
    }

    /** 校验是否仍为当前有效登录账号。 */
    private fun isAccountValid(expected: String): Boolean {
        val session = gateway.sessionState.value
        // All three conditions are required: someone is logged in, the expected uid is non-blank,
        // and it equals the current uid.
        return session.loginType != AccountType.NONE &&
            !expected.isBlank() &&
            session.userUid == expected
    }

    /** 加载签约详情。 */
    private suspend fun loadDetailLocked(expected: String, stamp: Long): SubscriptionStatus? {
        // The state is read once, so the lock used below belongs to the same snapshot whose
        // timestamp was checked.
        val state = signState
        if (!isCurrentSession(stamp, expected) || state.timestamp != stamp) return null
        val mutex = state.lock
        // The lock is taken manually and released in finally, so an exception or cancellation
        // still unlocks it.
        mutex.lock()
        try {
            // The session is re-checked after every suspension point. A result computed for a
            // stale session or user is discarded as null.
            if (!isCurrentSession(stamp, expected)) return null
            val value = detailLoader(expected)
            if (!isCurrentSession(stamp, expected)) return null
            // If the gateway rejects the loaded value, it is treated as absent and nothing is
            // returned.
            if (!gateway.updateSessionPolicy(expected, value)) return null
            return value.takeIf { isCurrentSession(stamp, expected) }
        } finally {
            mutex.unlock()
        }
    }

    /** 判断是否存在签约详情。 */
    suspend fun hasDetail(expected: String): Boolean {
        if (expected.isBlank()) return false
        // The stamp is the current version. A null result means the session moved on, the policy
        // update was rejected, or the loader returned nothing usable.
        return loadDetailLocked(expected, version.get()) != null
    }

    /** 加载消息列表。 */
    suspend fun loadOrders() {
        // The uid and version are captured before waiting on the lock. The locked body can then
        // detect a reset or a user switch that happens while it waits.
        val expected = gateway.sessionState.value.userUid
        val stamp = version.get()
        val state = listState
        if (expected.isBlank() || state.timestamp != stamp) return
        // This lock serializes list loads. A second caller waits and then reloads, rather than
        // running a load in parallel.
        state.lock.withLock {
            loadOrdersLocked(expected, stamp)
        }
    }

    /** 加载消息列表实现。 */
    private suspend fun loadOrdersLocked(expected: String, stamp: Long) {
        if (!isCurrentSession(stamp, expected)) return
        val current = mutableOrders.value
        // An empty list still counts as cache; only a non-LoadedState value or null data does not.
        // With cache present, failures keep the old list visible.
        val hasCache = ((current as? LoadedState<*>)?.data as List<*>?) != null
        if (!hasCache) {
            mutableOrders.value = LoadingState
        }
        mutableLoading.value = true
        mutableError.value = null
        try {
            val data = orderLoader(expected)
            // Results that arrive after a reset or a user switch are dropped silently.
            if (isCurrentSession(stamp, expected)) {
                mutableOrders.value = LoadedState(data)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val message = e.messageOrFallback("消息加载失败，请稍后重试")
            if (isCurrentSession(stamp, expected)) {
                mutableError.value = message
                // With a cached list, only the error flow carries the message, and the previous
                // data stays displayed.
                if (!hasCache) {
                    mutableOrders.value = ErrorResult2(message)
                }
            }
        } finally {
            // If the session has changed, reset() has already cleared this flag. Clearing it here
            // could overwrite the state of a newer load.
            if (isCurrentSession(stamp, expected)) {
                mutableLoading.value = false
            }
        }
    }

    /** 加载签约和订单详情。 */
    suspend fun loadDetails() {
        val expected = gateway.sessionState.value.userUid
        val stamp = version.get()
        val state = subscribeState
        // This path uses subscribeState. The signState lock is taken inside it, so the lock order
        // is always subscribe then sign.
        if (expected.isBlank() || state.timestamp != stamp) return
        state.lock.withLock {
            loadDetailsLocked(expected, stamp)
        }
    }

    /** 加载签约和订单详情实现。 */
    private suspend fun loadDetailsLocked(expected: String, stamp: Long) {
        if (!isCurrentSession(stamp, expected)) return
        val current = mutableDetail.value
        // The cache rule is the same as for orders. The PaymentManagement placed by reset() counts
        // as cached data.
        val hasCache = ((current as? LoadedState<*>)?.data as PaymentManagement?) != null
        if (!hasCache) {
            mutableDetail.value = LoadingState
        }
        mutableDetailLoading.value = true
        mutableDetailError.value = null
        try {
            // This acquires the signState lock while the subscribeState lock is held. hasDetail
            // takes only the sign lock, so the two paths cannot deadlock.
            val agreement = loadDetailLocked(expected, stamp)
            // A null agreement publishes nothing and throws nothing. The detail flow keeps
            // whatever value it already had.
            if (agreement != null && isCurrentSession(stamp, expected)) {
                val data = refresher(expected, agreement)
                if (isCurrentSession(stamp, expected)) mutableDetail.value = LoadedState(data)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val message = e.messageOrFallback("订阅和订单加载失败，请稍后重试")
            if (isCurrentSession(stamp, expected)) {
                mutableDetailError.value = message
                if (!hasCache) {
                    mutableDetail.value = ErrorResult2(message)
                }
            }
        } finally {
            if (isCurrentSession(stamp, expected)) {
                mutableDetailLoading.value = false
            }
        }
    }

    /** 依次刷新详情和消息列表。 */
    suspend fun refreshAll(expectedUid: String?) {
        // A null expectedUid skips the account check. A non-null uid that no longer matches the
        // login causes a silent return.
        if (expectedUid != null && !isAccountValid(expectedUid)) return
        // With nobody logged in, all state is cleared instead of loaded.
        if (gateway.sessionState.value.userUid.isBlank()) {
            reset()
            return
        }
        loadDetails()
        // The account is checked again because loadDetails suspends and the user may have changed
        // in the meantime.
        if (expectedUid != null && !isAccountValid(expectedUid)) return
        loadOrders()
    }

    /** 退款。 */
    suspend fun refund(agreementNo: String): String? {
        return try {
            // Any exception from ensuring the session or from the request reaches the catch block
            // and becomes the returned message.
            gateway.ensureSessionSafely().unwrapResult()
            val response = ValmetiaNetwork.executeWithRetry {
                ValmetiaNetwork.requireClient().create(ApiService::class.java).refundOrder(PayRefundRequestDto(agreementNo))
            }.requireData<PayRefundResponseDto>()
            // A non-null status message is returned as is, without a refresh. Only a null mapping
            // is treated as success, which refreshes details and invokes onError.
            val byStatus = RefundStatusMapper.toMessage(response)
            if (byStatus != null) {
                byStatus
            } else {
                loadDetails()
                onError()
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // messageOrFallback turns the exception into display text, using this default.
            e.messageOrFallback("退款失败，请稍后重试")
        }
    }

    /** 提交反馈。 */
    suspend fun submitFeedback(orderNo: String, comment: String): String? {
        return try {
            gateway.ensureSessionSafely().unwrapResult()
            // Any result that is not Success is converted through toErrorInfo and thrown. The
            // catch below then returns its message.
            when (val result = ValmetiaNetwork.executeWithRetry {
                submitReply(orderNo, comment)
            }) {
                is Success -> null
                else -> throw result.toErrorInfo()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.messageOrFallback("反馈提交失败，请稍后重试")
        }
    }

    /** 执行操作后刷新详情并通知回调。 */
    suspend fun runAction(action: ResultCheckCall): String? {
        return try {
            gateway.ensureSessionSafely().unwrapResult()
            // The refresh and the callback run only if action completes without throwing. A
            // failure skips both and returns a message.
            action()
            loadDetails()
            onError()
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.messageOrFallback("操作失败，请稍后重试")
        }
    }

}
