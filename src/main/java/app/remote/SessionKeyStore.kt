/*
 * Keeps the client session encrypted in preferences, using an AES-GCM key held in AndroidKeyStore.
 * key() loads the key under alias, or creates it on first use. encrypt lets the cipher choose a
 * fresh IV and stores it in front of the ciphertext; decrypt splits the two apart again.
 * storeSession serialises the session with SessionNormalizer.config, encrypts it, and writes it
 * synchronously under "encrypted_session".
 */
package app.remote

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import app.environment.Environment
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Keeps ClientSessionStorage's session encrypted in its preferences, with an AES-GCM key held in
 * the AndroidKeyStore under [alias].
 */
class SessionKeyStore(context: Context, environment: Environment) {
    /**
     * Both the alias and the preference file name come from the environment, so each backend
     * environment has its own key and file.
     */
    val alias: String = environment.resolveKey("valmetia_client_session")
    val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(environment.resolveName("client_session"), Context.MODE_PRIVATE)

    fun emptySession(): ClientSession = ClientSession()

    /**
     * A missing alias, or an entry that is not a SecretKey, falls through to generating a new key
     * under the same alias.
     */
    private fun key(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey(alias, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        // GCM with no padding must match the "AES/GCM/NoPadding" transformation that encrypt and
        // decrypt request.
        generator.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
        )
        return generator.generateKey()
    }

    /** The IV and the ciphertext, Base64, joined by ':'. */
    fun encrypt(plain: String): String {
        // No IV is passed in encrypt mode, so the cipher generates one, and cipher.iv reads it
        // back after doFinal.
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key())
        val data = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(cipher.iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(data, Base64.NO_WRAP)
    }

    fun decrypt(stored: String): String {
        // Base64 output never contains ':', so the first colon splits IV from data; input without
        // one fails require with IllegalArgumentException.
        val (iv, data) = stored.split(':', limit = 2).also { require(it.size == 2) { "Malformed session." } }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The tag length is 128 bits; doFinal verifies the tag and throws if the IV, the data or
        // the key do not match.
        cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP)))
        return String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), Charsets.UTF_8)
    }

    fun storeSession(session: ClientSession) {
        val encrypted = encrypt(SessionNormalizer.config.encodeToString(ClientSession.serializer(), session))
        // commit writes synchronously and returns false on failure, which check turns into an
        // IllegalStateException.
        check(prefs.edit().putString("encrypted_session", encrypted).commit()) { "Failed to save encrypted session." }
    }
}
