/*
 * Turns a raw JSON string into an AdConfig or null. Top-level and autoPreload fields are
 * shape-checked on the JsonObject tree, decoded through the Remote serializers, then
 * range-checked; any failure returns null for the whole config. A failing placement instead falls
 * back to defaultPlacement, and the map is filled in PlacementKey order.
 */
package app.config2

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal object AdConfigParser {
    /**
     * Used with matches, so the whole trimmed appId must be a 5 then exactly six digits, e.g.
     * 5012345.
     */
    private val appIdPattern = Regex("5[0-9]{6}")

    private val json = Json {
        explicitNulls = false
    }

    // 不参与自动预加载的广告位。
    private val autoPreloadExcludedPlacements = setOf(
        PlacementKey.REWARD_SIGN_DOUBLE_COIN,
        PlacementKey.REWARD_TASK_COIN,
        PlacementKey.IMAGE_LOVE_CHAT,
        PlacementKey.IMAGE_TASK_CENTER,
    )

    /**
     * Fallback for missing or failing placements, also used by AdConfig defaults: disabled, empty
     * id, 5-second timeout.
     */
    fun defaultPlacement(type: AdType) = AdPlacementConfig(
        enabled = false,
        placementId = "",
        channelWhitelist = emptyList(),
        userType = UserType.ALL,
        dailyLimit = 0,
        intervalSeconds = 0,
        timeoutSeconds = 5,
        type = type,
    )

    /**
     * One BLOCKED or SPLASH key here rejects the whole config.
     */
    private fun refuseSplashPreload(placements: List<PlacementKey>): Boolean =
        placements.any { it.type == AdType.BLOCKED || it.type == AdType.SPLASH }

    fun parseAdConfig(raw: String?): AdConfig? {
        raw ?: return null
        val root = runCatching { json.parseToJsonElement(raw) }
            .getOrNull()
            ?.let { it as? JsonObject }
            ?: return null
        // Quoted literals fail before decoding, e.g. "enabled": "true" returns null.
        if (
            !root.hasBooleanLiteral() ||
            !root.hasStringValue("appId") ||
            root.childObject("autoPreload") == null ||
            root.childObject("placements") == null
        ) return null
        val auth = runCatching {
            json.decodeFromJsonElement(RemoteAdConfig.serializer(), root)
        }.getOrNull() ?: return null
        // Compared as sets: order is ignored, but a missing or extra key returns null.
        if (auth.placements.keys != PlacementKey.values().mapTo(linkedSetOf()) { it.key }) return null
        val appId = auth.appId.trim()
        val enabled = auth.enabled
        // The appId format is enforced only when ads are enabled.
        if (enabled && !appIdPattern.matches(appId)) return null
        // autoPreload 下字段缺失或结构不匹配即错配，不能套用默认延迟。
        val preloadRaw = auth.autoPreload
        val preloadChecked = preloadRaw
        if (!preloadChecked.hasBooleanLiteral()) return null
        if (
            !preloadChecked.hasStringList("placements") ||
            !preloadChecked.hasNumberLiteral("debounceMillis")
        ) return null
        val retryArray = preloadChecked.jsonArray("retryBackoffSeconds") ?: return null
        // Elements must be unquoted integers, so ["30"] or [1.5] returns null.
        if (!retryArray.all { it.isNonStringNumber() }) return null
        val preload = runCatching {
            json.decodeFromJsonElement(RemoteAdAutoPreloadConfig.serializer(), preloadChecked)
        }.getOrNull() ?: return null
        // This return leaves parseAdConfig, so any unknown placement name rejects the config.
        val parsedPlacements = preload.placements.map { raw ->
            PlacementKey.values().firstOrNull { it.key == raw } ?: return null
        }
        val preloadPlacements = parsedPlacements.filter { it !in autoPreloadExcludedPlacements }
        val preloadEnabled = preload.enabled
        // Checked before exclusion, so a list of only excluded placements passes here and preload
        // is later switched off.
        if (preloadEnabled && parsedPlacements.isEmpty()) return null
        if (parsedPlacements.distinct().size != parsedPlacements.size) return null
        // Only kept placements can trigger this rejection.
        if (preloadPlacements.isNotEmpty() && refuseSplashPreload(preloadPlacements)) return null
        if (preload.debounceMillis !in 0..10_000) return null
        val retrySeconds = preload.retryBackoffSeconds
        // [30, 120, 600] passes; [] fails here, [0] fails the range and [600, 30] the ordering.
        if (retrySeconds.size !in 1..6) return null
        if (retrySeconds.any { it !in 1..3600 }) return null
        // 退避秒数须非递减。
        if (retrySeconds.zipWithNext().any { it.first > it.second }) return null
        val autoPreload =
            AdAutoPreloadConfig(
                enabled = preloadEnabled && preloadPlacements.isNotEmpty(),
                placements = preloadPlacements.map { it.key },
                debounceMillis = preload.debounceMillis,
                retryBackoffSeconds = retrySeconds,
            )

        // Insertion follows PlacementKey.values(), so iteration order ignores the JSON order.
        val placements = LinkedHashMap<PlacementKey, AdPlacementConfig>()
        PlacementKey.values().forEach { key ->
            val item = auth.placements[key.key] as? JsonObject
            val type = PlacementKey.values().first { it == key }.type
            // Missing, non-object or malformed entries get defaultPlacement for this key only.
            val parsed = if (
                item == null ||
                !item.hasBooleanLiteral() ||
                !item.hasStringValue("placementId") ||
                !item.hasStringList("channelWhitelist") ||
                !item.hasStringValue("userType") ||
                !item.hasNumberLiteral("dailyLimit") ||
                !item.hasNumberLiteral("intervalSeconds") ||
                !item.hasNumberLiteral("timeoutSeconds")
            ) {
                defaultPlacement(type)
            } else {
                val placement = runCatching {
                    json.decodeFromJsonElement(RemoteAdPlacement.serializer(), item)
                }.getOrNull() ?: run {
                    // return@forEach skips the assignment below and moves to the next key.
                    placements[key] = defaultPlacement(type)
                    return@forEach
                }
                val id = placement.placementId.trim()
                // Exact, case-sensitive match against UserType.value; no match means
                // defaultPlacement.
                val user = UserType.values().firstOrNull { it.value == placement.userType }
                // A negative dailyLimit or intervalSeconds, a timeout outside 1..60, or an enabled
                // placement with a trimmed id empty or over 128 characters all fall back.
                if (user == null) defaultPlacement(type)
                else if (placement.dailyLimit < 0 || placement.intervalSeconds < 0) defaultPlacement(type)
                else if (placement.timeoutSeconds !in 1..60) defaultPlacement(type)
                else if (placement.enabled && (id.isEmpty() || id.length > 128)) defaultPlacement(type)
                else {
                    // BLOCKED types are forced off; the whitelist is trimmed and deduplicated
                    // ignoring case, keeping the first: [" A ", "a", ""] becomes ["A"].
                    AdPlacementConfig(
                        enabled = placement.enabled && type != AdType.BLOCKED,
                        placementId = id,
                        channelWhitelist = placement.channelWhitelist
                            .map { it.trim() }
                            .filter(String::isNotEmpty)
                            .distinctBy { it.lowercase() },
                        userType = user,
                        dailyLimit = placement.dailyLimit,
                        intervalSeconds = placement.intervalSeconds,
                        timeoutSeconds = placement.timeoutSeconds,
                        type = type,
                    )
                }
            }
            placements[key] = parsed
        }
        return AdConfig(enabled, appId, placements, autoPreload)
    }
}

