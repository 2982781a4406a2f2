package app.ui3

/** How a web page is shown: a plain page, or a trusted H5 page with the JS bridge. */
enum class WebBridgeProfile {
    STANDARD,
    TRUSTED_H5,
}
