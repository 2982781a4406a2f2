package com.valmetia.newime.app

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import app.ime.util.ValmetiaNewTheme
import app.ui2.AppDialog
import app.ui2.AppDialogAction
import app.ui2.ButtonVariant
import app.ui3.PhotoPermissionCallback
import app.util.openPermissionSettings

/**
 * The camera screen of photo reading: with the camera permission it opens the back camera and
 * saves one picture into the Uri it was started with, then returns RESULT_OK.
 */
class PhotoReadCameraActivity : ComponentActivity() {
    /** The back camera found by [detectCamera]; null until then. */
    internal val cameraInfo = mutableStateOf<String?>(null)
    internal val showPermissionSettings = mutableStateOf(false)
    internal val isCapturing = mutableStateOf(false)
    internal lateinit var outputUri: Uri

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), PhotoPermissionCallback(this, 0)::onActivityResult)
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PhotoPermissionCallback(this, 1)::onActivityResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        outputUri = intent.data ?: return finish()
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) detectCamera()
        else permissionLauncher.launch(Manifest.permission.CAMERA)
        setContent {
            ValmetiaNewTheme {
                if (showPermissionSettings.value) {
                    AppDialog(
                        onDismissRequest = ::finish,
                        title = "开启相机权限",
                        message = "请在应用权限设置中允许使用相机，以拍摄要朗读的文字。",
                        confirmAction = AppDialogAction("去设置", {
                            showPermissionSettings.value = false
                            if (!openPermissionSettings(this, Manifest.permission.CAMERA, settingsLauncher::launch)) finish()
                        }),
                        dismissAction = AppDialogAction("取消", ::finish, ButtonVariant.OUTLINED),
                    )
                }
            }
        }
    }

    /** Picks the back camera; without one the screen closes with a hint to use the album. */
    internal fun detectCamera() {
        val manager = getSystemService(CameraManager::class.java)!!
        val id = runCatching {
            manager.cameraIdList.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            }
        }.getOrNull()
        if (id == null) showMessageAndFinish("后置相机不可用，可从相册选择图片") else cameraInfo.value = id
    }

    internal fun showMessageAndFinish(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        finish()
    }
}
