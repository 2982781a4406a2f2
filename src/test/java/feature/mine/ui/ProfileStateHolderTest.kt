/*
 * Builds a ProfileStateHolder on an Unconfined scope, with a fixed session for "u1" and a loader
 * supplied by each case. Its state is read right after construction, and then the scope is
 * cancelled. The cases check that a profile for another user id and a loader that throws each
 * yield a distinct ErrorInfo, and that a matching profile yields its nickname.
 */
package feature.mine.ui

import app.remote.AccountType
import app.remote.ClientSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import reward.RewardUserProfile
import reward.RewardUserType

/** The profile section's load (loadUserProfile): a profile of another account and a failed load show as errors. */
class ProfileStateHolderTest {
    /**
     * The session's user id "u1" is what each loaded profile is compared against.
     */
    private val session = MutableStateFlow<ClientSession?>(ClientSession(AccountType.USER, "u1"))

    private fun loaded(load: suspend () -> RewardUserProfile): FlowInput {
        // Unconfined runs started coroutines on the calling thread until they suspend, so loaders
        // that never suspend have finished before the state is read.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        // The final lambda throws, so any send during a load would fail the test.
        val holder = ProfileStateHolder(scope, session, { session.value }, load) { error("not sent") }
        return holder.state.value.also { scope.cancel() }
    }

    @Test
    fun profileOfAnotherAccountOrAFailedLoadIsAnError() {
        val owner = PersonalProfileOwner("u1")
        // A profile for "u2" while the session is "u1" becomes the mismatch error.
        assertEquals(ErrorInfo(owner, "用户资料与当前账号不一致，请刷新重试"), loaded { RewardUserProfile("u2", RewardUserType.FORMAL, "FORMAL", "x") })
        assertEquals(ErrorInfo(owner, "用户资料加载失败，请重试"), loaded { error("down") })
        assertEquals("x", (loaded { RewardUserProfile("u1", RewardUserType.FORMAL, "FORMAL", "x") } as State).value.nickname)
    }
}
