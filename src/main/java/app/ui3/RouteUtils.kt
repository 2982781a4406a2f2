/*
 * Pure routing rules for the main navigation. They decide the start route, when a target route
 * should interrupt the current one, how sidebar destinations and start tabs map to routes, and
 * which routes count as main tabs or top-level items. Member and forced-update states are derived
 * here too. The route sets at the top are shared by several functions, so renaming a route means
 * changing every set and literal that names it.
 */
@file:JvmName("RouteUtils")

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

/**
 * Only these three count as main tabs in areBothMainTabs. "member" is a top-level destination but
 * is not listed here.
 */
val mainBottomNavRoutes = setOf("home", "tutorial", "mine")

val TablePreviewRoutes = listOf("task-center/invite", "task-center/gifts", "task-center/gifts/{giftId}")

val topLevelDestinations = listOf(
    TopLevelDestination("home", "首页", R.drawable.ic_nav_home),
    TopLevelDestination("tutorial", "教程", R.drawable.ic_nav_tutorial),
    TopLevelDestination("member", "会员", R.drawable.ic_nav_member),
    TopLevelDestination("mine", "我的", R.drawable.ic_nav_mine),
)

/**
 * These routes may sit over a cached home state without redirectRoute pushing them back to setup.
 */
val overlayRoutes = setOf("setupTutorialVideo")

fun resolveStartRoute(
    settings: UserSettings,
    imeStatus: ImeSetupStatus,
): String {
    // Checks run in onboarding order. For example, with the agreement and gender done but the IME
    // enabled and not selected, the result is "setup".
    return when {
        !settings.isPrivacyAgreementAcceptedCurrent -> "privacyAgreement"
        !settings.genderSelectionCompleted -> "genderSetup"
        !imeStatus.enabled || !imeStatus.selected -> "setup"
        else -> "home"
    }
}

fun isHomeRoute(route: String): Boolean {
    return route == "home"
}

/**
 * Returns the target when the current route must give way to it, or null to stay. For example,
 * target "setup" from "setupTutorialVideo" gives null with a cached home state and "setup" without
 * one.
 */
fun redirectRoute(targetRoute: String, currentRoute: String, hasCachedHomeState: Boolean): String? {
    val redirectElse = when {
        targetRoute == "privacyAgreement" && currentRoute !in setOf(
            "privacyAgreement", "web",
        ) -> targetRoute
        targetRoute == "genderSetup" && currentRoute !in setOf(
            "genderSetup", "privacyAgreement", "web",
        ) -> targetRoute
        targetRoute == "setup" && currentRoute !in setOf(
            "setup", "privacyAgreement", "genderSetup",
        ) && !(hasCachedHomeState && currentRoute in overlayRoutes) -> targetRoute
        // Home forces itself out of only the setup and gender screens.
        targetRoute == "home" && currentRoute in setOf("setup", "genderSetup") -> targetRoute
        else -> null
    }
    return redirectElse
}

/**
 * FLAG_ACTIVITY_NEW_TASK is required when this context is not an activity.
 */
fun Context.mainActivityIntent(): Intent {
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
    // Seconds since the epoch, passed to isAllowedAt with 1. The order makes a disabled service
    // win over purchase and guide.
    val now = System.currentTimeMillis() / 1000L
    return when {
        !accessibilityServiceEnabled -> MemberEntryState.DISABLED
        !ClientSession.isAllowedAt(session, 1, now) -> MemberEntryState.PURCHASE
        !hasAccess -> MemberEntryState.GUIDE
        else -> MemberEntryState.OPEN
    }
}

/**
 * True only when the dialog is showing and the update is FORCE. A null update gives false.
 */
fun toForceUpdateState(state: UpdateUiState): UpdateModalPolicy {
    return UpdateModalPolicy(state.dialogVisible && state.update?.updateLevel == UpdateLevel.FORCE)
}

