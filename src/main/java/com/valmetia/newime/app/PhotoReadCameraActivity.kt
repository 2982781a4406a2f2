package com.valmetia.newime.app

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.lifecycleScope
import app.ime.util.ImeMath
import app.ime.util.ValmetiaNewTheme
import app.ui2.AppDialog
import app.ui2.AppDialogAction
import app.ui2.ButtonVariant
import app.ui3.CameraPermissionAction
import app.ui3.CameraSurfaceCallback
import app.ui3.CaptureSessionHolder
import app.ui3.PhotoCameraSpec
import app.ui3.PhotoPermissionCallback
import app.ui3.PhotoSaveTask
import kotlinx.coroutines.launch

/**
 * The camera screen of photo reading: with the camera permission it shows the back camera's
 * preview and saves one picture into the Uri it was started with, then returns RESULT_OK.
 */
class PhotoReadCameraActivity : ComponentActivity() {
    /** The back camera found by [detectCamera]; null until then. */
    internal val cameraInfo = mutableStateOf<PhotoCameraSpec?>(null)
    @JvmField internal val showPermissionSettings = mutableStateOf(false)
    @JvmField internal val isCapturing = mutableStateOf(false)
    internal lateinit var outputUri: Uri

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), PhotoPermissionCallback(this, 0)::onActivityResult)
    @JvmField internal val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PhotoPermissionCallback(this, 1)::onActivityResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        outputUri = intent.data ?: return finish()
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) detectCamera()
        else permissionLauncher.launch(Manifest.permission.CAMERA)
        setContent {
            ValmetiaNewTheme {
                cameraInfo.value?.let { captureScreen(it) }
                if (showPermissionSettings.value) {
                    AppDialog(
                        onDismissRequest = ::finish,
                        title = "开启相机权限",
                        message = "请在应用权限设置中允许使用相机，以拍摄要朗读的文字。",
                        confirmAction = AppDialogAction("去设置", CameraPermissionAction(this@PhotoReadCameraActivity, 1)::invoke),
                        dismissAction = AppDialogAction("取消", ::finish, ButtonVariant.OUTLINED),
                    )
                }
            }
        }
    }

    /** Picks the back camera and its sizes; without one the screen closes with a hint to use the album. */
    internal fun detectCamera() {
        val manager = getSystemService(CameraManager::class.java)!!
        val spec = runCatching {
            manager.cameraIdList.firstNotNullOfOrNull { id ->
                val characteristics = manager.getCameraCharacteristics(id)
                val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                if (characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_BACK || map == null) return@firstNotNullOfOrNull null
                // The largest picture; the largest preview no bigger than full HD.
                val capture = map.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width.toLong() * it.height } ?: return@firstNotNullOfOrNull null
                val previews = map.getOutputSizes(SurfaceHolder::class.java).orEmpty()
                val preview = previews.filter { it.width <= 1920 && it.height <= 1920 }.maxByOrNull { it.width.toLong() * it.height }
                    ?: previews.firstOrNull() ?: return@firstNotNullOfOrNull null
                PhotoCameraSpec(id, preview, capture, characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0)
            }
        }.getOrNull()
        if (spec == null) CameraPermissionAction(this, 0).invoke() else cameraInfo.value = spec
    }

    fun showMessageAndFinish(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        finish()
    }

    /** The preview, the shutter and the close button; the picture's bytes are saved by [PhotoSaveTask]. */
    @Composable
    internal fun captureScreen(spec: PhotoCameraSpec) {
        val surfaceState = remember { mutableStateOf<SurfaceHolder?>(null) }
        val ready = remember { mutableStateOf(false) }
        val session = remember { mutableStateOf<CaptureSessionHolder?>(null) }
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            AndroidView({ context ->
                SurfaceView(context).apply {
                    holder.setFixedSize(spec.previewSize.width, spec.previewSize.height)
                    holder.addCallback(CameraSurfaceCallback(spec.previewSize, surfaceState))
                }
            }, Modifier.fillMaxSize())
            val surface = surfaceState.value
            DisposableEffect(surface) {
                val holder = surface?.let {
                    CaptureSessionHolder(spec, it.surface, Handler(Looper.getMainLooper()),
                        { bytes -> lifecycleScope.launch { PhotoSaveTask(this@PhotoReadCameraActivity, outputUri, bytes).save() } },
                        { ready.value = true },
                        { showMessageAndFinish("拍照失败，请重试") })
                }
                session.value = holder
                holder?.open(getSystemService(CameraManager::class.java)!!)
                onDispose {
                    holder?.close()
                    ready.value = false
                }
            }
            Text("关闭", color = Color.White, fontSize = 16.sp, modifier = Modifier.align(Alignment.TopEnd).padding(16.dp)
                .clickable(onClick = CameraPermissionAction(this@PhotoReadCameraActivity, 2)::invoke))
            Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp).size(72.dp)
                .background(if (ready.value && !isCapturing.value) Color(ImeMath.currentColors().colors.accent) else Color.Gray, CircleShape)
                .clickable(enabled = ready.value && !isCapturing.value) {
                    isCapturing.value = true
                    session.value?.capture()
                }, contentAlignment = Alignment.Center) {
                Text("拍照", color = Color.White, fontSize = 16.sp)
            }
        }
    }
}
