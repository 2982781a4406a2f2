package app.ime.util2

import android.util.Log

internal fun logDebug(message: String) {
    // The tag must be enabled for DEBUG, so nothing is logged by default.
    if (Log.isLoggable("MemberPromoVideo", Log.DEBUG)) {
        Log.d("MemberPromoVideo", message)
    }
}
