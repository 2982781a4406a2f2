/*
 * Routes web page bridge calls by method name to native handlers for request context, alert and
 * confirm dialogs, toasts and WeChat webpage sharing. handle wraps dispatch and turns thrown
 * exceptions into BridgeFailure results, while coroutine cancellation still propagates. dispatch
 * checks privacy consent and bridge availability before any method runs, and buildRequestContext
 * checks both again after its suspending session refresh. Parameters come through JsBridgeConfig
 * readers, whose BridgeException becomes an INVALID_PARAMS failure carrying the exception's
 * message. reportCall is separate: it turns a finished result into a status string for the
 * injected reporter.
 */
package app.ui3

import app.bridge.BridgeErrorCode
import app.bridge.BridgeResult2 as BridgeResult
import app.bridge.BridgeSuccess
import app.bridge.Failure2 as BridgeFailure
import app.bridge.WebBridgeCall
import app.config2.BusinessApiRuntime
import app.config2.RemoteConfigHolder
import app.remote.AccountType as LoginType
import app.remote.ErrorResult as AuthFailure
import app.remote.AuthRepository
import app.remote.AuthSuccess
import app.remote.ClientSession
import app.ui2.ToastDuration
import com.valmetia.newime.core.utils.wechat.WeChatManager
import com.valmetia.newime.core.utils.wechat.WeChatShareLaunchResult
import com.valmetia.newime.core.utils.wechat.WeChatShareScene
import com.valmetia.newime.core.utils.wechat.WeChatWebpageShareRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * The casts of JsBridgeConfig's whitelist and fallback list to typed collections are unchecked, so
 * this warning is silenced for the class.
 */
