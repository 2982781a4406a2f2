/*
 * SdkManager is a multi-role holder whose untyped fields `holder` and `store` mean different
 * things depending on which constructor ran, so each method must be paired with the matching
 * construction. The `(hashed, data)` constructor builds mode 3, a string set that `contains`
 * queries and `toString` serializes back. In hashed form the set keeps 32-bit MD5 prefixes packed
 * as Base64; otherwise it keeps raw strings joined by "Ă". `request` reads `holder` as an
 * HttpDispatcher and `store` as a Context, then queues a RequestTask. `init` stores an
 * AdNetworkConfig in `holder`, which `applyRecommendSettings` later reads back, and starts the
 * Kuaishou SDK setup on its own thread. The companion reads and writes a JSON feature cache at
 * NordeVex-KMM/FeatureCache.txt under AppStorage.filesDir.
 */
package app.sdk

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import com.kwad.sdk.api.KsAdSDK
import nordevex.runtime.NordeVexClient
import app.deviceid.FeatureRequestContext
import app.deviceid.RequestOptions
import app.util3.AppUtils2
import app.storage.AppStorage
import app.adconfig.AdNetworkConfig
import app.startup.InitCallback
import app.http.HttpDispatcher
import app.http.RequestCallback
import app.http.RequestParams
import app.http.RequestTask
import app.response.MainThreadResponseHandler
import app.response.ResponseCallback
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.regex.Pattern

class SdkManager {
    /**
     * Untyped slot whose content depends on the path taken: the NordeVexClient, the dispatcher
     * `request` casts to, the MD5 MessageDigest for hashing, the AdNetworkConfig set by `init`, or
     * a Result.failure from `setError`.
     */
    var holder: Any? = null
    /**
     * Holds the mode 4 LinkedHashMap, a SdkManagerBinding, a FeatureRequestContext, or the mode 3
     * HashSet; `request` reinterprets it as a Context.
     */
    var store: Any? = null
    val mode: Int
    /**
     * In mode 3 this chooses Int MD5 prefixes over raw strings. After `init` it records the q_x_c
     * flag, and `setError` only stores errors while it is false.
     */
    var hashed: Boolean = false

    constructor(mode: Int) {
        this.mode = mode
        // Mode 4 gets an insertion-ordered map; every other mode gets a binding that wraps this
        // instance.
        when (mode) {
            4 -> store = LinkedHashMap<Any?, Any?>()
            else -> store = SdkManagerBinding(this)
        }
    }

    /**
     * Leaves `holder` and `store` null and `hashed` false; the Boolean only selects this overload.
     */
    constructor(mode: Int, marker: Boolean) {
        this.mode = mode
    }

    constructor(client: NordeVexClient?, accounts: FeatureRequestContext?, enabled: Boolean) {
        this.mode = 1
        this.holder = client
        this.store = accounts
        this.hashed = enabled
    }

    fun request(url: String?, callback: ResponseCallback?, e: RequestOptions?) {
        // Returns without ever invoking the callback when `store` is null or no network is
        // reported for it.
        if (this.store == null || !AppUtils2.isNetworkAvailable(
                this.store as Context?
            )
        ) {
            return
        }
        val dispatcher = this.holder as HttpDispatcher?
        val context = this.store as Context?
        val params = RequestParams()
        params.callback = RequestCallback()
        params.requestType = 2
        HashMap<String, String?>(1)
        // Every request from here targets port 443 with request type 2 and an empty body.
        params.port = 443
        params.url = url
        params.callback = callback
        params.body = null
        // `e` must be non-null; its callbackOnMainThread flag and the main looper decide where the
        // handler delivers results or errors.
        val handler = MainThreadResponseHandler(this, Looper.getMainLooper(), e!!.callbackOnMainThread, e, url, callback)
        dispatcher!!
        try {
            if (context == null) {
                throw IllegalArgumentException("Invalid context argument")
            }
            if (TextUtils.isEmpty(params.url)) {
                throw IllegalArgumentException("paramDTO can't be null or paramDTO.url can't be empty")
            }
            // Ids come from one shared atomic counter, so they are unique across all instances in
            // the process. The task runs on the shared executor, not on the calling thread.
            val requestId = HttpDispatcher.requestCounter.incrementAndGet()
            val task = RequestTask()
            task.requestId = requestId
            task.taskType = 1
            task.context = context
            task.params = params
            task.handler = handler
            HttpDispatcher.executor.execute(task)
        } catch (ex: Exception) {
            ex.message
            ex.message
            handler.onError(ex)
        }
    }

