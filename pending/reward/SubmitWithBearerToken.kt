/*
 * Creates an order via the authenticated client, sending a Bearer header and the request as
 * converted by RewardValidators.toSessionInfo.
 */
package reward

import app.network.AppNetwork

suspend fun RewardRepository?.SubmitWithBearerToken(
    token: String,
    request: OrderRequest,
): kotlin.Result<OrderCreateResponseDto> {
    val primary = AppNetwork.requireAuthClient().get(RewardApi::class.java)
    return run {
        primary.createOrder("Bearer $token", RewardValidators.toSessionInfo(request))
    }
}
