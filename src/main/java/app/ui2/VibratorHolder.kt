/*
 * Gets the default Vibrator once, at construction, from the application context. It uses
 * VibratorManager on Android 12 (API S) and later and the older vibrator service below that.
 */
package app.ui2

import android.content.Context
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager

class VibratorHolder (
     context: Context
) {
    val vibrator : Vibrator

    init {
        // Only the application context is used, so the passed-in context is not kept.
        val applicationContext = context.applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =  applicationContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibrator = vibratorManager.defaultVibrator
        } else {
            vibrator = applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }
}
