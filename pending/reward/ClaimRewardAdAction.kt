/*
 * Builds a RewardApi from NetworkModule.createSingleAttempt and calls updateProfile with a Bearer
 * header.
 */
package reward

import app.network.NetworkModule

suspend fun claimRewardAdAction(
    token: String,
    body: RewardNicknameUpdateRequestDto,
): Any = NetworkModule.createSingleAttempt()
    .create(RewardApi::class.java)
    .updateProfile("Bearer $token", body)
