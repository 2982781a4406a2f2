/*
 * Builds a RewardApi from the shared client and returns its fetchAppConfig result.
 */
package reward

import app.network.AppNetwork

suspend fun RewardRepository?.LoadMembershipCoroutine(): kotlin.Result<String> {
    val api = AppNetwork.requireClient().get(RewardApi::class.java)
    return api.fetchAppConfig()
}
