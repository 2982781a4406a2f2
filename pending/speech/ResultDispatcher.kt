/*
 * Adapts several callback interfaces onto one class whose constructor stores an integer kind and
 * three untyped slots: owner, first and second. Each callback casts those slots to the types it
 * needs. onAddExtra and onResult branch on kind and forward the slots plus the incoming value to a
 * static helper or a login handler. onLoginResult and unregister ignore kind and always read the
 * slots the same way. Each instance must therefore be built with the kind and slot types that
 * match the callback it will receive, because a mismatch surfaces only as a ClassCastException
 * when that callback runs.
 */
package speech

import android.content.Context
import android.view.accessibility.AccessibilityManager
import app.accessibility.AccessibilityMonitor
import app.loginstate.LoginStateUpdate
import app.ui3.AccessibilityChangeListener
import app.ui3.LoginStateStore
import app.ui3.SettingsChangeObserver
import app.ui3.Unregisterable
import cn.com.chinatelecom.account.api.ResultListener
import com.netease.nis.basesdk.Logger
import com.netease.nis.quicklogin.entity.CtPrefetchNumber
import com.netease.nis.quicklogin.listener.QuickLoginListener
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.sigmob.sdk.base.common.ad
import com.sigmob.sdk.base.models.BaseAdUnit
import com.sigmob.sdk.base.models.ClickCommon
import feature.mine.ui.AuthTokens
import feature.mine.ui.LoginCancelledState
import feature.mine.ui.LoginFailedState
import feature.mine.ui.LoginUiState
import feature.mine.ui.LoginUnavailableState
import login.LoginErrorTask
import login.MobileLoginHandler
import login.TelecomLoginHandler
import login.util.LoginPrefs
import login.util.LoginUtils
import org.json.JSONObject
import quicklogin.ui.LoginCancelled
import quicklogin.ui.LoginFailed
import quicklogin.ui.LoginResult
import quicklogin.ui.LoginSuccess
import quicklogin.ui.LoginUnavailable

