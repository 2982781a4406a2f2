/*
 * Turns a map of raw remote config strings into a NordeVexAppConfig, decoding each key on its own
 * and falling back to the supplied local config piece by piece. buildConfig is the entry point: it
 * decodes each entry with one lenient Json instance and lays non-blank text over the fallback.
 * Feature flags are narrowed so the remote can only turn them off, and every URL goes through a
 * host check: isTrustedUrl or resolveUrl for content URLs, normalizeHost for WebView origins, and
 * an exact-host rule for the business API. A bad value under one key never changes another key's
 * result.
 */
package app.config2

import app.update.UpdateConfigParser
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.Collections

/**
 * 远端配置校验：URL 只接受受信任域名/后缀，单项错误不影响其他内容。
 * 远端只能钳制/关闭能力开关，不能打开客户端已关闭的功能。
 */
object RemoteConfigMapper {
    /**
     * Unknown JSON keys are ignored, and coerceInputValues makes a null for a non-nullable field
     * with a default take that default, so partial or extra remote fields still decode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    private val hostPattern = Regex("^https://([^/:?#@]+)(?::([0-9]+))?$")
    /**
     * isTrustedUrl compares hosts against this set by exact equality, so subdomains of these hosts
     * are not accepted.
     */
    private val trustedHosts = setOf(
        "input.partner-one.example",
        "ime.service.example",
        "mobile.partner-two.example",
        "portal.service.example",
        "site.partner-three.example",
    )
    /**
     * Allowlist of mine-menu ids, taken from the ids of ConfigDefaults.visibleItems; remote
     * entries with any other id are dropped.
     */
    private val tutorialKeys = ConfigDefaults.visibleItems.mapTo(linkedSetOf()) { it.id }
    /**
     * Allowlist of settings-menu ids, taken from the ids of ConfigDefaults.visibleSettings.
     */
    private val menuKeys = ConfigDefaults.visibleSettings.mapTo(linkedSetOf()) { it.id }

    fun parseMenus(
        raw: String?,
        fallback: NordeVexAppConfig,
    ): Pair<List<MineMenu>, List<SettingsItem>> {
        // A null or undecodable payload returns both fallback lists unchanged.
        val remote = raw
            ?.let { runCatching { json.decodeFromString(RemoteAppMenuConfig.serializer(), it) }.getOrNull() }
            ?: return fallback.mineMenus to fallback.settingsMenus

        // A missing mine list keeps the fallback, but a present list whose entries are all
        // filtered out yields an empty menu. Remote order and any duplicate ids are kept as given.
        val mine = remote.mine
            ?.mapNotNull { item ->
                if (item.enabled != true || item.id !in tutorialKeys) return@mapNotNull null
                // A blank remote title or description borrows the local item's text for the same
                // id; if the title is still blank, the entry is dropped.
                val local = fallback.mineMenus.find { it.id == item.id }
                val title = item.title.ifBlank { local?.title.orEmpty() }
                val description = item.description.ifBlank { local?.description.orEmpty() }
                MineMenu(item.id, title, description).takeIf { title.isNotBlank() }
            }
            ?: fallback.mineMenus

        val settings = remote.settings
            ?.mapNotNull { item ->
                if (item.enabled != true || item.id !in menuKeys) return@mapNotNull null
                // Same rules as the mine menu: enabled must be exactly true and the id must be in
                // menuKeys.
                val local = fallback.settingsMenus.find { it.id == item.id }
                val title = item.title.ifBlank { local?.title.orEmpty() }
                val description = item.description.ifBlank { local?.description.orEmpty() }
                SettingsItem(item.id, title, description).takeIf { title.isNotBlank() }
            }
            ?: fallback.settingsMenus

        return mine to settings
    }

