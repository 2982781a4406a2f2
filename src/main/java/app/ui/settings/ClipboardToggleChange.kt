package app.ui.settings

import app.settings.backup.ClipboardLayout
import app.settings.backup.UserSettings
import app.ui2.IntStateWatcher

/**
 * A clipboard page switch: built with the limit draft before the settings it turns recording on or
 * off; built with the settings first it turns the hint on or off. The other values are sent as they
 * stand.
 */
class ClipboardToggleChange private constructor(
    private val setClipboardSettings: (Boolean, Int, Boolean, ClipboardLayout) -> Unit,
    private val limitState: IntStateWatcher,
    private val settings: UserSettings,
    private val recording: Boolean,
) : (Boolean) -> Unit {
    constructor(set: (Boolean, Int, Boolean, ClipboardLayout) -> Unit, limitState: IntStateWatcher, settings: UserSettings) :
        this(set, limitState, settings, true)

    constructor(set: (Boolean, Int, Boolean, ClipboardLayout) -> Unit, settings: UserSettings, limitState: IntStateWatcher) :
        this(set, limitState, settings, false)

    override fun invoke(checked: Boolean) {
        val limit = limitState.state.intValue
        if (recording) {
            setClipboardSettings(checked, limit, settings.clipboardSuggestionEnabled, settings.clipboardLayout)
        } else {
            setClipboardSettings(settings.clipboardListeningEnabled, limit, checked, settings.clipboardLayout)
        }
    }
}