// Shared callback object; [kind] selects which call the callbacks forward to.
class ResultDispatcher(
    val kind: Int,
    val owner: Any?,
    val first: Any?,
    val second: Any?,
) : ad.a_2, Unregisterable, ResultListener, com.unicom.online.account.shield.ResultListener {

    /**
     * Maps a login result onto a UI state and posts it to the store held in owner, tagged with the
     * request id taken from first. The issuedAt value from second is attached only to successful
     * tokens; the cancelled, unavailable and failed outcomes map to fixed state objects.
     */
    fun onLoginResult(result: LoginResult) {
        val requestId = first as Long
        val issuedAt = second as Long
        val state: LoginUiState = when (result) {
            is LoginSuccess -> {
                val credentials = result.credentials
                AuthTokens(credentials.accessToken, credentials.refreshToken, issuedAt)
            }
            LoginCancelled -> LoginCancelledState
            LoginUnavailable -> LoginUnavailableState
            is LoginFailed -> LoginFailedState
        }
        val store = owner as LoginStateStore
        // The store is both the post target and a field of the update, so each posted update
        // carries a reference back to the store that received it.
        store.post(LoginStateUpdate(store, requestId, state))
    }

    /**
     * Forwards extra together with the three slots to one of five static helpers. Kinds 1 to 4
     * each pick a specific helper, and every other kind, including 0, falls through to the last
     * one. The slot types differ per branch: kind 3 expects owner to be a String, while kind 1
     * expects it to be an instance of the helper's own class.
     */
    override fun onAddExtra(extra: Any?) {
        when (kind) {
            1 -> {
                com.sigmob.sdk.base.m.a(
                    owner as com.sigmob.sdk.base.m,
                    first as String?,
                    second as com.sigmob.sdk.base.common.z_2?,
                    extra,
                )
            }
            2 -> {
                com.sigmob.sdk.manager.b.c(
                    owner as com.sigmob.sdk.manager.b,
                    first as List<Nothing>?,
                    second as BaseAdUnit?,
                    extra,
                )
            }
            3 -> {
                com.sigmob.sdk.manager.e_2.b(
                    owner as String?,
                    first as BaseAdUnit?,
                    second as String?,
                    extra,
                )
            }
            4 -> {
                com.sigmob.sdk.mraid2.s.q(
                    owner as BaseAdUnit?,
                    first as ClickCommon?,
                    second as JSONObject?,
                    extra,
                )
            }
            else -> {
                com.sigmob.sdk.nativead.b.a(
                    owner as com.sigmob.sdk.nativead.b,
                    first as String?,
                    second as String?,
                    extra,
                )
            }
        }
    }

    /**
     * Handles a raw JSON string returned by a number-prefetch or token request. Kind 8 parses the
     * string and caches the result on a TelecomLoginHandler itself. Kind 9 hands prefetch results
     * to a MobileLoginHandler, and every other kind treats the string as a token result for a
     * MobileLoginHandler.
     */
    override fun onResult(jsonResult: String?) {
        when (kind) {
            8 -> {
                val handler = owner as TelecomLoginHandler
                Logger.d("prefetchMobileNumber [callback]$jsonResult")
                // Logs the current time minus the value of that shared static field, in
                // milliseconds.
                Logger.d(
                    "prefetchMobileNumber [time]" +
                        (System.currentTimeMillis() - com.netease.nis.quicklogin.g.a.t) + "ms",
                )
                // A null parse result goes to the listener with code -2 and to reportError with
                // code 0. The method then returns without touching the handler's number, gwAuth or
                // accessCode fields.
                val ctPrefetchNumber =
                    LoginUtils.fromJson(jsonResult, CtPrefetchNumber::class.java) as CtPrefetchNumber?
                val operatorType = first as String?
                val listener: QuickLoginListener? = second as QuickLoginPreMobileListener?
                if (ctPrefetchNumber == null) {
                    val error = "电信 prefetchMobileNumber [error]$jsonResult"
                    Logger.e(error)
                    if (listener != null) {
                        // The listener call is wrapped so that an exception thrown by the listener
                        // is only logged and the error report below still runs.
                        try {
                            listener.onGetMobileNumberError(operatorType, -2, error)
                        } catch (e: Exception) {
                            Logger.e(e.message)
                        }
                    }
                    TelecomLoginHandler.reportError(
                        0,
                        "ctPrefetchMobileNumber",
                        "电信 prefetchMobileNumber [error]",
                        handler.traceId,
                        jsonResult,
                    )
                    return
                }
                // Result 0 is the only success value. The number, gwAuth and accessCode are copied
                // to the handler and written to prefs together with their expiry before the
                // listener is told of success.
                if (ctPrefetchNumber.result == 0) {
                    handler.number = ctPrefetchNumber.data.number
                    handler.gwAuth = ctPrefetchNumber.data.gwAuth
                    handler.accessCode = ctPrefetchNumber.data.accessCode
                    // Expiry time of the cached values, ten minutes from now.
                    LoginPrefs.putLong(
                        handler.context,
                        "timeend",
                        System.currentTimeMillis() + 600 * 1000.toLong(),
                    )
                    LoginPrefs.putString(handler.context, "ctccNumber", handler.number)
                    LoginPrefs.putString(handler.context, "ctccAccessCode", handler.accessCode)
                    LoginPrefs.putString(handler.context, "ctccGwAuth", handler.gwAuth)
                    if (listener != null) {
                        listener.onGetMobileNumberSuccess(operatorType, handler.number)
                    }
                } else {
                    // Any nonzero result builds a message from code, msg and reqId, for example "
                    // code:-1 msg:x reqId:y". The message is stored on the handler, and the raw
                    // result is passed on as the listener's error code.
                    handler.errorMessage = (
                        " code:" + ctPrefetchNumber.result +
                            " msg:" + ctPrefetchNumber.msg +
                            " reqId:" + ctPrefetchNumber.reqId
                        )
                    Logger.d("电信 prefetchMobileNumber [error]" + handler.errorMessage)
                    if (listener != null) {
                        try {
                            listener.onGetMobileNumberError(
                                operatorType,
                                ctPrefetchNumber.result,
                                "电信 prefetchMobileNumber [error]" + handler.errorMessage,
                            )
                        } catch (e: Exception) {
                            Logger.e(e.message)
                        }
                    }
                    // The report message adds the app package name and the signature MD5 to the
                    // handler's error message; the listener's message does not include these.
                    TelecomLoginHandler.reportError(
                        ctPrefetchNumber.result,
                        "ctPrefetchMobileNumber",
                        "电信 prefetchMobileNumber [error]" +
                            handler.errorMessage + " package:" +
                            handler.context.packageName + " signMd5:" +
                            LoginUtils.signatureMd5(handler.context),
                        handler.traceId,
                        jsonResult,
                    )
                }
            }
            9 -> {
                val operatorType = first as String?
                val listener = second as QuickLoginPreMobileListener?
                val handler = owner as MobileLoginHandler
                Logger.d(
                    "prefetchMobileNumber [time]" +
                        (System.currentTimeMillis() - com.netease.nis.quicklogin.g.a.t) + "ms",
                )
                // Parsing happens inside the handler. If it throws, the error is logged and a
                // LoginErrorTask carrying the exception and the raw JSON is posted to the
                // handler's mainHandler, with 0 as its last argument.
                try {
                    handler.handlePrefetchResult(jsonResult, operatorType, listener)
                } catch (e: Exception) {
                    Logger.e(e.message)
                    handler.mainHandler.post(LoginErrorTask(handler, listener, operatorType, e, jsonResult, 0))
                }
            }
            else -> {
                val operatorType = first as String?
                val listener = second as QuickLoginTokenListener?
                val handler = owner as MobileLoginHandler
                Logger.d(
                    "getToken [time]" +
                        (System.currentTimeMillis() - com.netease.nis.quicklogin.g.a.t) + "ms",
                )
                try {
                    handler.handleTokenResult(jsonResult, operatorType, listener)
                } catch (e: Exception) {
                    Logger.e(e.message)
                    // Uses the same recovery as the kind 9 branch, except that the last argument
                    // is 1 instead of 0.
                    handler.mainHandler.post(LoginErrorTask(handler, listener, operatorType, e, jsonResult, 1))
                }
            }
        }
    }

    /**
     * Removes the accessibility state listener from first and unregisters the content observer
     * from second. The finally block makes sure the observer is unregistered even if removing the
     * accessibility listener throws.
     */
    override fun unregister() {
        val account = owner as AccessibilityMonitor
        val listener = first as AccessibilityChangeListener
        val observer = second as SettingsChangeObserver
        try {
            (account.accessibilityManager as AccessibilityManager).removeAccessibilityStateChangeListener(listener)
        } finally {
            (account.context as Context).contentResolver.unregisterContentObserver(observer)
        }
    }
}