    fun buildConfig(
        remote: Map<String, String>,
        fallback: NordeVexAppConfig,
    ): NordeVexAppConfig {
        // Each blank text field falls back to the current value on its own, so a payload that sets
        // only heroTitle changes only heroTitle.
        val setup = remote["IME_SETUP_COPY"]
            ?.let { runCatching { json.decodeFromString(SetupCopy.serializer(), it) }.getOrNull() }
            ?.let { part ->
                val current = fallback.setupCopy
                SetupCopy(
                    videoTutorial = part.videoTutorial.ifBlank { current.videoTutorial },
                    tagline = part.tagline.ifBlank { current.tagline },
                    heroTitle = part.heroTitle.ifBlank { current.heroTitle },
                    enableAction = part.enableAction.ifBlank { current.enableAction },
                    enabledState = part.enabledState.ifBlank { current.enabledState },
                    switchAction = part.switchAction.ifBlank { current.switchAction },
                    selectedState = part.selectedState.ifBlank { current.selectedState },
                    completeDescription = part.completeDescription.ifBlank { current.completeDescription },
                    enableWarningTitle = part.enableWarningTitle.ifBlank { current.enableWarningTitle },
                    enableWarningConfirm = part.enableWarningConfirm.ifBlank { current.enableWarningConfirm },
                    tutorialVideoUrl = part.tutorialVideoUrl.resolveUrl(current.tutorialVideoUrl),
                )
            }
            ?: fallback.setupCopy

        // Returns both menu lists as one pair, which is split into mineMenus and settingsMenus
        // when the config is built.
        val menus = parseMenus(remote["IME_APP_MENU_CONFIG"], fallback)

        val copy = parseCopy(remote["IME_APP_COPY"])
            ?.let { overrides ->
                val flattened = buildMap<String, String> {
                    // Turns nested objects into dotted keys; for example {"login":{"title":"Sign
                    // in"}} becomes "login.title" to "Sign in". Arrays are skipped, and JSON null
                    // or blank strings add nothing; numbers and booleans are stored as their text.
                    fun flatten(prefix: String, element: JsonObject) {
                        element.forEach { (key, value) ->
                            val path = if (prefix.isEmpty()) key else "$prefix.$key"
                            when (value) {
                                is JsonObject -> flatten(path, value)
                                is JsonPrimitive -> value.contentOrNull?.takeIf { it.isNotBlank() }?.let { put(path, it) }
                                else -> Unit
                            }
                        }
                    }
                    flatten("", overrides)
                }
                // Only keys that already exist in the fallback copy are overridden, and the
                // right-hand map wins on a clash, so the remote cannot add new keys.
                fallback.appCopy + flattened.filterKeys { it in fallback.appCopy }
            }
            ?: fallback.appCopy

        // The result is true only when the local value is true and the remote is not explicitly
        // false. Local false with remote true gives false; local true with remote null gives true.
        fun flag(remoteValue: Boolean?, fallbackValue: Boolean) = fallbackValue && remoteValue != false

        val remoteFlags = remote["IME_FEATURE_FLAGS"]
            ?.let { runCatching { json.decodeFromString(RemoteFeatureFlags.serializer(), it) }.getOrNull() }
        val flags = remoteFlags?.let { item ->
            val current = fallback.featureFlags
            FeatureFlags(
                friendChatEnabled = flag(item.friendChatEnabled, current.friendChatEnabled),
                voiceInputEnabled = flag(item.voiceInputEnabled, current.voiceInputEnabled),
                voiceReadingEnabled = flag(item.voiceReadingEnabled, current.voiceReadingEnabled),
                photoReadEnabled = flag(item.photoReadEnabled, current.photoReadEnabled),
                quickMemberPurchaseEnabled = flag(
                    item.quickMemberPurchaseEnabled,
                    current.quickMemberPurchaseEnabled,
                ),
                alipayEnabled = flag(item.alipayEnabled, current.alipayEnabled),
                wechatPayEnabled = flag(item.wechatPayEnabled, current.wechatPayEnabled),
                customerServiceEnabled = flag(item.customerServiceEnabled, current.customerServiceEnabled),
                updateCheckEnabled = flag(item.updateCheckEnabled, current.updateCheckEnabled),
                jalviVelDictionaryUpdateEnabled = flag(
                    item.jalviVelDictionaryUpdateEnabled,
                    current.jalviVelDictionaryUpdateEnabled,
                ),
                attributionEnabled = flag(item.attributionEnabled, current.attributionEnabled),
                h5BridgeEnabled = flag(item.h5BridgeEnabled, current.h5BridgeEnabled),
                oneClickLoginEnabled = flag(item.oneClickLoginEnabled, current.oneClickLoginEnabled),
            )
        } ?: fallback.featureFlags

        // Only an unquoted JSON true turns this on; the string "true", malformed JSON or a missing
        // key all give false rather than a fallback value.
        val weeklyActivityEnabled = remote["IME_WEEKLY_ACTIVITY_ENABLED"]
            ?.let { runCatching { json.parseToJsonElement(it) }.getOrNull() }
            ?.let { it as? JsonPrimitive }
            ?.takeUnless { it.isString }
            ?.booleanOrNull == true

        val oneClickLoginRemote = remote["IME_ONE_CLICK_LOGIN_CONFIG"]
            ?.let { runCatching { json.decodeFromString(RemoteOneClickLoginConfig.serializer(), it) }.getOrNull() }
        // Both fields are needed. A blank businessId after trimming, or a null
        // agreementInitiallyChecked, discards the whole remote object.
        val oneClickLoginConfig = oneClickLoginRemote?.let { config ->
            val businessId = config.businessId
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: return@let fallback.oneClickLoginConfig
            val agreementInitiallyChecked = config.agreementInitiallyChecked
                ?: return@let fallback.oneClickLoginConfig
            OneClickLoginConfig(businessId, agreementInitiallyChecked)
        } ?: fallback.oneClickLoginConfig

        val h5Config = remote["IME_H5_BRIDGE_CONFIG"]
            ?.let { runCatching { json.decodeFromString(RemoteH5BridgeConfig.serializer(), it) }.getOrNull() }
            ?.trustedOrigins
            ?.takeIf { it.isNotEmpty() }
            ?.let { origins ->
                // 任一条来源不合法都整组 fallback，避免远端半生效改变 WebView 信任集合。
                origins.map(::normalizeHost).takeIf { hosts -> hosts.all { it != null } }
            }
            ?.let { hosts -> hosts.filterNotNull().distinct().takeIf { it.isNotEmpty() } }
            ?.let { hosts -> H5BridgeConfig(Collections.unmodifiableList(ArrayList(hosts))) }
            ?: fallback.h5BridgeConfig

        // 业务接口地址只能切到与当前环境同一主机的 HTTPS 443 地址，且不带账号、查询和片段。
        val networkConfig = remote["IME_NETWORK_CONFIG"]
            ?.let { runCatching { json.decodeFromString(RemoteNetworkConfig.serializer(), it) }.getOrNull() }
            ?.businessApiBaseUrl
            ?.let { raw ->
                val url = raw.trim().toHttpUrlOrNull() ?: return@let null
                val current = fallback.networkConfig
                val expectedHost = current.environment.host
                if (
                    url.scheme != "https" ||
                    url.host != expectedHost ||
                    url.port != 443 ||
                    url.username.isNotEmpty() ||
                    url.password.isNotEmpty() ||
                    url.query != null ||
                    url.fragment != null
                ) {
                    return@let null
                }
                // Stores the URL in HttpUrl's normalized string form and keeps the current
                // environment.
                NetworkConfig(url.toString(), current.environment)
            }
            ?: fallback.networkConfig

        // 词库地址只接受受信任的 HTTPS 域名；坏 URL 回退到本地默认地址。
        val remoteDictionary = remote["IME_DICTIONARY_CONFIG"]
            ?.let { runCatching { json.decodeFromString(RemoteDictionaryConfig.serializer(), it) }.getOrNull() }
        // A missing key, bad JSON, unparsable URL or untrusted host all leave the fallback catalog
        // URL.
        val dictionaryConfig = DictionaryConfig(
            remoteDictionary?.catalogUrl.resolveUrl(fallback.dictionaryConfig.catalogUrl),
        )

        // Missing input, or a parser exception, gives null here and not the fallback's
        // updateConfig.
        val updateConfig = remote["IME_UPDATE_CONFIG"]
            ?.let { raw -> runCatching { UpdateConfigParser.parse(raw) }.getOrNull() }

        // 远端可调参数只允许在安全闭区间内生效；坏值逐项回退，避免一个字段拖垮整组配置。
        val runtimeTuning = remote["IME_RUNTIME_TUNING"]
            ?.let { runCatching { json.decodeFromString(RemoteRuntimeTuning.serializer(), it) }.getOrNull() }
            ?.let { tuning ->
                val current = fallback.runtimeTuning
                // Each value is checked against its own closed range. For example, a recording
                // duration of 5 falls back to the current value while 120 is used, and nothing
                // changes the other three fields.
                RuntimeTuning(
                    tuning.voiceRecordingDurationSeconds
                        ?.takeIf { it in 10..300 }
                        ?: current.voiceRecordingDurationSeconds,
                    tuning.nordeVexRefreshIntervalMs
                        ?.takeIf { it in 60_000L..3_600_000L }
                        ?: current.nordeVexRefreshIntervalMs,
                    tuning.paymentConfigRefreshIntervalMs
                        ?.takeIf { it in 60_000L..3_600_000L }
                        ?: current.paymentConfigRefreshIntervalMs,
                    tuning.memberRuleWaitMillis
                        ?.takeIf { it in 1_000L..60_000L }
                        ?: current.memberRuleWaitMillis,
                )
            }
            ?: fallback.runtimeTuning

        // The raw string is stored verbatim when it parses as a JSON object; arrays, primitives or
        // bad JSON keep the fallback.
        val newUserDefaults = remote["IME_NEW_USER_DEFAULTS"]?.takeIf { parseCopy(it) != null }
                ?: fallback.newUserDefaultsJson

        return NordeVexAppConfig(
            setupCopy = setup,
            mineMenus = menus.first,
            settingsMenus = menus.second,
            appCopy = copy,
            featureFlags = flags,
            weeklyActivityEnabled = weeklyActivityEnabled,
            oneClickLoginConfig = oneClickLoginConfig,
            h5BridgeConfig = h5Config,
            networkConfig = networkConfig,
            dictionaryConfig = dictionaryConfig,
            updateConfig = updateConfig,
            runtimeTuning = runtimeTuning,
            newUserDefaultsJson = newUserDefaults,
        )
    }

