package app.remote

import android.content.Context
import app.ui3.installBusinessClients
import com.valmetia.newime.app.ValmetiaNewApplication
import device.MemoryKeyStoreProvider

/**
 * Test wiring for the business API: the clients built by the app's own installBusinessClients,
 * aimed at the bundled base URL, whose host the
 * test JVM maps to the local replacement backend. Robolectric has no AndroidKeyStore: the
 * stand-in in stubs/device keeps keys in memory.
 */
object BackendSupport {
    const val BASE_URL = "https://content.example/api/open/"

    fun wireNetwork(context: Context) {
        MemoryKeyStoreProvider.install()
        installBusinessClients(context, BASE_URL)
    }

    /** The app's runtime as it starts once the user has accepted the privacy agreement, on the wired business API. */
    fun startAcceptedRuntime(app: ValmetiaNewApplication) {
        wireNetwork(app)
        app.userSettingsRepository.setPrivacyAgreementAccepted(true)
        app.startPrivacyRuntime()
    }
}
