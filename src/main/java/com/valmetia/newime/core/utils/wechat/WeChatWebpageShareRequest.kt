/*
 * Carries the fields of a WeChat webpage share; thumbnail bytes are optional.
 */
package com.valmetia.newime.core.utils.wechat

data class WeChatWebpageShareRequest(
    val scene: WeChatShareScene,
    val title: String,
    val description: String,
    val url: String,
    val thumbnailData: ByteArray? = null
)
