package app.common

import java.io.File

/**
 * Shared one-argument callback; [kind] selects what [invoke] does with the captured value.
 * Kind 13: appends the argument as one line to the captured log file.
 */
class IndexedLambda(@JvmField val captured: Any?, @JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(argument: Any?): Any? = when (kind) {
        13 -> (captured as File).appendText("$argument\n")
        else -> throw IllegalArgumentException("kind $kind")
    }
}
