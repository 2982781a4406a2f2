package app.ui2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf

/** Spoken page and dialog announcements. */
object AnnouncementDialogs {
    /** Speaks a short line, such as a tab change; silent where no session provides one. */
    @JvmField
    val LocalAnnouncementHandler = staticCompositionLocalOf<(String) -> Unit> { {} }

    /** The announcement of the dialog on screen, read by the announcement session. */
    @JvmField
    val LocalAnnouncementState = staticCompositionLocalOf<MutableState<UiAnnouncement?>> { mutableStateOf(null) }

    /** Publishes the dialog's announcement while it is shown. */
    @JvmStatic
    @Composable
    fun ShowAnnouncementDialog(surfaceKey: String, title: String?, body: String?, requiresUserOptIn: Boolean) {
        val state = LocalAnnouncementState.current
        DisposableEffect(state, surfaceKey, title, body) {
            val announcement = UiAnnouncement(surfaceKey, title.orEmpty(), body, requiresUserOptIn)
            state.value = announcement
            onDispose { if (state.value == announcement) state.value = null }
        }
    }

    /** The announcement, when the selection moved from previous to current; else null. */
    @JvmStatic
    fun pickIfDifferent(previous: Any?, current: Any?, announcement: UiAnnouncement): UiAnnouncement? =
        announcement.takeIf { previous != current }
}
