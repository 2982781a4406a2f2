package app.ui2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import com.valmetia.newime.core.ui.DialogAnnouncementEffect

/** Spoken page and dialog announcements. */
object AnnouncementDialogs {
    /** Speaks a short line, such as a tab change; silent where no session provides one. */
    @JvmField
    val LocalAnnouncementHandler = staticCompositionLocalOf<(String) -> Unit> { {} }

    /** Announces a dialog (or a page's surface) and hands back what drops it; silent where no session provides one. */
    @JvmField
    val LocalAnnouncementState = staticCompositionLocalOf<(UiAnnouncement) -> AutoCloseable> { { ClosableResource(0) } }

    /** Announces the dialog while it is shown. */
    @JvmStatic
    @Composable
    fun ShowAnnouncementDialog(surfaceKey: String, title: String?, body: String?, requiresUserOptIn: Boolean) {
        DialogAnnouncementEffect(UiAnnouncement(surfaceKey, title.orEmpty(), body, requiresUserOptIn), LocalAnnouncementState.current)
    }

    /** The announcement, when the selection moved from previous to current; else null. */
    @JvmStatic
    fun pickIfDifferent(previous: Any?, current: Any?, announcement: UiAnnouncement): UiAnnouncement? =
        announcement.takeIf { previous != current }
}