/**
 * Each destination maps to at most one route. An empty list means there is no route, and startTab
 * then falls back to the tab.
 */
fun routesForDestination(destination: SidebarKind): List<String> {
    return when (destination) {
        SidebarKind.VoiceSettings -> listOf("settings/voice")
        SidebarKind.ReadingSettings, SidebarKind.VoiceReadingSettings -> listOf("settings/voiceReading")
        SidebarKind.SettingsCenter -> listOf("settings/sidebar")
        SidebarKind.Settings -> listOf("settings")
        SidebarKind.Tutorial -> listOf("tutorial")
        SidebarKind.Home -> listOf("home")
        SidebarKind.Member -> emptyList()
        SidebarKind.Privacy, SidebarKind.DeleteAccount -> listOf("mine")
        SidebarKind.CustomerService -> listOf("page/login")
        SidebarKind.ChangeGender, SidebarKind.GenderSettings -> listOf("settings/gender")
        SidebarKind.KeyboardFeedback -> listOf("settings/keyboardFeedback")
        SidebarKind.Unknown -> emptyList()
        SidebarKind.UserAgreement, SidebarKind.Notice -> listOf("web")
        else -> emptyList()
    }
}

// The destination's first route wins; otherwise the start tab decides.
fun startTab(destination: SidebarKind?, tab: HomeTab2?): String {
    // For example, Member maps to no route, so the tab decides: VoiceReading gives
    // "settings/voiceReading", and anything else or null gives "home".
    if (destination != null) {
        val route = routesForDestination(destination).firstOrNull()
        if (route != null) {
            return route
        }
    }
    return if (tab == HomeTab2.VoiceReading) "settings/voiceReading" else "home"
}

fun areBothMainTabs(currentRoute: String?, targetRoute: String?): Boolean {
    // A null route is never in the set, so a null on either side gives false.
    return targetRoute in mainBottomNavRoutes && currentRoute in mainBottomNavRoutes
}

fun isCoinRoute(pageId: String): Boolean {
    return pageId in setOf(
        "coin_detail",
        "coin_tasks",
        "exchange_records",
    )
}

/**
 * Trims the key and clamps negative versions to zero: version -3 with " abc " gives
 * "free_membership:abc:0".
 */
fun freeMembershipKey(contentVersion: Int, accountKey: String): String {
    return "free_membership:${accountKey.trim()}:${contentVersion.coerceAtLeast(0)}"
}

/** Turning point reading on needs membership unless the user is a member or it is already on. */
fun requiresMember(isVip: Boolean, enabled: Boolean, turningOn: Boolean): Boolean = turningOn && !isVip && !enabled

fun createStartState(settings: UserSettings): PrivacyStartupPolicy {
    return PrivacyStartupPolicy(settings.isPrivacyAgreementAcceptedCurrent)
}

fun isRouteMatching(
    isTopLevel: Boolean,
    currentRoute: String?,
    currentRouteTemplate: String?,
    currentPageId: String?,
    preloadTargetUnavailable: Boolean,
    mainBottomNavHidden: Boolean,
): Boolean {
    // Any one of these conditions rules out a match.
    if (!isTopLevel || currentRouteTemplate == null || preloadTargetUnavailable || mainBottomNavHidden) return false
    // Page routes are compared with the current page id put into the template.
    val routeTarget = if (currentRouteTemplate == "page/{pageId}") {
        "page/$currentPageId"
    } else {
        currentRouteTemplate
    }
    // A template naming any top-level destination matches even when it differs from the current
    // route.
    return routeTarget == currentRoute || topLevelDestinations.any { it.route == routeTarget }
}

fun getNavItems(): List<TopLevelDestination> {
    return topLevelDestinations
}

/** What the voice-reading entry offers: the service is off, membership is needed, the access guide, or reading itself. */
enum class MemberEntryState { DISABLED, PURCHASE, GUIDE, OPEN }
