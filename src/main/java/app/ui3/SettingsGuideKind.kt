package app.ui3

import androidx.annotation.RawRes
import com.ggdfwl.imezmsrf.R

/** Which system settings page the guide video explains. */
enum class SettingsGuideKind(@RawRes val videoResId: Int) {
    INPUT_METHOD(R.raw.settings_guide_input_method),
    ACCESSIBILITY(R.raw.settings_guide_accessibility),
}
