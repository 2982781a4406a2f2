package app.ui3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import app.config2.AppAnnouncementConfig
import app.ui2.ClosableResource
import app.ui2.UiAnnouncement
import com.valmetia.newime.core.ui.toRequest
import app.ime.util.ValmetiaNewTheme
import com.valmetia.newime.app.PhotoReadActivity
import kotlin.math.roundToInt

/** Root content that [PhotoReadActivity] shows. */
@Composable
fun PhotoReadContent(activity: PhotoReadActivity) {
    // Keyed on the repository, so recomposition reuses the same flow instead of starting a new
    // collection each time.
    val announcementFlow = remember(activity.dataStore) {
        activity.dataStore.observeAnnouncement()
    }
    // The default config is shown until the flow emits its first value.
    val announcement = announcementFlow.collectAsState(AppAnnouncementConfig())
    // Rebuilt only when a new announcement value arrives, not on every recomposition.
    val action = remember(announcement.value) {
        val config = announcement.value
        val session = activity.automaticAnnouncementSession
        // The page's and its dialogs' announcements go to the page's announcement session with the
        // configured text and timing.
        { announcement: UiAnnouncement -> announcement.toRequest(config)?.let(session::submit) ?: ClosableResource(2) }
    }
    ValmetiaNewTheme {
        PhotoReadScreenBody(action, activity)
    }
}

/** The feedback host around the page, whose announcements go to [announcementHandler] (PhotoReadScreenContent's kind 0). */
@Composable
fun PhotoReadScreenBody(announcementHandler: (UiAnnouncement) -> AutoCloseable, activity: PhotoReadActivity) {
    PhotoReadScreenContent(announcementHandler, activity, 0).invoke(currentComposer, 0)
}

/** Passes the activity's state and actions on to [PhotoReadScreen]. */
// The actions of ids 0 to 5 return Unit.
@Suppress("UNCHECKED_CAST")
@Composable
fun PhotoReadScreenContent(activity: PhotoReadActivity) {
    PhotoReadContent(
        activity.imageUri,
        activity.page,
        activity.rotation,
        activity.recognizedLines,
        activity.showResultPrompt,
        activity.busy,
        activity.progress,
        activity.cropVisible,
        activity.recognitionError,
        activity.speaking,
        remember(activity) { PhotoReadActions(activity, 2) as () -> Unit },
        remember(activity) { PhotoReadActions(activity, 3) as () -> Unit },
        remember(activity) { PhotoReadActions(activity, 4) as () -> Unit },
        remember(activity) { activity::launchCamera },
        remember(activity) { activity::launchImagePicker },
        remember(activity) { PhotoReadActions(activity, 5) as () -> Unit },
        remember(activity) { PhotoReadActions(activity, 0) as () -> Unit },
        remember(activity) { activity::recognize },
        remember(activity) { PhotoReadActions(activity, 1) as () -> Unit },
        remember(activity) { activity::finish },
        remember(activity) { activity::speakResult },
        remember(activity) { activity::copyResult },
    )
}

/** Maps [done] out of [total] onto progress 25..90; 25 while [total] is not known. */
fun reportLoadProgress(activity: PhotoReadActivity, done: Long, total: Long) {
    // For example, 50 of 100 gives 25 + round(0.5 * 65) = 58. Done above total is clamped, so the
    // result never exceeds 90. A total of zero or below yields 25.
    activity.updateProgress(
        if (total > 0L) 25 + ((done.toDouble() / total).coerceIn(0.0, 1.0) * 65.0).roundToInt() else 25
    )
}
