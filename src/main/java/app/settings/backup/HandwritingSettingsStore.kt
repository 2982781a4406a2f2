/*
 * Keeps handwriting adaptation settings in a private SharedPreferences file and exposes them as a
 * StateFlow. The first value comes from the primary file when it holds the automatic key;
 * otherwise it is migrated from a legacy file. init then saves that value, so later starts read
 * the primary file.
 */
package app.settings.backup

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class HandwritingSettingsStore private constructor(
    val prefs: SharedPreferences,
    legacyPrefs: SharedPreferences,
) {
    /**
     * Property initialisers and init run in order, so state is set before init reads it.
     */
    private val state = MutableStateFlow(loadInitialSettings(legacyPrefs))

    val settings: StateFlow<HandwritingAdaptationSettings> = state.asStateFlow()

    init {
        if (!prefs.contains(KEY_AUTOMATIC)) {
            persist(state.value)
        }
    }

    constructor(context: Context) : this(
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE),
        legacyPrefs = context.getSharedPreferences("valmetia_new_user_settings", Context.MODE_PRIVATE),
    )

    private fun loadInitialSettings(legacyPrefs: SharedPreferences): HandwritingAdaptationSettings {
        val primary = prefs.all
        // Example: automatic false, manual_level 12 and a stored ms of 1500 give level 9 and 1300
        // ms; if automatic is true, the ms is dropped.
        if (KEY_AUTOMATIC in primary) {
            return HandwritingAdaptationSettings(
                automatic = primary[KEY_AUTOMATIC] as? Boolean ?: true,
                manualLevel = (primary[KEY_MANUAL_LEVEL] as? Int ?: 3).coerceIn(0, 9),
                legacyRecognitionMs = (primary[KEY_LEGACY_MS] as? Int)
                    ?.coerceIn(300, 1300)
                    ?.takeIf { !(primary[KEY_AUTOMATIC] as? Boolean ?: true) },
            )
        }

        val legacy = legacyPrefs.all
        val legacyMs = legacy["handwriting_recognition_ms"] as? Int ?: 500
        // A legacy 500, which is also the result when the key is missing, maps to defaults 7:
        // automatic on, no ms. Any other value, say 2000, becomes 1300 ms with defaults 2:
        // automatic off.
        return if (legacyMs == 500) {
            HandwritingAdaptationSettings(null, 7)
        } else {
            HandwritingAdaptationSettings(legacyMs.coerceIn(300, 1300), 2)
        }
    }

    private fun persist(value: HandwritingAdaptationSettings) {
        prefs.edit {
            putBoolean(KEY_AUTOMATIC, value.automatic)
            putInt(KEY_MANUAL_LEVEL, value.manualLevel)
            val legacyMs = value.legacyRecognitionMs
            // A null value removes the key, so an old ms is not kept once it is cleared.
            if (legacyMs == null) remove(KEY_LEGACY_MS) else putInt(KEY_LEGACY_MS, legacyMs)
        }
    }

    companion object {
        private const val PREFS_NAME = "valmetia_new_handwriting_adaptation"
        private const val KEY_AUTOMATIC = "automatic"
        private const val KEY_MANUAL_LEVEL = "manual_level"
        private const val KEY_LEGACY_MS = "legacy_recognition_ms"
    }
}
