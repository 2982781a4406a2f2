/*
 * Static tables and helpers for the config layer: JSON parser settings, the map from remote keys
 * to bundled asset files, and the full key set refresh fetches. It also holds built-in menu,
 * settings and voice-language lists, plus the phrase-group and JSON-merge helpers. All of it is
 * built when the object is first used, as read-only collections.
 */
package app.config2

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object ConfigDefaults {
    /**
     * ignoreUnknownKeys lets remote or bundled JSON carry fields the config classes lack without
     * failing the decode.
     */
    val lazyJson = Json { ignoreUnknownKeys = true }

    /**
     * Remote key to bundled asset file; the asset gives the base that the remote JSON for the same
     * key overlays.
     */
    val configTable = mapOf(
        "IME_AD_CONFIG" to "ad_config.json",
        "IME_APP_ABOUT_CONFIG" to "about_config.json",
        "IME_CUSTOMER_SERVICE_CONFIG" to "customer_service_faq.json",
        "IME_KEYBOARD_SETTINGS_MENU" to "keyboard_settings_menu.json",
        "IME_KEYBOARD_EMOJI_TABS" to "keyboard_emoji_tabs.json",
        "IME_VOICE_INPUT_LANGUAGES" to "voice_input_languages.json",
        "IME_MEMBER_PAGE_CONFIG" to "member_page_config.json",
        "IME_MEMBER_PURCHASE_COMPONENT" to "member_purchase_component.json",
        "IME_APP_ANNOUNCEMENT" to "app_announcement.json",
        "IME_POINT_READING_APP_RULES" to "point_reading_app_rules.json"
    )

    /**
     * Set union of the 10 asset-backed keys and 12 keys without an asset, 22 in all; refresh asks
     * for each of them.
     */
    val dialectCodes = configTable.keys + setOf(
        "IME_SETUP_COPY",
        "IME_APP_MENU_CONFIG",
        "IME_APP_COPY",
        "IME_FEATURE_FLAGS",
        "IME_WEEKLY_ACTIVITY_ENABLED",
        "IME_ONE_CLICK_LOGIN_CONFIG",
        "IME_H5_BRIDGE_CONFIG",
        "IME_NEW_USER_DEFAULTS",
        "IME_NETWORK_CONFIG",
        "IME_DICTIONARY_CONFIG",
        "IME_UPDATE_CONFIG",
        "IME_RUNTIME_TUNING"
    )

    /**
     * Built-in mine menu entries in display order. Entries with ids customer, voice_reading and
     * update are the ones visibleMenuItems can hide when they appear in a config's mineMenus.
     */
    val visibleItems = listOf(
        MineMenu(
            id = "voice_reading",
            title = "语音点读",
            description = "开启应用点读开关和系统无障碍服务后，直接点击可读文字即可朗读；Android 13 及以上支持触摸点读，Android 8 至 12 在原点击完成后朗读，不接管触摸。"
        ),
        MineMenu(
            id = "customer",
            title = "客服中心",
            description = "客服与常见问题"
        ),
        MineMenu(
            id = "voice_settings",
            title = "音色设置",
            description = "调整朗读音色、语速和语音输入方言"
        ),
        MineMenu(
            id = "keyboard_feedback",
            title = "震动音效",
            description = "调整按键振动和声音"
        ),
        MineMenu(
            id = "handwriting",
            title = "笔画粗细",
            description = "调整手写笔迹粗细"
        ),
        MineMenu(
            id = "candidate_text_size",
            title = "候选字大小",
            description = "调整键盘候选字显示大小"
        ),
        MineMenu(
            id = "gender",
            title = "性别设置",
            description = "仅保存在本机，可随时修改"
        ),
        MineMenu(
            id = "subscription",
            title = "管理自动订阅",
            description = "查看订阅和订单"
        ),
        MineMenu(
            id = "report",
            title = "投诉建议",
            description = "提交建议或问题"
        ),
        MineMenu(
            id = "about",
            title = "关于我们",
            description = "版本、协议和隐私"
        ),
        MineMenu(
            id = "privacy",
            title = "隐私政策",
            description = "查看当前隐私政策"
        ),
        MineMenu(
            id = "update",
            title = "检查更新",
            description = "检查新版本并更新"
        ),
        MineMenu(
            id = "login",
            title = "登录账号",
            description = "手机号验证码登录"
        ),
        MineMenu(
            id = "message",
            title = "消息通知",
            description = "查看系统通知"
        )
    )

    /**
     * Six built-in settings entries, kept in list order.
     */
    val visibleSettings = listOf(
        SettingsItem(
            id = "input",
            title = "输入设置",
            description = "输入方式与候选设置"
        ),
        SettingsItem(
            id = "handwriting",
            title = "手写设置",
            description = "手写笔迹和识别设置"
        ),
        SettingsItem(
            id = "voice",
            title = "语音设置",
            description = "语音输入和播报设置"
        ),
        SettingsItem(
            id = "feedback",
            title = "按键效果",
            description = "按键声音、振动和动画"
        ),
        SettingsItem(
            id = "clipboard",
            title = "剪贴板设置",
            description = "剪贴板历史和建议"
        ),
        SettingsItem(
            id = "sidebar",
            title = "侧边栏设置",
            description = "侧边栏符号设置"
        )
    )

    /**
     * Same seven names as dialectPhrases, held as a set for membership checks instead of an
     * ordered list.
     */
    val dialectNames = setOf(
        "普通话",
        "四川话",
        "山东话",
        "浙江话",
        "河南话",
        "广西话",
        "闽南语",
    )

    /**
     * Fallback for observeVoiceInputLanguages; the list order is the order the names are emitted
     * in.
     */
    val dialectPhrases = VoiceInputLanguagesConfig(
        languages = listOf(
            "普通话",
            "四川话",
            "山东话",
            "浙江话",
            "河南话",
            "广西话",
            "闽南语"
        )
    )

    val wechatPackages = setOf("wechat", "qq", "tim", "douyin", "ximalaya", "xiaohongshu")

    /**
     * Matches dotted identifiers of two or more segments, each starting with a letter, e.g.
     * abc.def_1; find() also matches inside longer text, so whole-string checks need matches().
     */
    val adPatternRegex = Regex("[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+")

    /**
     * The same dotted prefix followed by ":id/" and a name, e.g. abc.def:id/title_2.
     */
    val resourceIdPatternRegex = Regex("[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+:id/[a-zA-Z0-9_]+")

    val tabNames = setOf("recent", "hot", "smileys", "people", "nature", "activity")

    /**
     * Keys are action ids and values are icon names.
     */
    val iconMap = mapOf(
        "voice_settings" to "ic_keyboard_settings_voice",
        "point_read" to "ic_keyboard_settings_point_read",
        "keyboard_feedback" to "ic_keyboard_settings_feedback",
        "gender_settings" to "ic_keyboard_settings_gender",
        "tutorial" to "ic_keyboard_settings_tutorial",
        "skin" to "ic_keyboard_settings_skin",
        "photo_read" to "ic_keyboard_settings_photo_read",
        "upgrade" to "ic_keyboard_settings_upgrade",
        "customer_service" to "ic_keyboard_settings_customer_service",
        "clipboard" to "ic_keyboard_settings_clipboard",
        "all_settings" to "ic_keyboard_settings_all"
    )

    // Drops empty default groups and clears the flag on the rest.
    fun normalizePhrases(items: ArrayList<PhraseGroupConfig>): ArrayList<PhraseGroupConfig> {
        // Example: a group with id -1 and no phrases or items is dropped, while one with id -1 and
        // phrases, or any other id, is kept. The output is a new list in input order, and the
        // constructor call is positional, so its argument order must match PhraseGroupConfig's
        // parameters.
        return items.filter { 
            !isDefaultPhrase(it) || it.phrases.isNotEmpty() || it.phraseItems.isNotEmpty() 
        }.mapTo(ArrayList()) { 
            PhraseGroupConfig(it.name, it.phrases, it.id, it.phraseItems, false) 
        }
    }
    
    fun isDefaultPhrase(phrase: PhraseGroupConfig): Boolean {
        // id -1 marks a default group; setDialect keeps only these, and normalizePhrases drops
        // them when empty.
        return phrase.id == -1L
    }
    
    // Recursively overlays one JSON object onto another; keys only present in the base are kept.
    fun mergeJson(base: JsonElement, overlay: JsonElement): JsonElement {
        // Example: base {"a":1,"b":{"x":1}} and overlay {"b":{"y":2},"c":3} give
        // {"a":1,"b":{"x":1,"y":2},"c":3}; in base + overlay, the merged overlay entries replace
        // base entries of the same key.
        if (base is JsonObject && overlay is JsonObject) {
            return JsonObject(
                base + overlay.mapValues { (key, value) ->
                    base[key]?.let { mergeJson(it, value) } ?: value
                }
            )
        }
        // If either side is not an object the overlay wins whole, so arrays are replaced rather
        // than merged and a JSON null in the overlay replaces the base value.
        return overlay
    }
}
