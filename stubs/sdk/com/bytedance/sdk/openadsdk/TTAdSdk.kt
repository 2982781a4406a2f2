// Stand-in for the Pangle/GroMore ad SDK (com.bytedance.sdk.openadsdk), which can't be had: only the
// surface the app calls. Its ads are plain placeholders (PlaceholderAdView) that report load, show,
// click, close and reward as the SDK would; the app's own rules decide what happens.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.os.Handler
import android.os.Looper

object TTAdSdk {
    interface Callback {
        fun success()
        fun fail(code: Int, message: String?)
    }

    @Volatile
    private var config: TTAdConfig? = null

    @Volatile
    private var ready = false

    internal val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun init(context: Context, config: TTAdConfig): Boolean {
        this.config = config
        return true
    }

    /** Starts asynchronously; fails when init was not called or the app id is blank. */
    @JvmStatic
    fun start(callback: Callback) {
        val current = config
        mainHandler.post {
            if (current == null || current.appId.isBlank()) {
                callback.fail(4000, "app_id_missing")
            } else {
                ready = true
                callback.success()
            }
        }
    }

    @JvmStatic
    fun isSdkReady(): Boolean = ready

    @JvmStatic
    fun getAdManager(): TTAdManager = TTAdManager(config)
}

/** The SDK's start configuration. */
class TTAdConfig private constructor(
    val appId: String,
    val appName: String,
    val debug: Boolean,
    val customController: TTCustomController?,
    val themeStatus: Int,
    val supportMultiProcess: Boolean,
    val mediationConfig: MediationConfig?,
    val data: Map<String, Any>,
) {
    class Builder {
        private var appId = ""
        private var appName = ""
        private var debug = false
        private var customController: TTCustomController? = null
        private var themeStatus = 0
        private var supportMultiProcess = false
        private var mediationConfig: MediationConfig? = null
        private var data: Map<String, Any> = emptyMap()

        fun appId(value: String) = apply { appId = value }
        fun appName(value: String) = apply { appName = value }
        fun debug(value: Boolean) = apply { debug = value }
        fun customController(value: TTCustomController) = apply { customController = value }
        fun themeStatus(value: Int) = apply { themeStatus = value }
        fun supportMultiProcess(value: Boolean) = apply { supportMultiProcess = value }
        fun setMediationConfig(value: MediationConfig?) = apply { mediationConfig = value }
        fun data(value: Map<String, Any>) = apply { data = value }
        fun build() = TTAdConfig(appId, appName, debug, customController, themeStatus, supportMultiProcess, mediationConfig, data)
    }
}

/** What the app allows the SDK to do with personal data. */
abstract class TTCustomController {
    open fun isCanUsePersonalRecommend(): Boolean = true
}

/** Mediation settings: the local mediation config bundled with the app. */
class MediationConfig {
    var localConfig: org.json.JSONObject? = null
}

class TTAdManager internal constructor(private val config: TTAdConfig?) {
    fun createAdNative(context: Context): TTAdNative = TTAdNative(context)
}
