package app.dispatch

import com.jalvivel.contracts.HandwritingRequest
import com.jalvivel.contracts.InkPoint
import com.jalvivel.contracts.InkStroke
import kotlin.jvm.internal.Ref

/**
 * Shared deferred call; [kind] selects what [invoke] runs with the four captured values.
 * Kind 0 (InputController.recognizeHandwriting): starts recognizing the request's strokes with the
 * controller's recognizer and returns its future; `second` is set once the recognizer took it.
 */
class DeferredAction(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val controller = first as InputController
            val request = fourth as HandwritingRecognizeRequest
            val recognizer = checkNotNull(controller.handwritingRecognizer) { "手写识别未就绪" }
            val strokes = request.strokes.map { stroke -> InkStroke(stroke.points.map { InkPoint(it.x, it.y) }) }
            val future = recognizer.recognize(
                HandwritingRequest(strokes, request.width.toFloat(), request.height.toFloat(), 20, "", 3_000L),
            )
            (second as Ref.BooleanRef).element = true
            future
        }
        else -> throw IllegalArgumentException("kind $kind")
    }
}
