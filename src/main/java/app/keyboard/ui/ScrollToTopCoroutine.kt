/*
 * Jumps to scroll offset 0 when arg is non-null; arg's value is ignored.
 */
package app.keyboard.ui

import androidx.compose.foundation.ScrollState

suspend fun scrollToTop(arg: Long?, scrollState: ScrollState) {
  if (arg != null) scrollState.scrollTo(0)
}
