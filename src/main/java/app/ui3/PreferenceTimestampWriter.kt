/*
 * Stores a handled-clipboard timestamp under last_handled_clip_timestamp on the IO dispatcher.
 */
package app.ui3

import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 在 IO 线程写入偏好中的时间戳。 */
internal class PreferenceTimestampWriter(
    private val preferences: SharedPreferences
) {
    suspend fun write(timestampMillis: Long) {
        // If commit returns false, check throws IllegalStateException with that message, and the
        // exception reaches the caller.
        withContext(Dispatchers.IO) {
            // commit() writes synchronously and reports failure (ClipboardTimestampPersister's step).
            check(preferences.edit().putLong("last_handled_clip_timestamp", timestampMillis).commit()) {
                "Unable to persist handled clipboard timestamp"
            }
        }
    }
}