/**
 * Always reads the "enabled" key; a quoted "true" or a number fails.
 */
private fun JsonObject.hasBooleanLiteral(): Boolean {
    val value = this["enabled"] ?: return false
    val primitive = value as? JsonPrimitive ?: return false
    return !primitive.isString && primitive.content in listOf("true", "false")
}

/**
 * The value must be unquoted and parse as an Int.
 */
private fun JsonObject.hasNumberLiteral(key: String): Boolean {
    // Decimals, exponents and out-of-range values fail, e.g. 1.5 or 1e3.
    val primitive = this[key] as? JsonPrimitive
    return primitive != null && !primitive.isString && primitive.content.toIntOrNull() != null
}

/**
 * Empty quoted strings pass.
 */
private fun JsonObject.hasStringValue(key: String): Boolean {
    val primitive = this[key] as? JsonPrimitive ?: return false
    return primitive.isString
}

/**
 * An empty array passes.
 */
private fun JsonObject.hasStringList(key: String): Boolean {
    val items = this[key] as? JsonArray ?: return false
    return items.all { it is JsonPrimitive && it.isString }
}

private fun JsonObject.childObject(key: String): JsonObject? =
    this[key] as? JsonObject

private fun JsonObject.jsonArray(key: String): JsonArray? =
    this[key] as? JsonArray

private fun JsonElement.isNonStringNumber(): Boolean =
    this is JsonPrimitive && !isString && content.toIntOrNull() != null
