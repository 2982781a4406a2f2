/*
 * Carries menus, session, membership flags and refresh status as one immutable value;
 * showMembershipCard stays true unless a caller passes false.
 */
package feature.mine.ui

import app.remote.ClientSession
import app.config2.MineMenu

data class MineUiState(
    val menus: List<MineMenu>,
    val session: ClientSession,
    val memberBenefitCount: Int,
    val isVip: Boolean,
    val isRefreshing: Boolean,
    val refreshError: String?,
    val customerServiceHours: String,
    val hasMembershipAssets: Boolean,
    val showMembershipCard: Boolean = true
)
