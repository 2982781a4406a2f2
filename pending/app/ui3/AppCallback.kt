/*
 * Bridges a one-argument callback to the application, with the branch fixed by kind at
 * construction: kind 0 stores the received SpeechProfile, and every other kind restarts the
 * business runtime.
 */
package app.ui3

import com.valmetia.newime.app.ValmetiaNewApplication
import speech.SpeechProfile

internal class AppCallback(private val application: ValmetiaNewApplication, private val kind: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any = when (kind) {
        0 -> {
            // The cast throws if p1 is not a SpeechProfile; whatever the kind, the callback
            // returns Unit.
            val profile = p1 as SpeechProfile
            application.profileStore().update(profile)
            Unit
        }
        // A failure and a string result both restart the business runtime.
        1 -> {
            application.startBusinessRuntime()
            Unit
        }
        else -> {
            application.startBusinessRuntime()
            Unit
        }
    }
}
