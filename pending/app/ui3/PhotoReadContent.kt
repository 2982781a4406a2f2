package app.ui3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.navigation.compose.l
import app.config2.AppAnnouncementConfig
import app.theme.AppTheme
import com.valmetia.newime.app.PhotoReadActivity
import kotlin.math.roundToInt

/** Root content that [PhotoReadActivity] shows. */
@Composable
fun PhotoReadContent(activity: PhotoReadActivity) {
    // Keyed on the repository, so recomposition reuses the same flow instead of starting a new
    // collection each time.
    val announcementFlow = remember(activity.appContentRepository) {
        activity.appContentRepository.observeAnnouncement()
    }
    // The default config is shown until the flow emits its first value.
    val announcement = announcementFlow.collectAsState(AppAnnouncementConfig())
    // Rebuilt only when a new announcement value arrives, not on every recomposition.
    val action = remember(announcement.value) {
        val config = announcement.value
        val session = activity.automaticAnnouncementSession
        l(13, config, session::submit)
    }
    AppTheme {
        PhotoReadScreenBody(action, activity)
    }
}

/** Passes the activity's state and actions on to [PhotoReadScreen]. */
@Composable
fun PhotoReadScreenContent(activity: PhotoReadActivity) {
    PhotoReadScreen(
        activity.imageUri,
        activity.stage.value,
        activity.rotation.intValue,
        activity.resultLines.value,
        activity.isLoading.value,
        activity.isBusy,
        activity.progress.intValue,
        activity.isSpeaking.value,
        activity.error.value,
        activity.isSourceChooserVisible.value,
        remember(activity) { PhotoReadActions(activity, 2) },
        remember(activity) { PhotoReadActions(activity, 3) },
        remember(activity) { PhotoReadActions(activity, 4) },
        remember(activity) { activity::launchCamera },
        remember(activity) { activity::launchImagePicker },
        remember(activity) { PhotoReadActions(activity, 5) },
        remember(activity) { PhotoReadActions(activity, 0) },
        remember(activity) { activity::recognize },
        remember(activity) { PhotoReadActions(activity, 1) },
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
