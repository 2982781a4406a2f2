/*
 * Runs AgreementRepository against one local backend shared by the whole class, with a plain
 * Application so the app's own startup does not run. signOrder submits an auto-renew order through
 * the API to get an agreement number. runAction with ResultCheckCall then unsigns it. The test
 * checks the server's subscription list and how often the repository's change callback fired.
 */
package app.remote

import android.app.Application
import app.environment.Environment
import app.network.Success
import app.network.ValmetiaNetwork
import backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AgreementRepositoryTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private lateinit var auth: AuthRepository
    private lateinit var repository: AgreementRepository
    /**
     * Counts calls of the change callback passed to the repository; it is reset only because each
     * test builds a new instance.
     */
    private var changes = 0

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        repository = AgreementRepository(auth) { changes++ }
    }

    private fun api() = ValmetiaNetwork.requireClient().create(ApiService::class.java)

    /** An auto-renew order as the member page submits it; the agreement waits for signing. */
    private suspend fun signOrder(): PaySubmitResponseDto {
        // Casts instead of checking: a failed session or submission throws ClassCastException and
        // so fails the test.
        val session = (auth.ensureSession() as AuthSuccess).value as ClientSession
        val submitted = ValmetiaNetwork.executeWithRetry {
            api().submitAlipayAppSign(PaySubmitRequestDto("VIP_AUTO_MONTH", "ALIPAY_APP_SIGN"), "Bearer " + session.token)
        }
        return (submitted as Success).data as PaySubmitResponseDto
    }

    @Test
    fun unsignReachesTheServerAndEndsTheAgreement() = runBlocking {
        val agreementNo = signOrder().externalAgreementNo!!
        // A null result from runAction means the action succeeded; a non-null one is the server's
        // message.
        assertNull(repository.runAction(ResultCheckCall(agreementNo)))
        val details = ValmetiaNetwork.executeWithRetry { api().fetchSubscriptionDetails() } as Success
        @Suppress("UNCHECKED_CAST")
        val agreement = (details.data as List<SubscriptionDetailResponseDto>).single { it.externalAgreementNo == agreementNo }
        assertEquals("已解约", agreement.status)
        // One successful unsign fires the change callback exactly once.
        assertEquals(1, changes)
        // The server's refusal comes back as the message to show, and nothing is refreshed.
        assertEquals("协议不存在", repository.runAction(ResultCheckCall("A0")))
        // The refused action leaves the count at one.
        assertEquals(1, changes)
    }
}
