/*
 * Builds a RewardApi from the shared client and returns its fetchFreeActivity result.
 */
package reward

import app.network.AppNetwork

suspend fun RewardRepository?.FetchMembershipStatusCoroutine(): kotlin.Result<String> {
    val api = AppNetwork.requireClient().get(RewardApi::class.java)
    return api.fetchFreeActivity()
}
