package app.ads

/** The ad events reported through AdCallbacks. */
enum class AdEvent3 {
    AD_LOAD_START,
    AD_LOAD_SUCCESS,
    AD_LOAD_FAIL,
    AD_NO_FILL,
    AD_SHOW,
    AD_SHOW_FAIL,
    AD_CLICK,
    AD_SKIP,
    AD_CLOSE,
    REWARD_CALLBACK,
}
