/*
 * Drives a CaptureSessionHolder through capture session configuration. A configured session is
 * stored in the holder and given a repeating preview request that targets previewSurface on the
 * holder's handler. onConfigured is then called with a block that reports the device, the session
 * and the image reader to onSessionReady.
 */
package app.ui3

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.media.ImageReader

/**
 * CameraCaptureSession 状态回调；配置成功后立即开启预览请求。
 */
class SessionStateCallback(
    private val holder: CaptureSessionHolder,
    private val cameraDevice: CameraDevice,
    private val imageReader: ImageReader,
) : CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) {
        when {
            // A session configured after the holder has closed is closed and never stored.
            holder.closed -> {
                session.close()
            }

            else -> {
                holder.captureSession = session
                // The session is already assigned to the holder here, so a failure while building
                // or starting the request still leaves it set when closeAndNotify runs.
                try {
                    val request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                        addTarget(holder.previewSurface)
                    }
                    // Passing a null listener means no per-capture callbacks.
                    session.setRepeatingRequest(request.build(), null, holder.handler)
                    holder.onConfigured {
                        holder.onSessionReady(cameraDevice, session, imageReader)
                    }
                } catch (e: Exception) {
                    holder.closeAndNotify()
                }
            }
        }
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        holder.closeAndNotify()
    }
}
