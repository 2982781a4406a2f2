/*
 * Carries one webpage share plus its transaction id, as built by prepareWeChatWebpageShare.
 */
package com.valmetia.newime.core.utils.wechat

data class PreparedWeChatWebpageShare(
    val transaction: String,
    val scene: WeChatShareScene,
    val title: String,
    val description: String,
    val url: String,
    val thumbnailData: ByteArray?,
)
