/*
 * Saves eight input-option switches in a single call, first into stored preferences and then into
 * the repository's in-memory settings flow. The class is itself a function type, so callers pass
 * it around and invoke it like a lambda with eight positional booleans. Because every argument is
 * a Boolean, the compiler cannot catch swapped arguments. Note that englishSpace comes before
 * englishCompletion in the parameter list.
 */
package app.ui.settings

import app.settings.backup.UserSettings
import com.valmetia.newime.feature.settings.SettingsViewModel
import kotlinx.coroutines.flow.update

/**
 * Writes all eight switches at once, both to stored preferences and to the in-memory settings
 * state. The parameters come in updateInputSettings' order.
 */
class PreferenceSwitchesUpdater(private val receiver: SettingsViewModel) : (Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit {
    override fun invoke(traditional: Boolean, prediction: Boolean, predictionDate: Boolean, englishSpace: Boolean, englishCompletion: Boolean, calculation: Boolean, emoji: Boolean, pair: Boolean) {
        val repository = receiver.repository
        // Holding the repository's monitor keeps the preference write and the state update
        // together, so other code that locks the same repository object cannot run between the two
        // steps.
        synchronized(repository) {
            val editor = repository.preferences.edit()
            editor.putBoolean("traditional_chinese_enabled", traditional)
            editor.putBoolean("chinese_prediction_enabled", prediction)
            editor.putBoolean("chinese_prediction_date_enabled", predictionDate)
            // Keys are written in a different order from the parameters. This is harmless because
            // the editor collects every put and applies them together.
            editor.putBoolean("english_word_completion_enabled", englishCompletion)
            editor.putBoolean("english_auto_space_enabled", englishSpace)
            editor.putBoolean("input_calculation_enabled", calculation)
            editor.putBoolean("emoji_input_enabled", emoji)
            editor.putBoolean("symbol_pair_input_enabled", pair)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so this call does not block on storage.
            editor.apply()
            // update retries the lambda if the value changed concurrently. copy changes only these
            // eight fields and keeps every other setting as it is.
            repository.mutableSettings.update { current: UserSettings ->
                current.copy(
                    traditionalChineseEnabled = traditional,
                    chinesePredictionEnabled = prediction,
                    chinesePredictionDateEnabled = predictionDate,
                    englishWordCompletionEnabled = englishCompletion,
                    englishAutoSpaceEnabled = englishSpace,
                    inputCalculationEnabled = calculation,
                    emojiInputEnabled = emoji,
                    symbolPairInputEnabled = pair,
                )
            }
        }
    }
}
