/*
 * Owns the resources of one NUI recognition: listener, engine client and audio capture.
 * AliyunNuiCallback reads all three through this object. start checks state and credentials,
 * publishes the new objects, then runs initialize, setParams and startDialog, undoing everything
 * if any step throws. close runs at most once and releases the engine and the microphone on the
 * resources runner before shutting that runner down. started and closed are guarded by lock, and
 * the resource fields are volatile because the engine reads them from its own threads.
 */
package app.speech

import asr.NuiClient
import com.alibaba.idst.nui.Constants
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import speech.SerialExecutor

/**
 * 语音会话内部结构，持有单次识别的完整生命周期资源。
 */
internal class SpeechSession(
    val credentials: AliyunNuiCredentials,
    val label: String,
    val mode: ComposableLabel
) : AsrResource {
    @Volatile var callback: RecognitionListener? = null
    @Volatile var recognizer: NuiClient? = null
    @Volatile var audioInput: AudioCapture? = null
    var started = false
    var closed = false
    val taskQueue = SerialExecutor(2)
    val resultQueue = SerialExecutor(3)
    val resources = SingleThreadRunner()
    val lock = Any()
    val nuiCallback = AliyunNuiCallback(this)

    /**
     * Starts recognition: the engine and the microphone are created, the listener set, then the
     * engine's three steps run.
     */
    fun start(listener: RecognitionListener) {
        // Only the state check is locked; the building below runs outside the lock, so closed is
        // checked again after startDialog.
        synchronized(lock) {
            if (closed) {
                throw IllegalStateException("Aliyun NUI ASR engine is closed")
            }
            if (started) {
                throw IllegalStateException("Aliyun NUI ASR engine has already started")
            }
        }
        if (!credentials.isUsable(System.currentTimeMillis())) {
            throw IllegalStateException("Aliyun NUI ASR credentials are unavailable")
        }
        val nui = NuiClient()
        val audio = AudioCapture()
        // The fields are set before the engine starts, so an engine callback during these steps
        // already finds the listener and the audio input.
        callback = listener
        recognizer = nui
        audioInput = audio
        try {
            val level = Constants.LogLevel.LOG_LEVEL_NONE
            checkResult(nui.engine.initialize(nuiCallback, buildSessionConfig(label), level, false), "initialize")
            checkResult(nui.engine.setParams(buildModelConfig(mode)), "setParams")
            val map = LinkedHashMap<String, JsonElement>()
            map.put("apikey", JsonPrimitive(credentials.apiKey))
            // The dialog parameters are the JSON object {"apikey": …} built from the credentials.
            val dialogParameters = JsonObject(map).toString()
            checkResult(nui.engine.startDialog(Constants.VadMode.TYPE_P2T, dialogParameters), "startDialog")
            synchronized(lock) {
                // A close that ran during setup makes start throw here, and the catch below
                // releases what was built.
                if (closed) {
                    throw IllegalStateException("Aliyun NUI ASR engine is closed")
                }
                started = true
            }
        } catch (error: Throwable) {
            // The fields are cleared before release, so late engine callbacks find no listener or
            // input; the original error is then rethrown.
            callback = null
            recognizer = null
            audioInput = null
            runCatching { audio.close() }
            runCatching { nui.engine.release() }
            throw error
        }
    }

    override fun close() {
        // Only the first call sees closed as false, so the cleanup runs at most once.
        val close = synchronized(lock) {
            if (closed) return@synchronized false
            closed = true
            true
        }
        if (!close) return
        try {
            runCatching { resources.runOnExecutor {
                // A failing recognizer close is swallowed, so the audio input is still closed.
                runCatching {
                    recognizer?.close()
                }
                recognizer = null
                audioInput?.close()
                audioInput = null
            } }.getOrNull()
        } finally {
            // The runner is shut down even when scheduling or running the cleanup fails.
            resources.close()
        }
    }
}
