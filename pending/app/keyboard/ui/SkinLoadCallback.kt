/*
 * Packs three unrelated callbacks into one function type, picking the behavior by kind and reading
 * five untyped slots whose meaning depends on that kind. Kind 0 draws content and, on the first
 * frame only, posts a startup task to the view. Kind 1 checks a tutorial video URL and either
 * passes the video id on or stores an error message. Any other kind forwards a back stack entry to
 * the navigation controller. Each branch casts its slots, so a slot of the wrong type fails with
 * ClassCastException when invoked.
 */
package app.keyboard.ui

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.internal.NavControllerImpl
import app.config2.TutorialVideo
import app.tasks.IndexedRunnable
import app.ui3.UrlUtils
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean

internal class SkinLoadCallback : (Any?) -> Any? {
    val kind: Int
    val first: Serializable
    val second: Any?
    val third: Any?
    val fourth: Any?
    val fifth: Any?

    constructor(first: Serializable, second: Any?, third: Any?, fourth: Any?, fifth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * Stores pending in second and view in third, not in parameter order, to match the casts in
     * branch 0.
     */
    constructor(
        drawn: AtomicBoolean,
        view: View,
        pending: AtomicBoolean,
        scope: G3.z_2,
        store: SkinStartupCacheStore,
    ) {
        kind = 0
        first = drawn
        third = view
        second = pending
        fourth = scope
        fifth = store
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?): Any? =
        when (kind) {
            0 -> {
                val scope = argument as ContentDrawScope
                scope.drawContent()
                // Only the first drawn frame schedules the follow-up work.
                if ((first as AtomicBoolean).compareAndSet(false, true)) {
                    val task =
                        IndexedRunnable(
                            3,
                            second as AtomicBoolean,
                            fourth as G3.z_2,
                            fifth as SkinStartupCacheStore,
                        )
                    (third as View).post(task)
                }
                Unit
            }
            1 -> {
                val video = argument as TutorialVideo
                val videoUrl = video.videoUrl
                var message = first as String
                val invalidUrlMessage = second as String
                if (!videoUrl.isBlank()) {
                    // A blank URL keeps the first slot as the message, a valid URL clears it, and
                    // an invalid one takes the second slot. So invalid input lands in fifth, a
                    // blank URL with a non-blank default lands in fourth, and an empty message
                    // passes the id on.
                    message = if (UrlUtils.isValidVideoUrl(videoUrl)) "" else invalidUrlMessage
                }
                if (message.isBlank()) {
                    (third as (String) -> Any?).invoke(video.id)
                } else if (videoUrl.isBlank()) {
                    (fourth as MutableState<String>).value = message
                } else {
                    (fifth as MutableState<String>).value = message
                }
                Unit
            }
            else -> {
                val entry = argument as NavBackStackEntry
                NavControllerImpl.i(
                    first as kotlin.jvm.internal.C_2,
                    second as List<*>,
                    third as kotlin.jvm.internal.E,
                    fourth as NavControllerImpl,
                    fifth as Bundle?,
                    entry,
                )
            }
        }
}
