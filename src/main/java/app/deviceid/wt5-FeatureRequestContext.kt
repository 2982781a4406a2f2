package app.deviceid

import com.jalvivel.contracts.BasicInputSession

/**
 * The side session InputController opens to spell pending nine-key input, with the last raw input
 * and spelling it produced.
 */
class FeatureRequestContext(val sessionFactory: () -> BasicInputSession?) {
    var cachedSession: BasicInputSession? = null
    var lastRawInput: String = ""
    var lastSpelling: String = ""

    fun clear() {
        cachedSession?.close()
        cachedSession = null
        lastRawInput = ""
        lastSpelling = ""
    }
}
