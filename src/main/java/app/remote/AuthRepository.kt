/*
 * Keeps the stored client session valid by logging in as a guest, logging in or refreshing a user,
 * logging out and recording subscription data, all through the auth API and the session storage.
 * One Mutex serializes every change to the stored session. The public entry points take the lock,
 * while ensureSession, refreshUserSession, loginAsGuest, clearSession and completeLogin run
 * without it so that locked callers can chain them. Every successful login path ends in
 * completeLogin, which builds the new session and saves it. The init block installs this
 * instance's callbacks into the shared network configuration, so 401 handling calls back into
 * refreshAfterUnauthorized and invalidateSession.
 */
package app.remote

import app.config2.ServiceFactory
import app.config2.SubscriptionStatus
import app.io.closeable.messageForError
import app.network.ApiResult
import app.network.ValmetiaNetwork
import feature.mine.ui.DispatchFunction
import app.network.SessionManagement
import app.network.Success
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AuthRepository(
    val sessionManager: ClientSessionStorage
) {
    /**
     * Holds the System.nanoTime() reading from the last successful USER login or refresh;
     * refreshIfNearExpiry compares it against a caller's moment.
     */
    private var lastSuccessNanos: Long? = null
    /**
     * Returns epoch seconds, so every expiry comparison here works in seconds even where a
     * variable is named currentMs.
     */
    private val timeSource: () -> Long = {
        System.currentTimeMillis() / 1000L
    }
    private val requestIdProvider: () -> String = {
        UUID.randomUUID().toString()
    }
    private val authApi: ApiService by lazy {
        ServiceFactory.create(ApiService::class.java)
    }
    /**
     * A kotlinx Mutex is not reentrant, so a method running under it must call only the unlocked
     * helpers; calling a locking method from inside would suspend forever.
     */
    private val mutex = Mutex()
    val sessionState = sessionManager.sessionFlow
    init {
        // Assigns a global setting, so the instance constructed last is the one the network layer
        // calls back into.
        ValmetiaNetwork.config = SessionManagement(
            CoroutineCallWrapper(this),
            DispatchFunction(this),
            SessionInvalidator(this)
        )
    }
    suspend fun refreshAfterUnauthorized(token: String?): Boolean {
        // Read before waiting for the lock so that, once inside, an identity check shows whether
        // another caller swapped the session in the meantime.
        val before = sessionManager.getSession()
        return mutex.withLock {
            val current = sessionManager.getSession()
            // Another caller already replaced the session, so the request can simply be retried.
            if (current !== before || current.token != token) {
                return@withLock true
            }
            val response = when (current.loginType) {
                AccountType.NONE -> loginAsGuest()
                AccountType.GUEST -> loginAsGuest()
                AccountType.USER -> refreshUserSession()
            }
            // Returns whether the new session was stored, which tells the caller whether to retry
            // the request.
            response is AuthSuccess
        }
    }
    /**
     * Takes no lock itself; callers that need serialization wrap it or reach it from locked code.
     */
    suspend fun loginAsGuest(): AuthResult {
        val guest = sessionManager.getSession()
        val result = ValmetiaNetwork.executeWithRetry(false) {
            authApi.guestLogin()
        }
        return completeLogin(
            result = result,
            loginType = AccountType.GUEST,
            previousSession = guest,
            commit = null
        )
    }
    suspend fun ensureSessionSafely(): AuthResult {
        return mutex.withLock {
            ensureSession()
        }
    }
    suspend fun ensureSession(): AuthResult {
        val guest = sessionManager.getSession()
        val currentMs = timeSource()
        val loginType = guest.loginType
        // A token counts as valid only with more than 300 seconds left; e.g. expiry 1000 and now
        // 800 leave 200, so the session is renewed.
        if (loginType != AccountType.NONE && guest.tokenExpireAt - currentMs > 300L) {
            return AuthSuccess(guest)
        }
        return when (loginType) {
            AccountType.NONE -> loginAsGuest()
            AccountType.GUEST -> loginAsGuest()
            // Once a user's refresh token has expired, the session is cleared, which also falls
            // back to a new guest login.
            AccountType.USER -> if (guest.refreshTokenExpireAt > currentMs) refreshUserSession() else clearSession()
        }
    }
    suspend fun loginWithCredentials(
        phone: String,
        password: String
    ): AuthResult {
        return mutex.withLock {
            val guest = sessionManager.getSession()
            val result = ValmetiaNetwork.executeWithRetry(false) {
                authApi.smsLogin(SmsLoginRequestDto(phone, password))
            }
            completeLogin(
                result = result,
                loginType = AccountType.USER,
                previousSession = guest,
                commit = null
            )
        }
    }
    suspend fun logout(): AuthResult {
        return mutex.withLock {
            val session = sessionManager.getSession()
            // Without a user refresh token there is nothing to revoke on the server.
            val result: ApiResult = if (session.loginType != AccountType.USER || session.refreshToken.isBlank()) {
                // No request is sent here, so the code goes straight to clearing the local
                // session.
                Success(null, "", 0L, null)
            } else {
                ValmetiaNetwork.executeWithRetry(false) {
                    authApi.logout(RefreshTokenRequestDto(session.refreshToken))
                }
            }
            if (result is Success) {
                // A successful logout reports Unit and hides the guest session that clearSession
                // creates.
                return@withLock when (val cleared = clearSession()) {
                    is AuthSuccess -> AuthSuccess(Unit)
                    is ErrorResult -> cleared
                }
            }
            ErrorResult(result.messageForError())
        }
    }
    suspend fun oneTapLogin(
        token: String,
        clientId: String,
        commit: suspend (suspend () -> Unit) -> Boolean
    ): AuthResult {
        val trimmedToken = token.trim()
        val trimmedClientId = clientId.trim()
        if (trimmedToken.isEmpty() || trimmedClientId.isEmpty()) {
            return ErrorResult("\u4e00\u952e\u767b\u5f55\u51ed\u8bc1\u65e0\u6548")
        }
        // Runs under the lock and releases it again, so the network call below does not block
        // other session work.
        val guest = when (val prepared = prepareOneTapLogin()) {
            is AuthSuccess -> prepared.value as ClientSession
            is ErrorResult -> return prepared
        }
        val accessToken = guest.token.trim().takeIf { it.isNotEmpty() }
        val authorization = accessToken?.let { "Bearer $it" }
            ?: return ErrorResult("\u6e38\u5ba2\u767b\u5f55\u72b6\u6001\u65e0\u6548\uff0c\u8bf7\u91cd\u8bd5")
        // Sent outside the lock with the guest's own bearer token.
        val response = ValmetiaNetwork.executeRequest {
            authApi.oneClickLogin(OneClickLoginRequestDto(trimmedToken, trimmedClientId), authorization)
        }
        return mutex.withLock {
            // Cancellation is checked after the lock is acquired, so a caller cancelled while
            // waiting stores nothing.
            coroutineContext.ensureActive()
            // If any other path replaced the guest session during the request, the result belongs
            // to a stale state and is rejected.
            if (sessionManager.getSession() !== guest) {
                return@withLock ErrorResult("\u767b\u5f55\u72b6\u6001\u5df2\u53d8\u5316\uff0c\u8bf7\u91cd\u8bd5")
            }
            completeLogin(
                result = response,
                loginType = AccountType.USER,
                previousSession = guest,
                commit = commit
            )
        }
    }
    suspend fun prepareOneTapLogin(): AuthResult {
        return mutex.withLock {
            if (sessionManager.getSession().loginType == AccountType.USER) {
                return@withLock ErrorResult("\u5f53\u524d\u767b\u5f55\u72b6\u6001\u4e0d\u652f\u6301\u4e00\u952e\u767b\u5f55")
            }
            // This may log in a fresh guest. A USER session was rejected above, so anything other
            // than GUEST afterwards is reported as an error.
            when (val response = ensureSession()) {
                is ErrorResult -> response
                is AuthSuccess -> {
                    val guest = sessionManager.getSession()
                    if (guest.loginType == AccountType.GUEST) {
                        AuthSuccess(guest)
                    } else {
                        ErrorResult("\u6e38\u5ba2\u767b\u5f55\u72b6\u6001\u65e0\u6548\uff0c\u8bf7\u91cd\u8bd5")
                    }
                }
            }
        }
    }
    suspend fun refreshSessionSafely(): AuthResult {
        return mutex.withLock {
            refreshUserSession()
        }
    }
    suspend fun refreshIfNearExpiry(
        lastSuccess: Long
    ): AuthResult {
        return mutex.withLock {
            val guest = sessionManager.getSession()
            if (guest.isUser && guest.refreshTokenExpireAt > timeSource()) {
                // A user login finished at or after the given moment, so the session is fresh enough.
                val last = lastSuccessNanos
                // The result is compared through subtraction, as System.nanoTime values must be; a
                // result of 0 or more means the last login happened at or after lastSuccess.
                if (last != null && last - lastSuccess >= 0L) {
                    return@withLock AuthSuccess(guest)
                }
                return@withLock refreshUserSession()
            }
            // Guests, and users whose refresh token has expired, fall back to the normal validity
            // check.
            ensureSession()
        }
    }
    suspend fun refreshUserSession(): AuthResult {
        val guest = sessionManager.getSession()
        if (guest.loginType != AccountType.USER) {
            return loginAsGuest()
        }
        // A blank or expired refresh token cannot be used, so both cases end in clearSession
        // below.
        if (!guest.refreshToken.isBlank()) {
            val currentMs = timeSource()
            if (guest.refreshTokenExpireAt > currentMs) {
                val result = ValmetiaNetwork.executeWithRetry(false) {
                    authApi.refreshToken(RefreshTokenRequestDto(guest.refreshToken))
                }
                return completeLogin(
                    result = result,
                    loginType = AccountType.USER,
                    previousSession = guest,
                    commit = null
                )
            }
        }
        return clearSession()
    }
    suspend fun clearSession(): AuthResult {
        // A failed clear returns an error without a guest login, leaving whatever the storage
        // still holds.
        val failure = runCatching {
            sessionManager.clearSession()
        }.exceptionOrNull()?.let {
            ErrorResult("\u767b\u5f55\u4fe1\u606f\u6e05\u9664\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5")
        }
        if (failure != null) {
            return failure
        }
        return loginAsGuest()
    }
    /**
     * A request still got 401 after a refresh: the session that sent [token] is dropped, if it is
     * still the stored one.
     */
    suspend fun invalidateSession(token: String?) {
        mutex.withLock {
            if (sessionManager.getSession().token == token) sessionManager.clearSession()
        }
    }
    /**
     * When commit is given, it receives the save action and must return true once the save has
     * run; false turns the login into an error even though the server call succeeded.
     */
    suspend fun completeLogin(
        result: ApiResult,
        loginType: AccountType,
        previousSession: ClientSession,
        commit: (suspend (suspend () -> Unit) -> Boolean)?
    ): AuthResult {
        if (result !is Success) {
            return ErrorResult(result.messageForError())
        }
        try {
            // Null data fails requireNotNull, and any other type fails the cast; the generic catch
            // below turns both into an ErrorResult.
            val resp = requireNotNull(result.data) as AuthResponse
            val session = resp.createSession(
                loginType,
                timeSource(),
                previousSession
            )
            // Checked again just before storing, so a coroutine cancelled after parsing does not
            // overwrite the session.
            coroutineContext.ensureActive()
            if (commit == null) {
                coroutineContext.ensureActive()
                sessionManager.saveSession(session)
            } else {
                val committed = commit {
                    sessionManager.saveSession(session)
                }
                if (!committed) {
                    return ErrorResult("\u4e00\u952e\u767b\u5f55\u914d\u7f6e\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u8bd5")
                }
            }
            if (loginType == AccountType.USER) {
                // Set only after the save, so refreshIfNearExpiry never treats an unsaved login as
                // fresh.
                lastSuccessNanos = System.nanoTime()
            }
            return AuthSuccess(session)
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not swallowed by the generic catch and reported as
            // a login error.
            throw e
        } catch (e: Exception) {
            return ErrorResult("\u767b\u5f55\u4fe1\u606f\u5904\u7406\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
        }
    }
    /**
     * Only asks the server to send an SMS code for the phone; the session and the lock are
     * untouched.
     */
    suspend fun validateCredentials(phone: String): AuthResult {
        val response = ValmetiaNetwork.executeWithRetry(false) {
            authApi.sendSmsCode(SmsSendRequestDto(phone))
        }
        return when (response) {
            is Success -> AuthSuccess(Unit)
            else -> ErrorResult(response.messageForError())
        }
    }
    suspend fun updateSessionTimeout(
        session: ClientSession,
        serverTime: String
    ): Boolean {
        return mutex.withLock {
            val current = sessionManager.getSession()
            val sessionId = session.userUid
            // The update applies only to the same non-NONE account that is stored now, matched by
            // both login type and userUid.
            if (session.loginType == AccountType.NONE || sessionId.isBlank() ||
                current.loginType != session.loginType || current.userUid != sessionId
            ) {
                return@withLock false
            }
            val timestamp = parseTimestampSeconds(serverTime)
            if (timestamp <= 0L) {
                return@withLock false
            }
            // Only move the stored server time forward.
            if (timestamp > current.temporaryVipExpireAt) {
                sessionManager.saveSession(current.copy(temporaryVipExpireAt = timestamp))
            }
            true
        }
    }
    suspend fun updateSessionPolicy(
        phone: String,
        response: SubscriptionStatus
    ): Boolean {
        return mutex.withLock {
            val guest = sessionManager.getSession()
            // The phone is matched against userUid, so an update for any other account is ignored.
            if (guest.loginType == AccountType.NONE || guest.userUid != phone) {
                return@withLock false
            }
            var days = response.vipLevel
            if (days < 0) {
                days = 0
            }
            // A negative vipLevel becomes 0. With 0 days the expiry is forced to 0 whatever
            // vipEndTime holds, and autoRenewSubscribed then becomes false as well.
            val expireAt = parseTimestampSeconds(response.vipEndTime).takeIf { days > 0 } ?: 0L
            sessionManager.saveSession(
                guest.copy(
                    vipLevel = days,
                    vipExpireAt = expireAt,
                    autoRenewSubscribed = response.subscribed && expireAt > 0L
                )
            )
            true
        }
    }
}