@Suppress("UNCHECKED_CAST")
class NativeBridgeHandler(
    private val sessionRepository: AuthRepository,
    private val businessApiRuntime: BusinessApiRuntime,
    private val privacyAccepted: () -> Boolean,
    private val bridgeAvailable: () -> Boolean,
    private val showToast: (String, ToastDuration) -> Unit,
    private val dialogCoordinator: H5DialogQueue,
    private val prepareWeChatSdk: () -> Boolean,
    private val callReporter: (String, String, String, Long) -> Unit,
) {
    private val shareWebpage: (WeChatWebpageShareRequest) -> WeChatShareLaunchResult = WeChatManager::shareWebpage
    /**
     * dispatch does not consult this set; it matches method names directly, and any unknown name
     * gets METHOD_NOT_FOUND.
     */
    val supportedMethods: Set<String> = JsBridgeConfig.bridgeWhitelist as Set<String>

    /**
     * Catch order matters: CancellationException is rethrown first so cancelling the caller's
     * coroutine is not reported as INTERNAL_ERROR, and the generic Exception clause comes last so
     * the two specific bridge exceptions keep their own error codes.
     */
    suspend fun handle(call: WebBridgeCall): BridgeResult = try {
            dispatch(call)
        } catch (e: CancellationException) {
            throw e
        } catch (error: BridgeException) {
            BridgeFailure(BridgeErrorCode.INVALID_PARAMS, error.message ?: "参数不合法")
        } catch (error: BridgeBusyException) {
            BridgeFailure(BridgeErrorCode.BUSY, "弹窗队列已满")
        } catch (error: Exception) {
            BridgeFailure(BridgeErrorCode.INTERNAL_ERROR, "Native Bridge 调用失败")
        }

    suspend fun dispatch(call: WebBridgeCall): BridgeResult {
        if (!privacyAccepted()) {
            return BridgeFailure(BridgeErrorCode.PRIVACY_REQUIRED, "请先同意隐私协议")
        }
        if (!bridgeAvailable()) {
            return BridgeFailure(BridgeErrorCode.BRIDGE_UNAVAILABLE, "H5 Bridge 当前不可用")
        }
        return when (call.method) {
            "app.getRequestContext" -> buildRequestContext()
            "ui.alert" -> showDialog(call.params, H5DialogKind.ALERT)
            "ui.confirm" -> showDialog(call.params, H5DialogKind.CONFIRM)
            "ui.toast" -> {
                val message = JsBridgeConfig.requireString(200, call.params, "message")
                // When readString yields null the duration defaults to "short"; any other text
                // such as "medium" throws and becomes INVALID_PARAMS.
                val duration = JsBridgeConfig.readString(8, call.params, "duration") ?: "short"
                val type = when (duration) {
                    "short" -> ToastDuration.SHORT
                    "long" -> ToastDuration.LONG
                    else -> throw BridgeException("duration 仅支持 short 或 long")
                }
                showToast(message, type)
                BridgeSuccess(buildJsonObject { put("shown", JsonPrimitive(true)) })
            }

            "share.wechat" -> {
                val scene = when (JsBridgeConfig.requireString(8, call.params, "scene")) {
                    "session" -> WeChatShareScene.SESSION
                    "timeline" -> WeChatShareScene.TIMELINE
                    else -> throw BridgeException("scene 仅支持 session 或 timeline")
                }
                val url = JsBridgeConfig.requireString(10 * 1024, call.params, "url")
                // The url is checked against the trusted origin before the title and description
                // are read and before the SDK is touched.
                if (!JsBridgeConfig.trustedOrigin.isAllowed(url)) {
                    throw BridgeException("url 必须是可信 portal.example HTTPS 子域")
                }
                val request = WeChatWebpageShareRequest(
                    scene = scene,
                    title = JsBridgeConfig.requireString(512, call.params, "title"),
                    description = JsBridgeConfig.requireString(1024, call.params, "description"),
                    url = url
                )
                // The SDK is prepared only after every parameter has passed validation, so bad
                // input never reaches it.
                if (!prepareWeChatSdk()) {
                    return BridgeFailure(BridgeErrorCode.BRIDGE_UNAVAILABLE, "微信 SDK 未配置")
                }
                // Each launch result maps to exactly one response; only LAUNCHED counts as
                // success.
                when (shareWebpage(request)) {
                    WeChatShareLaunchResult.LAUNCHED ->
                        BridgeSuccess(buildJsonObject { put("launched", JsonPrimitive(true)) })
                    WeChatShareLaunchResult.NOT_CONFIGURED ->
                        BridgeFailure(BridgeErrorCode.BRIDGE_UNAVAILABLE, "微信分享尚未配置")
                    WeChatShareLaunchResult.WECHAT_NOT_INSTALLED ->
                        BridgeFailure(BridgeErrorCode.BRIDGE_UNAVAILABLE, "请先安装微信")
                    WeChatShareLaunchResult.TIMELINE_UNSUPPORTED ->
                        BridgeFailure(BridgeErrorCode.BRIDGE_UNAVAILABLE, "当前微信版本不支持分享到朋友圈")
                    WeChatShareLaunchResult.INVALID_REQUEST ->
                        BridgeFailure(BridgeErrorCode.INVALID_PARAMS, "分享参数不合法")
                    WeChatShareLaunchResult.SEND_FAILED ->
                        BridgeFailure(BridgeErrorCode.INTERNAL_ERROR, "未能打开微信")
                }
            }

            else -> BridgeFailure(BridgeErrorCode.METHOD_NOT_FOUND, "不支持的方法")
        }
    }

    /**
     * Readiness of the business API is checked before the session refresh so a call made too early
     * skips the network work.
     */
    suspend fun buildRequestContext(): BridgeResult {
        if (businessApiRuntime.state.value !is RemoteConfigHolder) {
            return BridgeFailure(BridgeErrorCode.NOT_READY, "业务接口尚未就绪")
        }
        // The refresh runs on the IO dispatcher, and the privacy and availability lambdas below
        // are read again afterwards because their answers can change while this call is suspended.
        val result = withContext(Dispatchers.IO) { sessionRepository.ensureSessionSafely() }
        if (!privacyAccepted()) {
            return BridgeFailure(BridgeErrorCode.PRIVACY_REQUIRED, "请先同意隐私协议")
        }
        if (!bridgeAvailable()) {
            return BridgeFailure(BridgeErrorCode.BRIDGE_UNAVAILABLE, "H5 Bridge 当前不可用")
        }
        return when (result) {
            is AuthSuccess -> {
                val account = result.value as ClientSession
                // A session whose login type is NONE, or whose token is blank, falls through to
                // the AUTH_FAILED result further down.
                if (account.loginType != LoginType.NONE) {
                    val token = account.token
                    if (!token.isBlank()) {
                        // The business API state is read again after the session refresh.
                        val publicState = businessApiRuntime.state.value as? RemoteConfigHolder
                            ?: return BridgeFailure(BridgeErrorCode.NOT_READY, "业务接口尚未就绪")
                        // Each key in the fallback list becomes a header, and a key missing from
                        // the remote values maps to an empty string; for keys ["a","b"] with only
                        // "a" set to "1", the headers are {"a":"1","b":""}.
                        val headers = JsonObject(
                            (JsBridgeConfig.fallbackList as List<String>).associateWith { key ->
                                JsonPrimitive(publicState.values[key] ?: "")
                            }
                        )
                        val data = buildJsonObject {
                            put("loginType", JsonPrimitive(account.loginType.name))
                            put("isAuthenticated", JsonPrimitive(account.isUser))
                            put("accessToken", JsonPrimitive(token))
                            // The token type is always sent as "Bearer", whatever the session
                            // holds.
                            put("tokenType", JsonPrimitive("Bearer"))
                            put("tokenExpireAt", JsonPrimitive(account.tokenExpireAt))
                            put("businessApiBaseUrl", JsonPrimitive(publicState.businessApiBaseUrl))
                            put("headers", headers)
                        }
                        return BridgeSuccess(data)
                    }
                }
                BridgeFailure(BridgeErrorCode.AUTH_FAILED, "当前会话不可用")
            }

            is AuthFailure -> BridgeFailure(BridgeErrorCode.AUTH_FAILED, "登录状态刷新失败")
        }
    }

    /**
     * The status is "SUCCESS" for a success and the error code's name for a failure; a negative
     * duration such as -5 is reported as 0.
     */
    fun reportCall(method: String, sourceOrigin: String, result: BridgeResult, durationMs: Long) {
        // Failures while reporting are ignored.
        runCatching {
            val status = when (result) {
                is BridgeSuccess -> "SUCCESS"
                is BridgeFailure -> result.error.code.name
            }
            callReporter(method, sourceOrigin, status, durationMs.coerceAtLeast(0L))
        }
    }

    suspend fun showDialog(params: JsonObject, type: H5DialogKind): BridgeResult {
        // Title, confirm and cancel texts fall back to their defaults when absent or blank, but a
        // missing message makes requireString fail the call.
        val spec = H5DialogSpec(
            kind = type,
            title = JsBridgeConfig.readString(50, params, "title")?.takeUnless { it.isBlank() } ?: "提示",
            message = JsBridgeConfig.requireString(2000, params, "message"),
            confirmText = JsBridgeConfig.readString(12, params, "confirmText")?.takeUnless { it.isBlank() } ?: "确定",
            cancelText = JsBridgeConfig.readString(12, params, "cancelText")?.takeUnless { it.isBlank() } ?: "取消"
        )
        // Suspends until the dialog queue yields the user's action.
        val action = dialogCoordinator.show(spec)
        return when (action) {
            H5DialogAction.PAGE_CLOSED -> BridgeFailure(BridgeErrorCode.PAGE_CLOSED, "页面已关闭")
            else -> BridgeSuccess(
                buildJsonObject {
                    // The action name is lowercased, so CONFIRM is returned as "confirm".
                    put("action", JsonPrimitive(action.name.lowercase()))
                    // The confirmed flag is added only for confirm dialogs; alert results carry
                    // just the action.
                    if (type == H5DialogKind.CONFIRM) {
                        put("confirmed", JsonPrimitive(action == H5DialogAction.CONFIRM))
                    }
                }
            )
        }
    }
}
