package app.remote

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import app.network.ApiUrls
import app.network.AuthInterceptor
import app.network.DeviceHeaders
import app.network.ExtraHeadersInterceptor
import app.network.OneShotBodyInterceptor
import app.network.ValueThunk
import app.network.ValmetiaNetwork
import app.session.Dispatchers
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
import java.util.concurrent.TimeUnit
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Test wiring for the business API: the clients as the app's start builds them (interceptors,
 * headers, the restricted and the plain Retrofit), aimed at the bundled base URL, whose host the
 * test JVM maps to the local replacement backend. Robolectric has no AndroidKeyStore, so a
 * provider of that name keeps keys in memory.
 */
object BackendSupport {
    const val BASE_URL = "https://content.example/api/open/"

    fun wireNetwork(context: Context) {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(MemoryKeyStoreProvider())
        val headers = DeviceHeaders.buildDeviceHeaders(context, true)
        val base = ApiUrls.normalizeBaseUrl(BASE_URL)
        val url = base.toHttpUrl()
        val hostPort = url.host + ":" + url.port
        val headerClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS)
            .addNetworkInterceptor(ExtraHeadersInterceptor(ValueThunk(hostPort, 0)) { headers })
            .addInterceptor(AuthInterceptor(ValueThunk(hostPort, 0)) { Dispatchers.placeholder })
            .build()
        val factory = (ValmetiaNetwork.json as Json).asConverterFactory("application/json".toMediaType())
        val restricted = headerClient.newBuilder().retryOnConnectionFailure(false).followRedirects(false)
            .followSslRedirects(false).addInterceptor(OneShotBodyInterceptor).build()
        ValmetiaNetwork.client = Retrofit.Builder().baseUrl(base).client(restricted).addConverterFactory(factory).build()
        ValmetiaNetwork.configFlow.value = null
        ValmetiaNetwork.clientFlow.value = Retrofit.Builder().baseUrl(base).client(headerClient).addConverterFactory(factory).build()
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
