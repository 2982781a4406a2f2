/*
 * Packs profile inputs and refresh flags into results for the mine page; the tutorial mappers pass
 * their arguments through unchanged, while mapHolder filters reward assets and derives VIP status
 * from them.
 */
package feature.mine.ui

import app.remote.AccountType
import app.remote.TutorialItemState

class ProfileStateMapper {
    suspend fun mapTutorialItem(item: TutorialItemState, isRefreshing: Boolean, refreshError: String?): Triple<TutorialItemState, Boolean, String?> = Triple(item, isRefreshing, refreshError)

    suspend fun mapTutorialItemDetail(item: TutorialItemState, isRefreshing: Boolean, refreshError: String?): Triple<TutorialItemState, Boolean, String?> = Triple(item, isRefreshing, refreshError)

    suspend fun mapHolder(holder: Holder, isRefreshing: Boolean, refreshError: String?): MapInfo {
        val menus = holder.menus
        val session = holder.session
        val memberBenefitCount = holder.memberBenefitCount
        val rewardAssets = holder.rewardAssets
        val customerServiceHours = holder.customerServiceHours
        // Assets count only when logged in and their userUid equals the trimmed session uid, e.g.
        // session " u1 " matches assets "u1"; dropped assets make VIP fall back to
        // session.isAllowedNow.
        val resolvedAssets = rewardAssets?.takeIf { session.loginType != AccountType.NONE && it.userUid == session.userUid.trim() }
        val isVipActive = resolvedAssets?.vip ?: session.isAllowedNow
        return MapInfo(menus, session, memberBenefitCount, isVipActive, isRefreshing, refreshError, customerServiceHours, resolvedAssets != null)
    }
}
