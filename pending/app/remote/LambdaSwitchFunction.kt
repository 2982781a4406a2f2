/*
 * Packs several unrelated one-argument functions into one Function1, with kind choosing the
 * branch. Every branch casts its argument, so an argument of the wrong type throws
 * ClassCastException.
 */
package app.remote

import app.statistics.CandidateId
import app.config2.RemoteConfigMapper
import kotlinx.serialization.json.JsonBuilder

/**
 * Single function object whose behavior is selected by [kind].
 */
internal class LambdaSwitchFunction(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> { val h = p1 as JsonBuilder; h.ignoreUnknownKeys = true; Unit }
            // Kind 1 only checks the cast and returns Unit, while kind 2 returns the same list.
            1 -> { p1 as List<*>; Unit }
            2 -> { val list = p1 as List<*>; list }
            // The mask keeps negative bytes positive, so byte -1 becomes 255 and then "ff", always
            // two lowercase digits.
            3 -> { java.lang.String.format("%02x", (p1 as Byte).toInt() and 0xff) }
            // A host passes only if it has no asterisk and normalizeHost leaves it unchanged.
            4 -> { val s = p1 as String; !s.contains('*', false) && RemoteConfigMapper.normalizeHost(s) == s }
            // Joins a CandidateId key and a String value as "name=value".
            5 -> { val (h, s) = p1 as Map.Entry<*, *>; h as CandidateId; s as String; (h.name + "=" + s) }
            else -> { val h = p1 as JsonBuilder; h.ignoreUnknownKeys = true; Unit }
        }
    }
}
