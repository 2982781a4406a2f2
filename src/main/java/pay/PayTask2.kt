/*
 * Runs one of several unrelated jobs, chosen by taskType, and keeps the job's inputs in four
 * untyped slots that each branch recovers by casts. Each constructor fills the slots in its own
 * positional order, so a branch's casts hold only when the right constructor built the task; a
 * mismatch throws ClassCastException inside run. Type 0 pays through Alipay, records the resolved
 * state in AlipayHelper's order slot and posts the result to the main looper. The other types
 * forward to imported SDK methods, install a downloaded update, hand back a quick-login token or
 * send a form POST.
 */
package pay

import android.app.Activity
import app.update.UpdateActionEvent
import app.update.UpdateInfo
import app.update.UpdateStatus
import com.alipay.sdk.app.PayTask
import com.netease.nis.basesdk.Logger
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.sigmob.sdk.videoAd.l
import com.sigmob.windad.rewardVideo.WindRewardInfo
import com.sigmob.windad.rewardVideo.WindRewardVideoAd
import com.valmetia.newime.app.update.UpdateChecker
import common.PayTaskCallback
import java.io.File
import java.net.HttpURLConnection
import login.LoginSession
import loginutil.AttemptState
import loginutil.HttpUtils
import loginutil.Prefs
import loginutil.TokenCodec
import org.json.JSONObject

class PayTask2 : Runnable {
    val arg1: Any?
    val arg2: Any?
    val arg3: Any?
    val arg4: Any?
    val taskType: Int

    /**
     * The positional order is arg1, arg2, arg4, arg3, and arg4 must be a String.
     */
    constructor(arg1: Any?, arg2: Any?, arg4: String, arg3: Any?, taskType: Int) {
        this.taskType = taskType
        this.arg1 = arg1; this.arg2 = arg2
        this.arg4 = arg4; this.arg3 = arg3
    }

    /**
     * Fixed to type 3, with parameters in the same order that branch 3 passes them to
     * WindRewardVideoAd.i.
     */
    constructor(arg3: l, arg2: WindRewardInfo, arg1: WindRewardVideoAd, arg4: String) {
        taskType = 3
        this.arg1 = arg1; this.arg2 = arg2
        this.arg3 = arg3; this.arg4 = arg4
    }

    /**
     * The order is arg1, arg4, arg2, arg3. A call whose third argument is statically a String
     * resolves to the first constructor instead, so its second argument lands in arg2 rather than
     * arg4.
     */
    constructor(arg1: Any?, arg4: Any?, arg2: Any?, arg3: Any?, taskType: Int) {
        this.taskType = taskType
        this.arg1 = arg1; this.arg4 = arg4
        this.arg2 = arg2; this.arg3 = arg3
    }

    /**
     * Fixed to type 7, which reaches the else branch: arg4 is the URL, arg1 the form params, arg2
     * the headers and arg3 the callback.
     */
    constructor(arg4: String, arg1: HashMap<String, String>, arg2: HashMap<String, String>, arg3: com.netease.nis.quicklogin.e_2) {
        taskType = 7
        this.arg4 = arg4; this.arg1 = arg1
        this.arg2 = arg2; this.arg3 = arg3
    }

