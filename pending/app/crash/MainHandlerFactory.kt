/*
 * Builds asynchronous Handlers for a given Looper, picking the public factory on API 28 and above
 * and a reflective constructor below that. The companion also tries once, at class initialization,
 * to wrap a main-looper handler made the same way in a HandlerContext.
 */
package app.crash

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

/**
 * 通过 Handler.createAsync 或三参数构造函数为 Looper 创建 [Handler]。
 */
abstract class MainHandlerFactory {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null
        const val DEFAULT_VALUE = 0
        /**
         * Evaluated once when the companion is initialized; any exception thrown while creating
         * the handler leaves this null instead of failing class loading.
         */
        private val mainHandler: HandlerContext? =
            runCatching {
                HandlerContext(createMainHandler(Looper.getMainLooper()))
            }.getOrNull()

        @JvmStatic
        fun createMainHandler(looper: Looper): Handler {
            // createAsync is static, which is why invoke gets a null receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                return method.invoke(null, looper) as Handler
            }
            // 旧系统上找不到三参数构造函数时退回普通 Handler
            val constructor =
                try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType,
                    )
                } catch (e: NoSuchMethodException) {
                    return Handler(looper)
                }
            // Passes a null callback and true for the constructor's boolean async flag.
            return constructor.newInstance(looper, null, true)
        }
    }
}
