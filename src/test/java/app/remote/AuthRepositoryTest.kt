/*
 * Exercises AuthRepository over ClientSessionStorage against one local backend per class, with a
 * new storage and repository built before each test. ensureSession is the entry point. It creates
 * a guest session when none is stored, reuses a stored one far from expiry, renews one near
 * expiry, and falls back to a guest once a user's refresh token has expired. Expiry fields are in
 * seconds, so the tests compare them with System.currentTimeMillis() / 1000.
 */
package app.remote

import android.app.Application
import app.environment.Environment
import app.network.SessionStateException
import app.network.Success
import app.network.ValmetiaNetwork
import backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthRepositoryTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private lateinit var storage: ClientSessionStorage
    private lateinit var auth: AuthRepository

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        storage = ClientSessionStorage(context, Environment.PRODUCTION)
        auth = AuthRepository(storage)
    }

    private fun api() = ValmetiaNetwork.requireClient().create(ApiService::class.java)

    @Test
    fun freshInstallGetsAGuestSessionThatIsStoredAndReused() = runBlocking {
        val result = auth.ensureSession()
        val session = (result as AuthSuccess).value as ClientSession
        assertEquals(AccountType.GUEST, session.loginType)
        // accountOf confirms that the backend itself issued this token.
        assertTrue(server.accountOf(session.token) != null)
        // Restored from the encrypted preferences by a new storage, and reused while far from expiry.
        val restored = ClientSessionStorage(RuntimeEnvironment.getApplication(), Environment.PRODUCTION)
        assertEquals(session, restored.getSession())
        assertEquals(session, (AuthRepository(restored).ensureSession() as AuthSuccess).value)
        val home = ValmetiaNetwork.executeWithRetry { api().fetchHome() } as Success
        // An authenticated call on the stored session succeeds, and the backend's home response
        // has three tabs.
        assertEquals(3, (home.data as HomeResponseDto).tabs.size)
    }

    @Test
    fun tokenWith300SecondsOrLessLeftIsRenewed() = runBlocking {
        val first = (auth.ensureSession() as AuthSuccess).value as ClientSession
        // Exactly 300 seconds left must already count as near expiry, so the bound is inclusive.
        storage.saveSession(first.copy(tokenExpireAt = System.currentTimeMillis() / 1000 + 300))
        val renewed = (auth.ensureSession() as AuthSuccess).value as ClientSession
        assertNotEquals(first.token, renewed.token)
        // The new token's expiry lies more than 300 seconds ahead, so it will not be renewed again
        // at once.
        assertTrue(renewed.tokenExpireAt - System.currentTimeMillis() / 1000 > 300)
    }

    @Test
    fun expiredTokenGets401ThenOneRefreshAndRetry() = runBlocking {
        val first = (auth.ensureSession() as AuthSuccess).value as ClientSession
        // The backend now rejects tokens that still look valid locally, so ensureSession's expiry
        // check passes and only the 401 refresh-and-retry path can renew.
        server.expireAccessTokens()
        val home = ValmetiaNetwork.executeWithRetry { api().fetchHome() }
        assertTrue(home.toString(), home is Success)
        // The refreshed token is written back to storage.
        assertNotEquals(first.token, storage.getSession().token)
    }

    @Test
    fun userTokenIsRenewedByItsRefreshTokenUntilThatExpires() = runBlocking {
        auth.ensureSession()
        // Requests an SMS code; the backend logs phone and code pairs in smsLog, read here under
        // its lock.
        auth.validateCredentials("13800000002")
        val code = synchronized(server.smsLog) { server.smsLog.last { it[0] == "13800000002" }[1] }
        val user = (auth.loginWithCredentials("13800000002", code) as AuthSuccess).value as ClientSession
        val now = System.currentTimeMillis() / 1000
        // 100 seconds left is inside the 300-second window, so renewal uses the user's refresh
        // token and rotates it.
        storage.saveSession(user.copy(tokenExpireAt = now + 100))
        val renewed = (auth.ensureSession() as AuthSuccess).value as ClientSession
        assertEquals(AccountType.USER, renewed.loginType)
        assertEquals(user.userUid, renewed.userUid)
        assertNotEquals(user.refreshToken, renewed.refreshToken)
        // With its refresh token expired the user is signed out and a guest session follows.
        storage.saveSession(renewed.copy(tokenExpireAt = now + 100, refreshTokenExpireAt = now - 1))
        assertEquals(AccountType.GUEST, ((auth.ensureSession() as AuthSuccess).value as ClientSession).loginType)
    }

    @Test
    fun aFailedStartIsReportedAsServiceUnavailable() = runBlocking {
        // No client and a SessionStateException in configFlow stand for a network start that
        // failed.
        ValmetiaNetwork.clientFlow.value = null
        ValmetiaNetwork.configFlow.value = SessionStateException("start failed", null)
        val result = auth.ensureSession()
        assertEquals("业务服务暂不可用，请稍后重试", (result as ErrorResult).message)
        // Nothing is stored after the failure, so the session stays NONE.
        assertEquals(AccountType.NONE, storage.getSession().loginType)
    }
}