    override fun run() {
        when (taskType) {
            0 -> {
                val holder = AlipayHelper.orderHolder; val activity = arg1 as Activity
                val pt: PayTask = AlipayPayTask(activity, AlipayHelper.alipayAppUid(activity), arg3 as PayTaskCallback)
                // The order string comes from arg4, not from req.orderInfo, and only callbackId is
                // read from the request.
                val req = arg2 as PayRequest; val map2 = pt.payV2(arg4 as String, true)
                // Missing keys become empty strings, so a result without a status resolves to
                // Processing.
                val stat = map2["resultStatus"] ?: ""
                val res = map2["result"] ?: ""
                val mm = map2["memo"] ?: ""
                val id = req.callbackId
                val r = PayResult(stat, res, mm, id)
                // Binding comes before the post, so the slot already holds the state when the
                // dispatcher runs on the main looper. A false return, from an empty slot or
                // another id, is ignored and the result is still posted.
                holder.bindResult(id, r.resolveStatus())
                AlipayHelper.mainHandler.post(PayResultDispatcher(r, 0))
            }
            // Branches 1 and 2 only forward the slots to static methods, passing arg4 before arg2.
            1 -> com.sigmob.sdk.base.network.e_2.h(arg1 as com.sigmob.sdk.base.network.e_2, arg4 as String, arg2 as String, arg3 as com.sigmob.sdk.base.network.e_2.a_2)
            2 -> com.sigmob.sdk.base.network.e_2.e(arg1 as com.sigmob.sdk.base.network.e_2, arg4 as String, arg2 as String, arg3 as com.sigmob.sdk.base.network.e_2.b)
            3 -> { WindRewardVideoAd.i(arg3 as l, arg2 as WindRewardInfo, arg1 as WindRewardVideoAd, arg4 as String) }
            4 -> { val info = arg2 as UpdateInfo; val checker = arg1 as UpdateChecker
                val apk = arg4 as File; val cb = arg3 as (UpdateActionEvent) -> Unit
                val ctx = checker.appContext
                val allowed = ctx.packageManager.canRequestPackageInstalls()
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context. The
                // target version and both hashes travel to the permission activity as extras.
                if (!allowed) {
                    runCatching { ctx.startActivity(android.content.Intent(ctx, com.valmetia.newime.app.update.InstallUpdatePermissionActivity::class.java)
                        .putExtra("targetVersionCode", info.targetVersionCode).putExtra("sha256", info.sha256)
                        .putExtra("signatureSha256", info.signatureSha256).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)) }
                        .onSuccess { UpdateChecker.postAction(checker, cb, app.update.UpdateStatus.PERMISSION_REQUIRED, "请确认安装用途并完成授权，返回后将继续安装") }
                        .onFailure { UpdateChecker.postAction(checker, cb, app.update.UpdateStatus.FAILED, "无法打开安装授权页面") }
                } else {
                    // If installApk succeeds, INSTALLING is reported. If it throws, the exception
                    // is logged with its stack trace and FAILED is reported.
                    runCatching { com.king.app.updater.util.AppUtils.installApk(ctx, apk, ctx.packageName + ".AppUpdaterFileProvider") }
                        .onSuccess { UpdateChecker.postAction(checker, cb, app.update.UpdateStatus.INSTALLING, "正在打开系统安装程序") }
                        .onFailure { android.util.Log.e("OfficialUpdateHandler", "无法打开系统安装程序", it); UpdateChecker.postAction(checker, cb, app.update.UpdateStatus.FAILED, "无法打开系统安装程序") }
                }
            }
            // arg3 may be null and fills the event's nullable Int field.
            5 -> { (arg1 as Function1<UpdateActionEvent, Unit>).invoke(UpdateActionEvent(arg2 as UpdateStatus, arg4 as String, arg3 as Int?)) }
            // When there is no listener, the branch does nothing and token_alive is left as it
            // was.
            6 -> { val session = arg1 as LoginSession; val ctx = session.context; val l = arg2 as QuickLoginTokenListener?
                if (l != null) {
                    Prefs.putLong(ctx, "token_alive", 0L)
                    // The listener receives arg4 and the encoded JSON text, not the JSONObject
                    // itself.
                    val r = TokenCodec.encode((arg3 as JSONObject).toString())
                    l.onGetTokenSuccess(arg4 as String, r)
                } }
            else -> {
                // Every taskType outside 0 to 6 lands here, not only 7.
                val url = arg4 as String; val params = arg1 as HashMap<String, String>
                val h = arg2 as HashMap<String, String>; val cb = arg3 as com.netease.nis.quicklogin.e_2
                // conn starts as null, so the finally block skips disconnect when openConnection
                // throws.
                var conn: HttpURLConnection? = null
                try { Logger.i("post request url:$url args:" + HttpUtils.buildParams(params))
                    conn = HttpUtils.openConnection(url, h); HttpUtils.writeBody(conn, HttpUtils.buildParams(params)); conn.connect()
                    HttpUtils.handleResponse(conn, cb)
                } catch (e: Exception) { Logger.e(e.message)
                    // Any exception, not only a timeout, is reported to the callback on
                    // HttpUtils.mainHandler as a fixed prefix plus the exception message.
                    HttpUtils.mainHandler.post(AttemptState(cb, "preCheck 网络请求超时:" + e.message, 0))
                } finally { conn?.disconnect() }
            }
        }
    }
}
