/*
 * resolveAccessState takes three lambdas, for the agreement, the session and the trial check, and
 * returns an AccessState, or null when reading is allowed. The first test gets a real session from
 * LocalBackend and then grants membership on the server; the second builds an expired session by
 * hand.
 */
package app.ui3

import android.app.Application
import app.environment.Environment
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSessionStorage
import app.remote.PhraseRepository
import backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResultClassifierTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    @Test
    fun photoReadingNeedsTheAiTrialOrMembershipAndThePrivacyAgreement() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // Called first, before any storage or repository is built.
        BackendSupport.wireNetwork(context)
        val storage = ClientSessionStorage(context, Environment.PRODUCTION)
        val auth = AuthRepository(storage)
        val trial = PhraseRepository(auth)
        // Creates the session whose token is later used to find this account on the server.
        auth.ensureSession()
        suspend fun access(agreed: Boolean) =
            ResultClassifier.resolveAccessState({ agreed }, { storage.getSession() }, { trial.checkTrial() })

        // A new account without membership, with the agreement accepted, gets MembershipRequired.
        assertEquals(AccessState.MembershipRequired, access(agreed = true))
        // The same account without the agreement gets PrivacyRequired.
        assertEquals(AccessState.PrivacyRequired, access(agreed = false))
        // The test's own call: the server grants this account membership.
        server.accountOf(storage.getSession().token)!!.vipEndSeconds = System.currentTimeMillis() / 1000 + 86_400
        // With membership running for another 86,400 seconds, one day, null means access is
        // allowed.
        assertNull(access(agreed = true))
    }

    @Test
    fun anExpiredMembershipNeedsTheTrial() = runBlocking {
        // A session whose paid level ran out a minute ago, and a trial the server refuses.
        val expired = app.remote.ClientSession(vipLevel = 3, vipExpireAt = System.currentTimeMillis() / 1000 - 60)
        // vipExpireAt lies 60 seconds in the past and the trial lambda returns false, so a
        // vipLevel of 3 alone does not grant access.
        assertEquals(AccessState.MembershipRequired, ResultClassifier.resolveAccessState({ true }, { expired }, { false }))
    }
}
