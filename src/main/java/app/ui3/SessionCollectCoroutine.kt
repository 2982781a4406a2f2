/*
 * Maps the speech engine's state to its cloud authorization refresh sequence and fingerprint. Only
 * changed pairs are collected into a VoiceSettingsCollector that shares the given LongRef.
 */
package app.ui3

import com.valmetia.newime.app.ValmetiaNewApplication
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class SessionCollectCoroutine(
    private val application: ValmetiaNewApplication,
    private val typingSpeedHistoryJson: Ref.LongRef,
) {
    suspend operator fun invoke() {
        val session = application.speechEngine.state
        session.map { it.cloudAuthorizationRefreshSequence to it.cloudAuthorizationRefreshFingerprint }.distinctUntilChanged().collect(VoiceSettingsCollector(typingSpeedHistoryJson, application, 1))
    }
}
