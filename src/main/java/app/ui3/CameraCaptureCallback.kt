/*
 * Routes both failed captures and aborted capture sequences to the same
 * CaptureSessionHolder.closeAndNotify call for the holder. The session, request, failure and
 * sequence id arguments are not used.
 */
package app.ui3

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest

/** 捕获失败与序列中断都交给会话持有者处理。 */
class CameraCaptureCallback(
    private val holder: CaptureSessionHolder,
) : CameraCaptureSession.CaptureCallback() {
    override fun onCaptureFailed(
        session: CameraCaptureSession,
        request: CaptureRequest,
        failure: CaptureFailure,
    ) {
        CaptureSessionHolder.closeAndNotify(holder)
    }

    override fun onCaptureSequenceAborted(
        session: CameraCaptureSession,
        sequenceId: Int,
    ) {
        CaptureSessionHolder.closeAndNotify(holder)
    }
}
