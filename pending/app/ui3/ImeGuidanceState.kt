/*
 * Wraps a private preferences file in a PrefsStore and keeps an insertion-ordered set of shown
 * guidance ids.
 */
package app.ui3

import android.content.Context

class ImeGuidanceState(context: Context) {
    val prefs = PrefsStore(
        context.applicationContext
            .getSharedPreferences("valmetia_new_ime_guidance", Context.MODE_PRIVATE),
        0
    )
    val shownGuidances = linkedSetOf<String>()

}
