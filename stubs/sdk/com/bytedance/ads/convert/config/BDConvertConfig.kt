// Stand-in for the install-attribution (ad-conversion) SDK's start settings: only the members the app sets.
package com.bytedance.ads.convert.config

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback

class BDConvertConfig {
    var autoSendLaunchEvent = false
    var playSessionEnable = false
    var enableOAID = false
    var enableLog = false
    /** Gives the SDK the device's Android ID, or null while the app withholds it. */
    var customAndroidIDCallback: (() -> String?)? = null
    var lifecycleCallback: BDConvertLifecycleCallback? = null
}
