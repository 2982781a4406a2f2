/*
 * Serializable set of display strings with non-empty built-in defaults, so decoding input that
 * lacks a key falls back to that text; only tutorialVideoUrl defaults to empty.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
public data class SetupCopy(
    val videoTutorial: String = "视频教程",
    val tagline: String = "勇敢开口，自在去爱",
    val heroTitle: String = "快写输入法",
    val enableAction: String = "第一步 启用快写输入法",
    val enabledState: String = "第一步  快写输入法已启用  ✓",
    val switchAction: String = "第二步 切换到快写输入法",
    val selectedState: String = "第二步  已切换到快写输入法  ✓",
    val completeDescription: String = "只需2步，您的手机键盘就可以开口说话",
    val enableWarningTitle: String = "温馨提示",
    val enableWarningConfirm: String = "确定",
    val tutorialVideoUrl: String = ""
)
