/*
 * Returns RewardApi.fetchProfile's result, typed as Any, using NetworkModule.requireClient.
 */
package reward

import app.network.NetworkModule

suspend fun fetchRewardAdAction(): Any = NetworkModule.requireClient()
    .create(RewardApi::class.java)
    .fetchProfile()
