/*
 * Posts createOrder through the authenticated client with a Bearer header and the request
 * converted by RewardValidators.toSessionInfo.
 */
package reward

import app.network.AppNetwork

suspend fun RewardRepository?.SubmitWithBearerTokenAlt(
    token: String,
    request: OrderRequest,
): kotlin.Result<OrderCreateResponseDto> {
    val primary = AppNetwork.requireAuthClient().get(RewardApi::class.java)
    return run {
        primary.createOrder("Bearer $token", RewardValidators.toSessionInfo(request))
    }
}
