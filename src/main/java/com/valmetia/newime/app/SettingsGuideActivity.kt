package com.valmetia.newime.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import app.ui3.SettingsGuideContent
import app.ui3.SettingsGuideKind

/** Shows the guide video over the system settings page that was just opened; closing it finishes. */
class SettingsGuideActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val kind = SettingsGuideKind.entries.firstOrNull { it.name == intent.getStringExtra("settings_guide_kind") }
        if (kind == null) {
            finish()
            return
        }
        setContent { SettingsGuideContent(kind, this, 0).invoke(currentComposer, 0) }
    }
}
