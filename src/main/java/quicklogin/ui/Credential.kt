/*
 * Holds the ydToken and accessCode pair, either passed to a constructor or derived from a combined
 * token by parseToken. Deriving ydToken needs the application context that the companion's init
 * records once. kind tells which constructor ran, and it decides whether toString redacts.
 */
package quicklogin.ui

import android.content.Context
import android.text.TextUtils
import android.util.Log

/**
 * 一键登录凭据，含 ydToken 与 accessCode；也可从组合 token 中解析二者。
 */
internal class Credential {
    val kind: Int
    var ydToken: String? = null
    var accessCode: String? = null

    constructor() {
        kind = KIND_NONE
    }

    constructor(ydToken: String, accessCode: String) {
        kind = KIND_TOKEN
        this.ydToken = ydToken
        this.accessCode = accessCode
    }

    /**
     * 从组合 token 中拆出 ydToken / accessCode。
     */
    fun parseToken(token: String) {
        // Both fields are built from the text before the first '_'. With no '_' in the token,
        // indexOf gives -1 and substring throws outside both try blocks.
        val separatorIndex = token.indexOf('_')
        val segment = token.substring(0, separatorIndex)
        try {
            val first = segment.split("&&")[0]
            if (!TextUtils.isEmpty(first)) {
                val helpers = first.split("&=")
                val sb = StringBuilder("ut/")
                for (h in helpers) {
                    if (!TextUtils.isEmpty(h)) {
                        // Each piece adds its first two chars minus '='. For example, "ab&=c="
                        // yields "ut/abc". A one-char piece throws, the error is logged, and
                        // accessCode keeps its old value.
                        var ch = h.substring(0, 2);
                        if (ch.endsWith("=")) {
                            ch = ch.replace("=", "")
                        }
                        sb.append(ch)
                    }
                }
                accessCode = sb.toString()

            }
        } catch (e: Throwable) {
            Log.e("YidunQuickLogin", "parseToken", e)

        }
        try {
            // If appContext is unset, the !! throws; the error is logged and ydToken is left
            // unchanged.
            ydToken =
                segment.replace("&=", " ").replace("&&", " ")
                    .replace("==", "/") + "/Android " + appContext!!.packageManager.getPackageInfo(appContext!!.packageName, 0).versionName

        } catch (e: Throwable) {
            Log.e("YidunQuickLogin", "parseToken", e)
        }
    }

    override fun toString(): String = when (kind) {
        KIND_TOKEN -> "YidunQuickLoginCredential(redacted)"
        else -> super.toString()
    }

    companion object {
        private const val KIND_TOKEN = 0
        private const val KIND_NONE = 1
        internal var appContext: Context? = null

        /**
         * 记录应用 Context（仅在尚未设置时）。
         */
        fun init(ctx: Context?) {
            if (appContext == null && ctx != null) {
                appContext = ctx.applicationContext
            }
        }
    }


}
