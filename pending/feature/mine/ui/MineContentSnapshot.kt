/*
 * Bundles menus, session, benefit count, optional reward assets and service hours into one
 * immutable value.
 */
package feature.mine.ui

import app.remote.ClientSession
import reward.RewardAssets

private data class MineContentSnapshot(
    val menus: List<MineMenuItem>,
    val session: ClientSession,
    val memberBenefitCount: Int,
    val rewardAssets: RewardAssets?,
    val customerServiceHours: String
)
