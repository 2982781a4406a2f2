/*
 * Pairs an app id with the IWXAPI instance registered under it.
 */
package com.valmetia.newime.core.utils.wechat

import com.tencent.mm.opensdk.openapi.IWXAPI

internal data class WeChatRegistration(
    val appId: String,
    val api: IWXAPI
)
