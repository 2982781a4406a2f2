/*
 * Handles camera-permission results for PhotoReadCameraActivity. Kind 0 handles a permission
 * request, and any other kind handles a returning activity. Both paths start camera detection once
 * the permission is held.
 */
package app.ui3

import android.content.pm.PackageManager

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.valmetia.newime.app.PhotoReadCameraActivity

class PhotoPermissionCallback(private val activity: PhotoReadCameraActivity,
    private val kind: Int
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (kind) {
            0 -> {
                // A denial shows the permission-settings prompt instead of finishing.
                val granted = result as Boolean
                if (granted) {
                    activity.detectCamera()
                } else {
                    activity.showPermissionSettings.value = true
                }
            }
            else -> {
                // The result content is ignored; the permission is read again, and the activity
                // closes if it is still missing.
                val result = result as ActivityResult
                if (activity.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                    activity.detectCamera()
                } else {
                    activity.finish()
                }
            }
        }
    }
}
