package app.ui3

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.util.Size
import android.view.Surface

/** The camera the photo-reading screen uses: its id, the preview and picture sizes and how the sensor is turned. */
data class PhotoCameraSpec(val cameraId: String, val previewSize: Size, val captureSize: Size, val sensorOrientation: Int)

/**
 * One camera session of the photo-reading camera screen: the opened device, its capture session and
 * the JPEG reader. Closing is final; a failure closes it and reports to [onFailure] once.
 */
class CaptureSessionHolder(
    private val spec: PhotoCameraSpec,
    val previewSurface: Surface,
    val handler: Handler,
    val imageListener: (ByteArray) -> Unit,
    private val onReady: () -> Unit,
    private val onFailure: () -> Unit,
) : AutoCloseable {
    @Volatile var closed = false
    var cameraDevice: CameraDevice? = null
    var captureSession: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null

    /** Opens the camera; the device, session and preview follow through the state callbacks. */
    fun open(manager: CameraManager) {
        try {
            manager.openCamera(spec.cameraId, DeviceStateCallback(this), handler)
        } catch (e: Exception) {
            closeAndNotify()
        }
    }

    fun openSession(camera: CameraDevice) {
        val reader = ImageReader.newInstance(spec.captureSize.width, spec.captureSize.height, ImageFormat.JPEG, 1)
        imageReader = reader
        reader.setOnImageAvailableListener(PhotoImageListener(this), handler)
        @Suppress("DEPRECATION")
        camera.createCaptureSession(listOf(previewSurface, reader.surface), SessionStateCallback(this, camera, reader), handler)
    }

    fun onConfigured(action: () -> Unit) {
        if (!closed) action()
    }

    fun onSessionReady(camera: CameraDevice, session: CameraCaptureSession, reader: ImageReader) {
        if (!closed && cameraDevice === camera && captureSession === session && imageReader === reader) onReady()
    }

    /** Takes one picture; its JPEG bytes reach [imageListener]. */
    fun capture() {
        val camera = cameraDevice ?: return
        val session = captureSession ?: return
        val reader = imageReader ?: return
        try {
            val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                addTarget(reader.surface)
                set(CaptureRequest.JPEG_ORIENTATION, spec.sensorOrientation)
            }
            session.capture(request.build(), CameraCaptureCallback(this), handler)
        } catch (e: Exception) {
            closeAndNotify()
        }
    }

    override fun close() {
        release()
    }

    fun closeAndNotify() {
        if (release()) onFailure()
    }

    /** True only for the call that closed it. */
    private fun release(): Boolean {
        synchronized(this) {
            if (closed) return false
            closed = true
        }
        runCatching { captureSession?.close() }
        runCatching { cameraDevice?.close() }
        runCatching { imageReader?.close() }
        return true
    }

    companion object {
        fun closeAndNotify(holder: CaptureSessionHolder) = holder.closeAndNotify()
    }
}
