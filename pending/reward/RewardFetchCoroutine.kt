/*
 * Fetches reward assets through a RewardApi from NetworkModule's default service factory.
 */
package reward

import app.network.NetworkModule

internal suspend fun fetchAssets(): RewardAssetsDto =
    NetworkModule.serviceFactory().create(RewardApi::class.java).fetchAssetsCoroutine()
