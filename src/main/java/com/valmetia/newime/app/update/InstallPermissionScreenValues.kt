/*
 * Constants for one Compose screen, all fixed when first read: the strings are compile-time
 * constants, and the dp sizes, shape and colours are built once and then shared.
 */
package com.valmetia.newime.app.update

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// The install-permission page's copy, spacing, shape and colours.

internal object InstallPermission {
    const val title = "安装授权"
    const val exitDescription = "返回"
    const val heading = "允许安装更新包"
    const val bodyFirst = "新版本已下载并通过校验。安装前需要允许本应用安装未知来源的应用。"
    const val bodySecond = "在系统设置中打开“允许此来源的应用”，返回后将继续安装。"
    const val openAuthorization = "去授权"
    const val exitButton = "暂不安装"
    const val openSettingsFailureLog = "无法打开安装授权设置"
    const val openSettingsFailureMessage = "无法打开系统设置，请手动授权"
}

/**
 * Spacing steps of 8, 16 and 24 dp, each a multiple of Small.
 */
internal object Spacing {
    val Small = 8.dp
    val Medium = 16.dp
    val Large = 24.dp
}

internal object Radius {
    /**
     * One shape object, rounding all four corners by 12 dp, is shared by every control that uses
     * it.
     */
    val Control = RoundedCornerShape(12.dp)
}

/**
 * Fully opaque ARGB values.
 */
internal val Blue100 = Color(0xFF1677FF)
internal val Blue160 = Color(0xFF69A7FF)
internal val Grey97 = Color(0xFFF7F7F7)
internal val DarkSurface = Color(0xFF1C1C1E)
