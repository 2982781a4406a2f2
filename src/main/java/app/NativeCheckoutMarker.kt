package app

import android.content.Context
import android.content.SharedPreferences

/**
 * Marks in prefs that a native checkout (the wallet app) was left for, so a return is still seen
 * after process death.
 */
class NativeCheckoutMarker(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("valmetia_new_native_checkout", Context.MODE_PRIVATE)
    val key = "native_checkout"
    val prefix = "checkout:"

    fun isPresent(): Boolean = prefs.contains(key)

    fun mark(checkoutId: String) {
        prefs.edit().putString(key, prefix + checkoutId).commit()
    }
}