    /**
     * Hashed mode looks up the element's 32-bit MD5 prefix; otherwise it compares the raw string.
     */
    operator fun contains(element: String?): Boolean {
        val values = this.store as HashSet<Any?>

        if (this.hashed) {
            val digest = this.holder as MessageDigest?
            // hashed entries are the first four bytes of the MD5 digest, big-endian
            val value: Int? = try {
                // `update` and `digest` share the single MessageDigest in `holder`, so calls must
                // not overlap. `digest()` resets it for the next call. If MD5 was unavailable,
                // `holder` is null, the NPE is caught, and the lookup of null returns false.
                digest!!.update(element!!.toByteArray(Charset.defaultCharset()))
                val digestBytes = digest.digest()
                ((digestBytes[0].toInt() and 0xFF) shl 24) +
                        ((digestBytes[1].toInt() and 0xFF) shl 16) +
                        ((digestBytes[2].toInt() and 0xFF) shl 8) +
                        (digestBytes[3].toInt() and 0xFF)
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
            return values.contains(value)
        } else return values.contains(element)
    }

    /**
     * Only mode 3 has a custom form; every other mode falls back to Object.toString.
     */
    override fun toString(): String {
        when (this.mode) {
            3 -> {
                val values = this.store as HashSet<Any?>
                if (this.hashed) {
                    // Each Int takes four bytes, so three entries give 12 bytes. Byte order
                    // follows HashSet iteration, so the output order is not stable, but parsing it
                    // rebuilds the same set.
                    val length = values.size * 4
                    val data = ByteArray(length)
                    var pos = 0
                    for (element in values as HashSet<Int?>) {
                        // -0x1000000 is 0xFF000000 as an Int. The arithmetic `shr` sign-extends,
                        // but `toByte` keeps only the low 8 bits, so 0x80000001 still yields 80 00
                        // 00 01.
                        data[pos] = ((element!! and -0x1000000) shr 24).toByte()
                        data[pos + 1] = ((element and 0xFF0000) shr 16).toByte()
                        data[pos + 2] = ((element and 0xFF00) shr 8).toByte()
                        data[pos + 3] = (element and 0xFF).toByte()
                        pos += 4
                    }
                    // Flag 0 is Base64.DEFAULT, which may insert line breaks; the DEFAULT decode
                    // in the constructor accepts them.
                    return String(Base64.encode(data, 0))
                } else {
                    // Elements are joined with the "Ă" separator, so a string that itself contains
                    // "Ă" comes back as two entries after reparsing.
                    val builder = StringBuilder()
                    for (o in values) {
                        if (builder.length > 0) {
                            builder.append("Ă")
                        }
                        builder.append(o!!.toString())
                    }
                    return builder.toString()
                }
            }
        }
        return super.toString()
    }

    /**
     * Parsing constructor for mode 3. A null `data` yields an empty set, and the digest is created
     * even when `hashed` is false.
     */
    constructor(hashed: Boolean, data: String?) {
        mode = 3
        store = HashSet<Any?>()
        this.hashed = hashed
        try {
            this.holder = MessageDigest.getInstance("MD5")
        } catch (ex: NoSuchAlgorithmException) {
            ex.printStackTrace()
        }

        if (data != null) {
            if (hashed) {
                try {
                    val bytes = Base64.decode(data.toByteArray(Charset.defaultCharset()), Base64.DEFAULT)
                    var i = 0

                    // Only whole 4-byte groups are read, so 10 decoded bytes give 2 Ints and the
                    // last 2 bytes are ignored.
                    while (i < bytes.size / 4) {
                        val offset = i * 4
                        val v = ((bytes[offset].toInt() and 0xFF) shl 24) +
                                ((bytes[offset + 1].toInt() and 0xFF) shl 16) +
                                ((bytes[offset + 2].toInt() and 0xFF) shl 8) +
                                (bytes[offset + 3].toInt() and 0xFF)
                        (store as HashSet<Any?>).add(v)
                        ++i
                    }
                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                }
            } else {
                // Pattern.split drops trailing empty strings, but an empty `data` still yields one
                // empty-string element.
                for (s in Pattern.compile("Ă").split(data)) {
                    (store as HashSet<Any?>).add(s)
                }
            }
        }
    }

    fun init(
        ctx: Context?,
        callback: InitCallback?,
        client: AdNetworkConfig?
    ) {
        var enabled = false
        this.holder = client
        // A null client skips the flag lookup, leaving `hashed` false.
        if (client != null) {
            try {
                val params = client.params
                val settings = if (params != null) {
                    // The settings map is the params entry at key 8425, and only when it is a map;
                    // null params fall through to an empty map.
                    AppUtils2.getIfInstance(
                        params[8425],
                        MutableMap::class.java,
                        null
                    ) as Map<String?, Any?>?
                } else {
                    HashMap<String?, Any?>()
                }
                // Either key counts only when it holds exactly the Int 1, because `as? Int` turns
                // a Long or a String into null.
                if (settings != null && (((settings["q_x_c"] as? Int) == 1) ||
                            ((settings["wf_q_x_c"] as? Int) == 1))
                ) {
                    enabled = true
                }
            } catch (ignored: Throwable) {
            }
        }
        this.hashed = enabled
        // A non-null client is required from here on: outside the try, a null client throws to the
        // caller.
        val appId: String? = if (client!!.hasParams()) AppUtils2.getIfInstance(
            client.params[3],
            String::class.java,
            null
        ) as String? else null
        // Without params, `appKey` becomes "" but `appId` is null, so the check below reports
        // failure.
        val appKey: String? = if (client.hasParams()) AppUtils2.getIfInstance(
            client.params[8],
            String::class.java,
            null
        ) as String? else ""

        try {
            if (ctx == null || appId == null) {
                // `callback` must be non-null on every failure path, or the `!!` throws.
                callback!!.onFailure("context or appId is empty")
                return
            }
            // `init` returns right away; KsInitTask runs on a named thread and receives this
            // manager and the callback to report its outcome.
            val t = Thread(KsInitTask(this, ctx, appId, appKey, callback, client))
            t.name = "ks-init-thread"
            t.start()
        } catch (t: Throwable) {
            t.printStackTrace()
            callback!!.onFailure("ks init fail")
        }
    }

    /**
     * Relies on `init` having stored an AdNetworkConfig in `holder`. A different or null value
     * throws inside the try and is only printed.
     */
    fun applyRecommendSettings() {
        try {
            val config = this.holder as AdNetworkConfig?
            KsAdSDK.setPersonalRecommend(!config!!.isPersonalRecommendDisabled())
            KsAdSDK.setProgrammaticRecommend(config.isProgrammaticRecommendEnabled())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Synchronized so concurrent reports cannot interleave with each other. While `hashed` is
     * false, each new error replaces whatever `holder` held before.
     */
    @Synchronized
    fun setError(error: Throwable) {
        if (!this.hashed) {
            this.holder = Result.failure<Any?>(error)
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun loadFeatureCache(): C1.a_2? {
            val file: File?
            val text: String?
            val data: G1.c_2?
            val jsonBuilder: Json = Json { ignoreUnknownKeys = true }
            val serializer = G1.c_2.serializer()

            if (AppStorage.filesDir == null) {
                file = null
            } else {
                val file0: File = File(AppStorage.filesDir, "NordeVex-KMM")
                file0.mkdirs()
                // Resolves to NordeVex-KMM/FeatureCache.txt under filesDir; saveFeatureCache
                // builds the same path, so the two must stay in step.
                file = File(
                    file0,
                    if ("FeatureCache".endsWith(".txt", true)) "FeatureCache".removeSuffix(".txt") + ".txt"
                    else "FeatureCache" + ".txt"
                )
            }
            text = if (file != null && file.exists()) {
                val input = FileInputStream(file)
                val reader = BufferedReader(InputStreamReader(input, Charsets.UTF_8), 8192)
                // `use` closes the reader, which also closes the FileInputStream.
                reader.use { it.readText() }
            } else {
                null
            }

            // ignoreUnknownKeys lets the file contain fields the serializer does not declare.
            val element = if (text == null) null else jsonBuilder.decodeFromString(
                JsonElement.serializer(),
                text
            )

            data = if (element == null) null else jsonBuilder.decodeFromJsonElement(
                serializer,
                element
            )

            return if (data != null) K2.D_2.k(data) else null
        }

        /**
         * Rebuilds the feature snapshot with every nested raw value converted by
         * AppUtils2.toJsonElement, then overwrites the cache file that loadFeatureCache reads.
         */
        @JvmStatic
        fun saveFeatureCache(features: C1.a_2) {
            val jsonBuilder: Json = Json { ignoreUnknownKeys = true }
            val featureMap = features.a

            // Keys are kept as they are and only values are rebuilt; a null map passes through as
            // null.
            val file0 = featureMap?.mapValues { entry ->
                val naFeatureMap = entry.value

                val defaultValue1 = naFeatureMap.a
                val defaultValue = if (defaultValue1 != null) AppUtils2.toJsonElement(defaultValue1) else null
                val forceRules = naFeatureMap.b
                val forceList2 = forceRules?.map { obj1 ->
                    val defaultValue2 = obj1.e
                    // A missing default value maps to H1.n rather than to null.
                    val ver = if (defaultValue2 == null) H1.n else H1.o_2(AppUtils2.toJsonElement(defaultValue2))

                    val filters = obj1.f
                    val list = filters?.map { AppUtils2.toJsonElement(it) }
                    val stringTest = obj1.w
                    val list1 = stringTest?.map { obj0 ->
                        val modifiedData = obj0.b

                        val modifiedData1 = modifiedData.c
                        val element = AppUtils2.toJsonElement(modifiedData1)

                        val mergedObject = G1.i_2(
                            modifiedData.a, modifiedData.b_3, element,
                            modifiedData.d, modifiedData.e, modifiedData.f,
                            modifiedData.g, modifiedData.h, modifiedData.i,
                            modifiedData.j, modifiedData.k, modifiedData.l
                        )

                        val modifiedDataDeserialized = obj0.a
                        val filtersDeserialized = modifiedDataDeserialized.b_3
                        // Unlike `filters` above, `b_3` is mapped without a null check, so it must
                        // be non-null.
                        val messageList = filtersDeserialized.map { obj00 -> AppUtils2.toJsonElement(obj00) }

                        val results = G1.f(
                            modifiedDataDeserialized.a, messageList,
                            modifiedDataDeserialized.c, modifiedDataDeserialized.d,
                            modifiedDataDeserialized.e, modifiedDataDeserialized.f,
                            modifiedDataDeserialized.g, modifiedDataDeserialized.h,
                            modifiedDataDeserialized.i, modifiedDataDeserialized.j,
                            modifiedDataDeserialized.k, modifiedDataDeserialized.l,
                            modifiedDataDeserialized.m, modifiedDataDeserialized.n,
                            modifiedDataDeserialized.o, modifiedDataDeserialized.p,
                            modifiedDataDeserialized.q, modifiedDataDeserialized.r,
                            modifiedDataDeserialized.s, modifiedDataDeserialized.t,
                            modifiedDataDeserialized.u
                        )

                        val pair = G1.r()
                        pair.a = results
                        pair.b = mergedObject
                        pair
                    }?.toMutableList()

                    G1.o_2(
                        obj1.a, obj1.b, obj1.c, obj1.d, ver, list,
                        obj1.g, obj1.h, obj1.i, obj1.j, obj1.k, obj1.l, obj1.m,
                        obj1.n, obj1.o, obj1.p, obj1.q, obj1.r, obj1.s, obj1.t,
                        obj1.u, obj1.v, list1
                    )
                }

                G1.l(defaultValue, forceList2)
            }

            val result = G1.c_2(
                file0, features.b_3, features.c,
                features.d
            )

            // Encoding uses the default Json instance; the custom builder's ignoreUnknownKeys
            // affects only decoding.
            val element = Json.encodeToJsonElement(
                G1.c_2.serializer(),
                result
            )

            val file = if (AppStorage.filesDir == null) {
                null
            } else {
                val dir = File(AppStorage.filesDir, "NordeVex-KMM")
                dir.mkdirs()
                File(
                    dir,
                    if ("FeatureCache".endsWith(".txt", true)) "FeatureCache".removeSuffix(".txt") + ".txt"
                    else "FeatureCache" + ".txt"
                )
            }

            // When filesDir is unset, nothing is written and no error is raised.
            if (file != null) {
                if (file.exists()) {
                    file.delete()
                }
                // The existing file is deleted and recreated first, so opening in append mode
                // writes into an empty file and replaces the old cache as a whole.
                file.createNewFile()
                val encodedString =
                    jsonBuilder.encodeToString(JsonElement.serializer(), element)
                val stream = FileOutputStream(file, true)
                stream.use { fos ->
                    fos.write(encodedString.toByteArray(Charsets.UTF_8))
                }
            }
        }
    }
}
