package app.ui3

import android.content.Context
import android.content.Intent
import app.config2.HomeTab2
import app.dispatch.SidebarKind
import app.remote.ClientSession
import app.settings.backup.UserSettings
import app.update.UpdateLevel
import com.ggdfwl.imezmsrf.R
import com.valmetia.newime.app.MainActivity

val TablePreviewRoutes = listOf("task-center/invite", "task-center/gifts", "task-center/gifts/{giftId}")

fun Context.mainActivityIntent(): Intent {
    // NEW_TASK is required when this Context is not an Activity. The extra marks the launch as
    // coming back from the IME host.
    return Intent(this, MainActivity::class.java)
        .addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS,
        )
        .putExtra("return_to_ime_host", true)
}

fun resolveMemberState(
    session: ClientSession,
    hasAccess: Boolean,
    accessibilityServiceEnabled: Boolean,
): MemberEntryState {
    // canUse is given whole epoch seconds, e.g. 1_700_000_000_999 ms becomes 1_700_000_000.
    val now = System.currentTimeMillis() / 1000L
    return when {
        // A disabled accessibility service overrides membership. Purchase is checked before the
        // access guide.
        !accessibilityServiceEnabled -> MemberEntryState.DISABLED
        !ClientSession.canUse(session, now, 1) -> MemberEntryState.PURCHASE
        !hasAccess -> MemberEntryState.GUIDE
        else -> MemberEntryState.OPEN
    }
}

fun toForceUpdateState(state: MemberPage): UpdateModalPolicy {
    // Blocks only for a FORCE update while the dialog is visible. A null update never blocks.
    return UpdateModalPolicy(mustBlock = state.dialogVisible && state.update?.updateLevel == UpdateLevel.FORCE)
}

fun routesForDestination(destination: SidebarKind): List<String> {
    return when (destination) {
        SidebarKind.VoiceSettings -> listOf("settings/voice")
        SidebarKind.ReadingSettings -> listOf("settings/voiceReading")
        SidebarKind.SettingsCenter -> listOf("settings/sidebar")
        SidebarKind.Tutorial -> listOf("tutorial")
        SidebarKind.Home -> listOf("home")
        // An empty list makes startTab fall through to the tab choice.
        SidebarKind.Member -> emptyList()
        SidebarKind.Privacy, SidebarKind.DeleteAccount -> listOf("mine")
        SidebarKind.CustomerService -> listOf("page/login")
        SidebarKind.ChangeGender -> listOf("settings/gender")
        SidebarKind.KeyboardFeedback -> listOf("settings/keyboardFeedback")
        SidebarKind.Unknown -> emptyList()
        SidebarKind.UserAgreement, SidebarKind.Notice -> listOf("web")
    }
}

// The destination's first route wins; otherwise the start tab decides.
fun startTab(destination: SidebarKind?, tab: HomeTab2?): String {
    if (destination != null) {
        val route = routesForDestination(destination).firstOrNull()
        if (route != null) {
            return route
        }
    }
    return if (tab == HomeTab2.VoiceReading) "settings/voiceReading" else "home"
}

fun isCoinRoute(pageId: String): Boolean {
    return pageId in setOf(
        "coin_detail",
        "coin_tasks",
        "exchange_records",
    )
}

fun freeMembershipKey(contentVersion: Int, accountKey: String): String {
    // Key example: freeMembershipKey(-3, " abc ") gives "free_membership:abc:0". A negative
    // version is clamped to 0.
    return "free_membership:${accountKey.trim()}:${contentVersion.coerceAtLeast(0)}"
}

fun createStartState(settings: UserSettings): PrivacyStartupPolicy {
    return PrivacyStartupPolicy(shouldBlockUi = settings.isPrivacyAgreementAcceptedCurrent())
}
