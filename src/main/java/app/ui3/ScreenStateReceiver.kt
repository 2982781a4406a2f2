/*
 * Tracks screen broadcasts for the reading service: screen off sets its screenOff flag and
 * disables service flags with stopPassthroughSession, while screen on or user present clears the
 * flag and refreshes the read-point state.
 */
package app.ui3

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valmetia.newime.app.AccessibilityReadingService

class ScreenStateReceiver(private val service: AccessibilityReadingService) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val readingService = service
        // A null intent or any other action is ignored.
        when {
            intent?.action == Intent.ACTION_SCREEN_OFF -> {
                readingService.screenOff = true
                readingService.disableServiceFlags(stopPassthroughSession = true)
            }
            intent?.action == Intent.ACTION_SCREEN_ON ||
                    intent?.action == Intent.ACTION_USER_PRESENT -> {
                readingService.screenOff = false
                readingService.refreshReadPointState(null)
            }
        }
    }
}
