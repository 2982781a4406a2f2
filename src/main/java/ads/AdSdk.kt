package ads

import android.content.Context

/** Holds the ad SDK's app id; a blank id (after the privacy agreement is withdrawn) switches ads off. */
object AdSdk {
    @Volatile
    var appId: String = ""

    fun initialize(context: Context, appId: String) {
        this.appId = appId.trim()
    }
}
