package asr

import com.alibaba.idst.nui.NativeNui

/** One Alibaba NUI engine instance for a recognition session; closing releases it. */
class NuiClient : AutoCloseable {
    val engine = NativeNui()

    override fun close() {
        engine.release()
    }
}
