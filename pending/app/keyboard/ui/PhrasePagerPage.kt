/*
 * Composable pager page content that looks up its phrase group by page index and passes it to the
 * shared phrases page with both callbacks.
 */
package app.keyboard.ui

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import app.config2.PhraseGroupConfig

internal class PhrasePagerPage(
    val pagePhrases: List<PhraseGroupConfig>,
    val onPhraseClick: (PhraseGroupConfig) -> Unit,
    val onPhraseEdit: (PhraseGroupConfig) -> Unit
) : @Composable PagerScope.(Int) -> Unit {
    @Composable
    override fun invoke(pageScope: PagerScope, page: Int) {
        // page indexes pagePhrases directly, so the pager's page count must not exceed its size.
        KeyboardTextPanels.PhrasesPage(pagePhrases[page], onPhraseClick, onPhraseEdit)
    }
}