    /**
     * Needs https and an exact host match in trustedHosts; port and path are not checked, and any
     * parse failure returns false.
     */
    fun isTrustedUrl(value: String): Boolean =
        value.trim().toHttpUrlOrNull()?.let { url -> url.isHttps && url.host in trustedHosts } == true

    /**
     * Returns null for a null string, malformed JSON or any top-level value that is not an object.
     */
    private fun parseCopy(value: String?): JsonObject? =
        value?.let { raw -> runCatching { json.parseToJsonElement(raw) as? JsonObject }.getOrNull() }

    /**
     * A null, unparsable or untrusted value returns the fallback; otherwise it returns HttpUrl's
     * normalized form of the trimmed input.
     */
    private fun String?.resolveUrl(fallback: String): String =
        this?.trim()?.toHttpUrlOrNull()?.toString()?.takeIf(::isTrustedUrl) ?: fallback

    /**
     * Only lowercase letters and digits count, which is safe because the domain is lowercased
     * before the label checks.
     */
    private fun isHostChar(char: Char): Boolean = char in 'a'..'z' || char in '0'..'9'

    private fun normalizeHost(source: String): String? {
        val match = hostPattern.matchEntire(source.trim()) ?: return null
        val host = match.groupValues[1]
        val port = match.groupValues[2]
        // WebView 信任来源只接受默认的 443 端口。
        if (port.isNotEmpty() && port != "443") return null
        // A wildcard is allowed only as a single leading "*." prefix; a "*" anywhere else makes
        // pattern and contains('*') disagree, or else fails the label character check.
        val pattern = host.startsWith("*.")
        val domain = host.removePrefix("*.").lowercase()
        if (pattern != host.contains('*')) return null
        if (domain.length > 253) return null
        // Each dot-separated label must be 1 to 63 characters, start and end with a letter or
        // digit, and contain only letters, digits and hyphens.
        val labels = domain.split('.')
        if (
            labels.size < 2 ||
            // 只由数字和点组成的主机（IP 地址）不接受。
            domain.all { char -> char in '0'..'9' || char == '.' } ||
            labels.any { label ->
                label.length !in 1..63 ||
                    !isHostChar(label.first()) ||
                    !isHostChar(label.last()) ||
                    label.any { char -> !isHostChar(char) && char != '-' }
            }
        ) return null
        val trustedInternalRoot = domain.endsWith(".service.example") ||
            (pattern && domain == "service.example")
        if (!trustedInternalRoot) return null
        return buildString {
            append("https://")
            if (pattern) append("*.")
            append(domain)
        }
    }

