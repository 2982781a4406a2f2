/*
 * Feeds camera open, disconnect and error events into a CaptureSessionHolder. An opened device is
 * handed over for session setup, and each failure path ends in closeAndNotify.
 */
package app.ui3

import android.hardware.camera2.CameraDevice

/**
 * CameraDevice 状态回调；只负责接入相机并把异常关闭收口到 holder。
 */
class DeviceStateCallback(
    private val holder: CaptureSessionHolder,
) : CameraDevice.StateCallback() {
    override fun onOpened(camera: CameraDevice) {
        when {
            // A device that opens after the holder has closed is closed at once and never stored.
            holder.closed -> camera.close()
            else -> {
                holder.cameraDevice = camera
                try {
                    holder.openSession(camera)
                } catch (e: Exception) {
                    holder.closeAndNotify()
                }
            }
        }
    }

    override fun onDisconnected(camera: CameraDevice) {
        camera.close()
        holder.closeAndNotify()
    }

    override fun onError(camera: CameraDevice, error: Int) {
        // Errors take the disconnect path, and the error code is not used.
        onDisconnected(camera)
    }
}
