/*
 * Holds process-wide Alipay state that payment tasks share: a registration flag, one order slot,
 * result listeners and a main-looper handler.
 */
package pay

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.AlipayApi
import java.util.concurrent.CopyOnWriteArraySet

object AlipayHelper {
    @Volatile
    var initialized = false
    val orderHolder = OrderHolder()
    val listeners = CopyOnWriteArraySet<(PayResult) -> Unit>()
    val mainHandler = Handler(Looper.getMainLooper())

    fun register(context: Context, appId: String) {
        val id = appId.trim()
        // A blank or whitespace-only id skips SDK registration, but initialized is still set to
        // true.
        if (id.isNotEmpty()) AlipayApi.registerApp(context.applicationContext, id)
        initialized = true
    }

    /**
     * Gives null when the lookup throws.
     */
    fun alipayAppUid(context: Context): Int? = runCatching {
        context.packageManager.getApplicationInfo("com.eg.android.AlipayGphone", 0).uid
    }.getOrNull()
}
