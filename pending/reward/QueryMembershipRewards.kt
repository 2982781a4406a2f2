/*
 * Sends updateProfile through the authenticated client, passing the token as a "Bearer " header
 * together with the request.
 */
package reward

import app.network.AppNetwork

suspend fun RewardRepository.QueryMembershipRewards(
    token: String,
    request: RewardNicknameUpdateRequestDto,
): kotlin.Result<String> {
    val primary = AppNetwork.requireAuthClient().get(RewardApi::class.java)
    val authHeader = "Bearer $token"
    return primary.updateProfile(authHeader, request)
}
