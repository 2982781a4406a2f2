package app.remote

import app.network.Success
import app.network.ValmetiaNetwork
import java.io.IOException

/** The AI trial: whether this account may use the AI features (photo reading) without membership. */
class PhraseRepository(private val authRepository: AuthRepository) {
    /** GET ai/trial-status with the session's token; throws when the answer can't be had. */
    suspend fun checkTrial(): Boolean {
        val session = (authRepository.ensureSession() as? AuthSuccess)?.value as? ClientSession
            ?: throw IOException("No session for the AI trial status.")
        val api = ValmetiaNetwork.requireClient().create(ApiService::class.java)
        val result = ValmetiaNetwork.executeRequest { api.fetchAiTrialStatus("Bearer ${session.token}") }
        val status = (result as? Success)?.data as? AiTrialStatusDto
            ?: throw IOException("AI trial status unavailable: $result")
        return status.active
    }
}
