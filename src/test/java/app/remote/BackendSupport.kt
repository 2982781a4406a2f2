package app.remote

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import app.ui3.installBusinessClients
import com.valmetia.newime.app.ValmetiaNewApplication
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Test wiring for the business API: the clients built by the app's own installBusinessClients,
 * aimed at the bundled base URL, whose host the
 * test JVM maps to the local replacement backend. Robolectric has no AndroidKeyStore, so a
 * provider of that name keeps keys in memory.
 */
object BackendSupport {
    const val BASE_URL = "https://content.example/api/open/"

    fun wireNetwork(context: Context) {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(MemoryKeyStoreProvider())
        installBusinessClients(context, BASE_URL)
    }

    /** The app's runtime as it starts once the user has accepted the privacy agreement, on the wired business API. */
    fun startAcceptedRuntime(app: ValmetiaNewApplication) {
        wireNetwork(app)
        app.userSettingsRepository.setPrivacyAgreementAccepted(true)
        app.startPrivacyRuntime()
    }

    class MemoryKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "in-memory keys for tests") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", Generator::class.java.name)
        }
    }

    val keys: MutableMap<String, Key> = Collections.synchronizedMap(HashMap())

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = alias in keys
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = alias in keys
        override fun engineIsCertificateEntry(alias: String?): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { alias = (params as KeyGenParameterSpec).keystoreAlias }
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES", "SunJCE").apply { init(256) }.generateKey().also { keys[alias] = it }
    }
}
