package app.config2

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

// 广告模块配置
@Serializable
data class RemoteAdConfig(
    val enabled: Boolean = false,
    val appId: String = "",
    val autoPreload: JsonObject = JsonObject(emptyMap()),
    val placements: JsonObject = JsonObject(emptyMap())  // 广告位配置
)
