package app.action

import app.member.MediaPlayerController

object AppUtils2 {
    @JvmField
    var isInitialized: Boolean = false

    @JvmField
    var sharedHolder: MediaPlayerController? = null
}
