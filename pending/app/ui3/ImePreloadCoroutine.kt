/*
 * Loads member info for the IME preload phase through the candidate manager, without forcing a
 * refresh.
 */
package app.ui3

import com.valmetia.newime.app.ComposeImeService
import image.cache.PreloadPhase

suspend fun ImePreloadCoroutine(imeService: ComposeImeService) {
    val purchaseManager = imeService.candidateManager
    purchaseManager.loadMemberInfo(PreloadPhase.ImePreload, forceRefresh = false)
}
