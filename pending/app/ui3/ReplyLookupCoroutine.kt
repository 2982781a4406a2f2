/*
 * Suspend lambda that returns a video row built from the cached session for the configured client
 * uid. It yields null when a gate fails: privacy agreement not accepted, no stored detail, or a
 * session owned by another user.
 */
package app.ui3

import app.remote.AgreementRepository
import app.tutorial.TutorialHelpers
import com.valmetia.newime.app.ValmetiaNewApplication

class ReplyLookupCoroutine(
    private val application: ValmetiaNewApplication,
    private val config: ClientAccount,
) : suspend () -> Any? {
    override suspend operator fun invoke(): Any? {
        val uid = config.clientUid

        val settingsState = application.userSettingsRepository.stateHolder.state.value
        if (!settingsState.isPrivacyAgreementAcceptedCurrent()) return null

        // The cast throws if application.member is not an AgreementRepository.
        val repository = application.member as AgreementRepository
        if (!repository.hasDetail(uid)) return null

        // Only reuse the cached session when it belongs to the same account.
        val cachedSession = application.mainRuntime.sessionStorage.session
            .takeIf { it.userUid == uid }
        return cachedSession?.let { TutorialHelpers.toVideoRow(it) }
    }
}
