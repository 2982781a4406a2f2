/*
 * Signs a phone account in against a local backend, builds the profile view model on that session
 * and waits for it to show a loaded profile. It then edits the nickname to one character and
 * submits it. The checks read both sides: the view model's state still holds the draft, and the
 * server's account keeps the nickname that was loaded. Together these show the short name was
 * refused without reaching the server.
 */
package com.valmetia.newime.feature.mine

import android.app.Application
import app.config2.BusinessApiRuntime
import app.config2.RemoteConfigHolder
import app.environment.Environment
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSession
import app.remote.ClientSessionStorage
import backend.LocalBackend
import feature.mine.ui.FlowInput
import feature.mine.ui.State
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import reward.MembershipManager

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonalProfileViewModelTest {
    companion object {
        /**
         * Shared by every test in the class: started once before the first test and stopped after
         * the last.
         */
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    private fun awaitState(vm: PersonalProfileViewModel, condition: (FlowInput) -> Boolean): FlowInput {
        // Polls at most 500 times, sleeping 20 ms after each miss, so it gives up after about ten
        // seconds plus looper time. The condition is checked before each sleep, so a state that
        // already holds returns at once.
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (condition(vm.uiState.value)) return vm.uiState.value
            Thread.sleep(20)
        }
        // The failure message carries the last state seen, which shows where the flow stopped.
        throw AssertionError("state stayed ${vm.uiState.value}")
    }

    @Test
    fun aOneCharacterNicknameIsRefusedBeforeAnythingIsSent() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        // Publishes a config holder with the local backend's base URL and no other entries, for
        // the membership manager built below.
        val runtime = BusinessApiRuntime().apply { publish(RemoteConfigHolder(BackendSupport.BASE_URL, emptyMap())) }
        val session = runBlocking {
            auth.ensureSession()
            auth.validateCredentials("13800000007")
            // Locks the log while searching it. The last entry whose first element is this number
            // gives its second element as the code, which is the most recently logged one; `last`
            // throws if nothing was logged for the number.
            val code = synchronized(server.smsLog) { server.smsLog.last { it[0] == "13800000007" }[1] }
            auth.loginWithCredentials("13800000007", code)
            auth.sessionState.value
        }
        val vm = PersonalProfileViewModel(auth, MembershipManager(auth, runtime))
        // awaitState returns only once the state is a State, so this cast cannot fail.
        val loaded = (awaitState(vm) { it is State } as State).value
        assertTrue(loaded.canEdit)

        vm.startEditing()
        vm.changeNickname("新")
        vm.submitNickname()
        assertEquals("新", (vm.uiState.value as State).value.draftNickname)
        // The cast throws if the session is null. The server-side nickname must still equal the
        // loaded one, so the submit sent nothing.
        assertEquals(loaded.nickname, server.accountOf((session as ClientSession).token).nickname)
    }
}
