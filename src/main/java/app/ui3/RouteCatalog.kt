/*
 * Turns a navigation route into a spoken page announcement. Fixed routes take their title and
 * summary from routeCatalogMap. resolveRouteEntry finds them for standalone routes from web
 * titles, tutorial videos, personal routes and menu entries, and buildRouteCard takes them as
 * resolvedTitle and resolvedSummary. buildRouteCard then fills the page template, or the default
 * from AppAnnouncementConfig, and wraps the text in an AutoBroadcastRequest.
 */
package app.ui3

import app.config2.AppAnnouncementConfig
import app.config2.MineMenu
import app.config2.TutorialVideo

object RouteCatalog {
    val routeCatalogMap: Map<String, RouteAnnouncementContent> = mapOf(
        "home" to RouteAnnouncementContent("首页", "可使用常用语和语音点读功能"),
        "tutorial" to RouteAnnouncementContent("教程", "可查看输入法功能教程"),
        "member" to RouteAnnouncementContent("会员", "可查看会员权益并选择套餐"),
        "mine" to RouteAnnouncementContent("我的", "可查看账户和应用服务"),
        "settings" to RouteAnnouncementContent("设置", "可调整输入法与应用设置"),
        "settings/input" to RouteAnnouncementContent("输入设置", "可调整输入方式和候选词设置"),
        "settings/handwriting" to RouteAnnouncementContent("手写设置", "可调整手写识别和书写体验"),
        "settings/voice" to RouteAnnouncementContent("语音设置", "可调整语音识别和播报设置"),
        "settings/keyboardFeedback" to RouteAnnouncementContent("按键效果", "可调整按键声音、振动和动画"),
        "settings/clipboard" to RouteAnnouncementContent("剪贴板", "可管理剪贴板功能"),
        "settings/sidebar" to RouteAnnouncementContent("侧边栏", "可调整侧边栏符号"),
        "setupTutorialVideo" to RouteAnnouncementContent("视频教程", "请观看视频了解如何启用和切换输入法"),
        "privacyAgreement" to RouteAnnouncementContent("个人信息保护提示", "请阅读相关协议后选择同意或退出"),
    )
    val personalRoutes: Map<String, RouteAnnouncementContent> = mapOf(
        "personal_info" to RouteAnnouncementContent("个人信息", "可查看和管理账号个人信息"),
    )
    /**
     * Routes missing from the catalog; buildRouteCard needs a resolved, non-blank title for them.
     */
    val standaloneRouteKeys: Set<String> = setOf("setup", "tutorialDetail/{videoId}", "page/{pageId}", "web")

    /**
     * Joins with '。' unless first already ends in a listed mark: ("设置", "x") gives "设置。x". first
     * must not be empty, since last() throws.
     */
    fun appendSentence(first: String, second: String): String =
        first + (if (first.last() in setOf('。', '！', '？', '!', '?', '；', ';')) "" else "。") + second

    /**
     * Trims, turns blank into null and keeps at most 180 characters.
     */
    fun trimSummary(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }?.take(180)

    fun resolveRouteEntry(
        route: String?,
        videoId: String?,
        webTitle: String?,
        tutorialVideoEntries: List<TutorialVideo>,
        mineMenus: List<MineMenu>,
    ): RouteAnnouncementContent? {
        // For "page/{pageId}" the videoId argument is the page id; three coin ids yield null, and
        // personalRoutes wins over a menu with the same id.
        return when (route) {
            null -> null
            "web" -> webTitle?.let { RouteAnnouncementContent(title = it, summary = null) }
            "tutorialDetail/{videoId}" -> tutorialVideoEntries.firstOrNull { it.id == videoId }
                ?.let { video -> RouteAnnouncementContent(video.title, trimSummary(video.description)) }
            "page/{pageId}" -> videoId?.takeUnless { it in setOf("coin_tasks", "coin_detail", "exchange_records") }
                ?.let { pageId -> personalRoutes[pageId] ?: mineMenus.firstOrNull { it.id == pageId }
                    ?.let { menu -> RouteAnnouncementContent(menu.title, trimSummary(menu.description)) } }
            else -> null
        }
    }

    fun buildRouteCard(
        route: String?,
        resolvedTitle: String?,
        config: AppAnnouncementConfig,
        resolvedSummary: String?,
    ): AutoBroadcastRequest? {
        if (route == null) return null
        val entry = (if (route in standaloneRouteKeys) {
            resolvedTitle?.trim()?.takeIf { it.isNotEmpty() }?.let {
                RouteAnnouncementContent(it, trimSummary(resolvedSummary))
            }
        } else {
            routeCatalogMap[route]
        }) ?: return null
        val page = config.pages[route]
        val global = config.global
        // A blank page template falls back to the global default.
        val template = page?.takeIf { it.isNotBlank() } ?: global.defaultPageText
        val titleBehindTemplate = "{title}" in template
        val summaryBehindTemplate = "{summary}" in template
        val title = entry.title
        val summary = entry.summary
        // Gives no card when the template needs {summary} but there is none, or when braces remain
        // after substitution, e.g. an unknown placeholder.
        val renderedText = template
            .takeIf { !summaryBehindTemplate || summary != null }
            ?.replace("{title}", title)
            ?.replace("{summary}", summary.orEmpty())
            ?.trim()
            ?.takeIf { it.isNotEmpty() && '{' !in it && '}' !in it }
            ?: return null
        // A missing title or summary is added as a sentence: template "{title}" for settings
        // renders "设置", then becomes "设置。可调整输入法与应用设置". Negative delays become 0.
        return AutoBroadcastRequest(
            text = renderedText
                .let { if (titleBehindTemplate || title in it) it else appendSentence(title, it) }
                .let { text -> summary?.takeUnless { text.contains(it) }?.let { if (summaryBehindTemplate) text else appendSentence(text, it) } ?: text },
            delayMs = global.delayMs.coerceAtLeast(0).toLong(),
            minIntervalMs = global.minIntervalMs.coerceAtLeast(0).toLong(),
            capabilityEnabled = global.enabled,
            allowWithScreenReader = global.allowWithScreenReader,
            requiresUserOptIn = true,
            dedupeKey = "page:$route:$title",
        )
    }

    /**
     * Null once the IME is both enabled and selected.
     */
    fun describeStepStatus(status: ImeSetupStatus): String? = when {
        !status.enabled -> "当前是第一步，启用快写输入法"
        !status.selected -> "当前是第二步，切换到快写输入法"
        else -> null
    }
}
