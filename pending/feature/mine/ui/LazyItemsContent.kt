/*
 * Draws the notification at a lazy-list index as a MessageNotificationCard; the index must lie
 * within items or the lookup throws.
 */
package feature.mine.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.config2.MessageNotification

class LazyItemsContent(private val items: List<MessageNotification>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        MineSupportScreens.MessageNotificationCard(item)
    }
}
