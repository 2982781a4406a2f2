/*
 * Tests ReplyService against a LocalBackend of its own for each test, started and stopped by
 * withService rather than shared through the class. withService wires the network, then builds the
 * cache, auth and service. It hands the server, auth and service to the test body inside
 * runBlocking. One test checks which tags become personas and that a persona missing from them is
 * refused. The other logs in with an SMS code read from the server, expires its tokens, and
 * expects the persona call to succeed after a single renewal.
 */
package app.remote

import android.app.Application
import app.config2.StateHolder
import app.environment.Environment
import backend.LocalBackend
import image.cache.ImageCache
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The AI reply's personas are the "谈话风格" group's tags only; a persona no longer among them is refused, not sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReplyServiceTest {
    /** Runs [test] with the reply service on the local backend, as the app wires it. */
    private fun withService(test: suspend (LocalBackend, AuthRepository, ReplyService) -> Unit) = runBlocking {
        // Started before the try, so the finally block always has a server to stop, including when
        // the test body throws.
        val server = LocalBackend.startDefault()
        try {
            val context = RuntimeEnvironment.getApplication()
            BackendSupport.wireNetwork(context)
            val cache = ImageCache(context, lazy { OkHttpClient() })
            val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
            test(server, auth, ReplyService(Environment.PRODUCTION, StateHolder(), cache.runtime, cache, auth))
        } finally {
            server.stop()
        }
    }

    @Test
    fun onlyTheTalkStyleGroupGivesPersonasAndAVanishedPersonaIsRefused() = withService { _, _, service ->
        // The server also sends a "使用场景" group (会议): it is no persona.
        assertEquals(listOf("礼貌", "幽默"), service.fetchPersonas { true }.map { it.tagName })
        // "MEETING" is absent from the persona tags just fetched, so sendReply throws
        // PersonaOutdatedException instead of sending.
        val outdated = runCatching { service.sendReply("今晚一起吃饭吗", "MEETING", {}, { true }) }.exceptionOrNull()
        assertTrue(outdated is PersonaOutdatedException)
        assertEquals("所选人设已更新，请重新选择", outdated?.message)
    }

    @Test
    fun aUserTokenExpiredOnTheServerIsRenewedOnceAndThePersonasAskedForAgainWithTheNewOne() = withService { server, auth, service ->
        auth.ensureSession()
        // This asks the server to send a code. The code is the second element of the newest smsLog
        // entry for the number, read while holding the log's lock.
        auth.validateCredentials("13800000005")
        auth.loginWithCredentials("13800000005", synchronized(server.smsLog) { server.smsLog.last { it[0] == "13800000005" }[1] })
        val user = auth.sessionManager.getSession()
        // Expiring tokens on the server makes the next persona request meet a rejected token. The
        // check that follows expects the same uid but a different token, which means a renewal
        // happened.
        server.expireAccessTokens()
        assertEquals(listOf("礼貌", "幽默"), service.fetchPersonas { true }.map { it.tagName })
        assertEquals(user.userUid, auth.sessionManager.getSession().userUid)
        assertNotEquals(user.token, auth.sessionManager.getSession().token)
    }
}
