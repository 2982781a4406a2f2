/*
 * Asks for RECORD_AUDIO once through the system dialog, then later sends the user to the app's
 * permission settings. A "record_audio_requested" preference remembers that the dialog was shown
 * and is cleared once the permission is held. Every path that handles the request finishes the
 * activity, directly or from the launcher result.
 */
package com.valmetia.newime.app

import android.Manifest
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.util.openPermissionSettings

class VoicePermissionActivity : ComponentActivity() {
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        // Granted or not, the answer is the system's; the keyboard checks the permission again.
        ActivityResultCallback<Boolean> { finish() }
    )

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 0 is PackageManager.PERMISSION_GRANTED; clearing the flag lets a later revocation use
        // the system dialog again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == 0) {
            getSharedPreferences("voice_permission", 0)
                .edit()
                .remove("record_audio_requested")
                .apply()
            finish()
            return
        }

        // After recreation the request already made is still pending, and its result finishes the
        // activity.
        if (savedInstanceState != null) return

        val hasRequested = getSharedPreferences("voice_permission", 0)
            .getBoolean("record_audio_requested", false)
        val shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)

        // Only the very first request goes through the system dialog; otherwise the settings are opened.
        if (hasRequested || shouldShowRationale) {
            openPermissionSettings(
                this,
                Manifest.permission.RECORD_AUDIO,
                ::startActivity
            )
            finish()
            return
        }

        // The flag is written before launching, so any later visit goes to settings instead.
        getSharedPreferences("voice_permission", 0)
            .edit()
            .putBoolean("record_audio_requested", true)
            .apply()
        permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }
}
