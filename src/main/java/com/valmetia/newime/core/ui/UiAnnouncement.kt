package com.valmetia.newime.core.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LifecycleStartEffect
import app.config2.AppAnnouncementConfig
import app.ui2.ClosableResource
import app.ui2.UiAnnouncement
import app.ui3.AutoBroadcastRequest
import app.ui3.RouteCatalog

/**
 * Announces [announcement] (a dialog or a page's surface) through [announce] while the screen is
 * started; the request is dropped when it goes or the app stops.
 */
@Composable
fun DialogAnnouncementEffect(announcement: UiAnnouncement, announce: (UiAnnouncement) -> AutoCloseable) {
    LifecycleStartEffect(announcement, announce) {
        `UiAnnouncementKt$DialogAnnouncementEffect$lambda$0$0$$inlined$onStopOrDispose$1`(this, announce(announcement))
    }
}

/**
 * The spoken request of a surface: its template in the config ({title}, {body}) or, without one, the
 * title and the body; dialogs speak at once. Null with a blank title or a template left unfilled.
 */
fun UiAnnouncement.toRequest(config: AppAnnouncementConfig): AutoBroadcastRequest? {
    val title = title.trim().takeIf { it.isNotEmpty() } ?: return null
    val body = safeBody?.trim()?.takeIf { it.isNotEmpty() }
    val template = config.surfaces[surfaceKey]?.takeIf { it.isNotBlank() }
    val text = if (template == null) {
        body?.let { RouteCatalog.appendSentence(title, it) } ?: title
    } else {
        template.replace("{title}", title).replace("{body}", body.orEmpty()).trim()
            .takeIf { it.isNotEmpty() && '{' !in it && '}' !in it } ?: return null
    }
    val global = config.global
    return AutoBroadcastRequest(text, 0, global.minIntervalMs.coerceAtLeast(0).toLong(), global.enabled, global.allowWithScreenReader, requiresUserOptIn, null)
}