    /**
     * Uses the same dotted-key form that buildConfig's copy flattening produces, such as
     * "login.title".
     */
    val defaultCopy = mapOf(
        "common.loading" to "加载中…",
        "common.retry" to "重试",
        "common.confirm" to "确定",
        "common.cancel" to "取消",
        "common.close" to "关闭",
        "common.networkError" to "请求失败",
        "login.title" to "登录账号",
        "login.phoneHint" to "请输入手机号",
        "login.codeHint" to "请输入验证码",
        "login.sendCode" to "获取验证码",
        "login.submit" to "登录",
        "login.agreementPrefix" to "登录即同意",
        "tutorial.emptyTitle" to "暂无教程视频",
        "tutorial.unconfiguredUrl" to "视频地址未配置",
        "tutorial.untrustedUrl" to "视频地址不受信任",
        "update.checking" to "正在检查更新…",
        "update.latest" to "当前已经是最新版本",
        "update.updateNow" to "立即更新",
        "update.checkAgain" to "重新下载",
        "member.serviceUnavailable" to "会员服务暂不可用，请稍后重试",
        "member.agreementRequired" to "请先同意会员服务协议",
        "member.paymentFailed" to "支付失败",
        "member.paymentProcessing" to "支付结果尚未确认",
        "keyboard.voiceHold" to "按住说话",
        "keyboard.voiceCancel" to "松开取消",
        "keyboard.clipboardEmpty" to "暂无剪贴板内容",
        "keyboard.photoReadUnavailable" to "拍照朗读暂未配置",
    )
}

/** 按支付渠道读取对应的开关。 */
fun FeatureFlags.isPaymentChannelEnabled(channel: PaymentChannel): Boolean =
    when (channel.ordinal) {
        // Matches on the enum's position: ordinal 0 reads alipayEnabled and ordinal 1 reads
        // wechatPayEnabled. Any other ordinal throws NoWhenBranchMatchedException.
        0 -> alipayEnabled
        1 -> wechatPayEnabled
        else -> throw NoWhenBranchMatchedException()
    }
