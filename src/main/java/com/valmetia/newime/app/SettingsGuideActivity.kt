package com.valmetia.newime.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.ime.util.ValmetiaNewTheme
import app.ui3.SettingsGuideKind
import app.ui3.SettingsGuideOverlay

/** Shows the guide video over the system settings page that was just opened; closing it finishes. */
class SettingsGuideActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val kind = SettingsGuideKind.entries.firstOrNull { it.name == intent.getStringExtra("settings_guide_kind") }
        if (kind == null) {
            finish()
            return
        }
        setContent { ValmetiaNewTheme { SettingsGuideOverlay(kind.videoResId, ::finish) } }
    }
}
