/*
 * A fake OneClickLoginApi whose readiness can be flipped mid-test drives OneClickLoginRepository,
 * and resolveState is checked after each configuration or readiness change. The steps build on one
 * another: a configuration is applied, readiness is toggled, then runWithLock consumes the current
 * generation, after which the state is DISABLED.
 */
package app.ui3

import android.app.Application
import app.config2.OneClickLoginConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** When the login page offers one-click login, and that its session is saved once per configuration. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OneClickLoginRepositoryTest {
    /**
     * prepare returns the flag, and checkAvailability throws IllegalStateException through check
     * while the flag is false.
     */
    private class Api(var ready: Boolean) : OneClickLoginApi {
        override suspend fun prepare(config: OneClickLoginConfig) = ready

        override suspend fun checkAvailability() = check(ready)
    }

    /**
     * Six positional fields; only businessId and authenticated vary between the snapshots.
     */
    private fun snapshot(businessId: String = "id", authenticated: Boolean = false) =
        OneClickLoginRuntimeSnapshot(true, true, true, businessId, false, authenticated)

    @Test
    fun oneClickLoginIsOfferedOnlyConfiguredAndReadyAndItsSessionIsSavedOncePerConfiguration() = runBlocking {
        val api = Api(false)
        val repository = OneClickLoginRepository(api)
        // Before any configuration is applied the state is DISABLED.
        assertEquals(OneClickLoginState.DISABLED, repository.resolveState())
        // A business id that is only a blank space counts as unconfigured.
        repository.applyConfig(snapshot(businessId = " "))
        assertEquals(OneClickLoginState.DISABLED, repository.resolveState())
        repository.applyConfig(snapshot())
        // Configured but with the API not ready, the state is UNAVAILABLE instead of DISABLED.
        assertEquals(OneClickLoginState.UNAVAILABLE, repository.resolveState())
        api.ready = true
        assertEquals(OneClickLoginState.READY, repository.resolveState())
        // A session is saved under the configuration it was offered with, once; a newer configuration refuses it.
        val generation = repository.generation.value
        var saved = 0
        // An older generation is refused, the current one runs once, and a second run with that
        // same generation is refused, so saved ends at 1.
        assertFalse(repository.runWithLock(generation - 1) { saved++ })
        assertTrue(repository.runWithLock(generation) { saved++ })
        assertFalse(repository.runWithLock(generation) { saved++ })
        assertEquals(1, saved)
        assertEquals(OneClickLoginState.DISABLED, repository.resolveState())
        // A signed-in user is not offered one-click login.
        repository.applyConfig(snapshot(authenticated = true))
        assertEquals(OneClickLoginState.DISABLED, repository.resolveState())
    }
}
