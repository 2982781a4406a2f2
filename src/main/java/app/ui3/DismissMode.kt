package app.ui3

/** How the member page behaves once a payment visit returns: close, wait for the result, offer a retry, or stay open. */
enum class DismissMode { CLOSE, WAITING, RETRY, KEEP_OPEN }
