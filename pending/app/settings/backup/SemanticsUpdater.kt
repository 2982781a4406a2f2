/*
 * Each instance applies one fixed action, chosen by kind, to the value passed in. Kinds 0–3 return
 * a copy of a UserSettings with one boolean field set to selected. Kinds 4–12 write selection
 * semantics onto a SemanticsPropertyReceiver and return Unit. Any other kind passes selected and a
 * SupportSQLiteDatabase to AutoClosingSupportSQLiteDatabase.p. Each branch casts with as, so a
 * value of the wrong type throws ClassCastException.
 */
package app.settings.backup

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.stateDescription
import androidx.room.support.AutoClosingRoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase

class SemanticsUpdater(
    private val selected: Boolean,
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * kind is fixed at construction, so an instance always takes the same branch; for example,
     * kind 1 with selected false returns settings whose appAnnouncementsEnabled is false.
     */
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            val settings = value as UserSettings
            settings.copy(keyboardPressAnimationEnabled = selected)
        }
        1 -> {
            val settings = value as UserSettings
            settings.copy(appAnnouncementsEnabled = selected)
        }
        2 -> {
            val settings = value as UserSettings
            settings.copy(personalizedAdsEnabled = selected)
        }
        3 -> {
            val settings = value as UserSettings
            settings.copy(pointReadingConsentAccepted = selected)
        }
        4 -> {
            val semantics = value as SemanticsPropertyReceiver
            // The Tab role makes the selected flag read as the tab's selection state.
            semantics.role = Role.Tab
            semantics.selected = selected
            Unit
        }
        5 -> {
            val semantics = value as SemanticsPropertyReceiver
            semantics.contentDescription = "\u5207\u6362\u8f93\u5165\u6cd5\u952e\u76d8"
            // Only the state text depends on selected; the content description is the same either
            // way.
            semantics.stateDescription = if (selected) "\u5df2\u5c55\u5f00" else "\u5df2\u6536\u8d77"
            Unit
        }
        // These seven kinds set only the selected flag and add no role.
        6, 7, 8, 9, 10, 11, 12 -> {
            val semantics = value as SemanticsPropertyReceiver
            semantics.selected = selected
            Unit
        }
        else -> {
            val statement = value as SupportSQLiteDatabase
            AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.p(selected, statement)
        }
    }
}
