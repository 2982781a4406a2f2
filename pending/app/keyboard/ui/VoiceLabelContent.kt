/*
 * Renders the single-line text label of a voice-panel key, with mode choosing which key. The label
 * text is the skin override's label when it is non-blank. Otherwise modes 0 and 1 use a fixed
 * built-in text, and mode 2 uses the String given to its constructor. The colour is the skin's
 * textColor parsed when present. Otherwise modes 0 and 1 use the layout's keyTextColor, and mode 2
 * uses white. Each constructor stores defaultValue as Any?, and invoke casts it back to the type
 * its mode expects.
 */
package app.keyboard.ui

import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.keyboard.KeyboardLayoutSpec
import app.skin.SkinKeyStyle
import app.skin.SkinRoleOverride

import com.valmetia.newime.feature.keyboard.KeyboardKeyTextAutoSize

/**
 * The label is a composable object rather than a plain function, so it can be passed as slot
 * content.
 */
class VoiceLabelContent : @Composable () -> Unit {
    /**
     * Only 0 and 1 have their own branches; every other value, including the 2 set by the second
     * constructor, takes the else branch.
     */
    val mode: Int
    val themeConfig: KeyVisuals
    /**
     * Null is tolerated only in mode 0. Modes 1 and 2 dereference it with !!, so they need a
     * non-null override.
     */
    val labelInfo: SkinRoleOverride?
    val colorInfo: SkinKeyStyle?
    val defaultValue: Any?
    val fontSize: TextUnit

    // Mode 0: delete key label in the voice panel
    // Mode 1: voice hold button label
    // Mode 2: space key voice target label

    constructor(
        themeConfig: KeyVisuals,
        labelInfo: SkinRoleOverride?,
        colorInfo: SkinKeyStyle?,
        defaultValue: KeyboardLayoutSpec,
        fontSize: TextUnit,
        mode: Int,
    ) {
        // With this constructor, defaultValue is a KeyboardLayoutSpec, which modes 0 and 1 cast
        // back to read keyTextColor. The else branch casts defaultValue to String, so this
        // constructor fits modes 0 and 1.
        this.mode = mode
        this.themeConfig = themeConfig
        this.labelInfo = labelInfo
        this.colorInfo = colorInfo
        this.defaultValue = defaultValue
        this.fontSize = fontSize
    }

    constructor(
        themeConfig: KeyVisuals,
        labelInfo: SkinRoleOverride,
        defaultValue: String,
        colorInfo: SkinKeyStyle?,
        fontSize: TextUnit,
    ) {
        // Mode is fixed at 2 here, so the String default matches the else branch's cast, and
        // labelInfo is non-null to satisfy its !!.
        this.mode = 2
        this.themeConfig = themeConfig
        this.labelInfo = labelInfo
        this.defaultValue = defaultValue
        this.colorInfo = colorInfo
        this.fontSize = fontSize
    }

    @Composable
    override fun invoke() {
        when (this.mode) {
            0 -> {
                val legacyFallback = this.themeConfig.legacyFallback
                val skinRoleOverride = this.labelInfo
                val label = if (skinRoleOverride != null) skinRoleOverride.label else null
                // isBlank treats whitespace-only labels as missing, so a label of "" or "  " falls
                // back to the default text.
                val text = if (label != null && !label.isBlank()) {
                    label
                } else {
                    "删除"
                }
                // Every branch builds its text through createStyledText with the theme's
                // legacyFallback before styling it.
                val styledText: AnnotatedString = createStyledText(legacyFallback, text)
                // Only mode 0 starts from the ambient LocalTextStyle and copies in colour, size,
                // font family and a 1.4em line height. It uses BasicText so it can pass an
                // autoSize built from 8.sp and fontSize.
                val style = LocalTextStyle.current
                val skinKeyStyle = this.colorInfo
                val keyTextColor = if (skinKeyStyle != null) skinKeyStyle.textColor else null
                // A skin-supplied colour string goes through parseColor; without one, the colour
                // comes from the KeyboardLayoutSpec held in defaultValue.
                val textColor = if (keyTextColor != null) {
                    parseColor(keyTextColor)
                } else {
                    (this.defaultValue as KeyboardLayoutSpec).keyTextColor
                }
                BasicText(
                    text = styledText,
                    style = style.copy(color = textColor, fontSize = this.fontSize, fontFamily = this.themeConfig.fontFamily, lineHeight = 1.4.em),
                    maxLines = 1,
                    autoSize = KeyboardKeyTextAutoSize(8.sp, this.fontSize)
                )
            }
            1 -> {
                val legacyFallback = this.themeConfig.legacyFallback
                // Unlike mode 0, a null labelInfo here throws before any text is built.
                val label = this.labelInfo!!.label
                val text = if (label != null && !label.isBlank()) {
                    label
                } else {
                    "语音输入"
                }
                val styledText: AnnotatedString = createStyledText(legacyFallback, text)
                val skinKeyStyle = this.colorInfo
                val keyTextColor = if (skinKeyStyle != null) skinKeyStyle.textColor else null
                val textColor = if (keyTextColor != null) {
                    parseColor(keyTextColor)
                } else {
                    (this.defaultValue as KeyboardLayoutSpec).keyTextColor
                }
                // Mode 1 uses Material Text, centred on one line, with a fixed fontSize and no
                // autoSize.
                Text(styledText, color = textColor, fontSize = this.fontSize, fontFamily = this.themeConfig.fontFamily, textAlign = TextAlign.Center, maxLines = 1)
            }
            else -> {
                val legacyFallback = this.themeConfig.legacyFallback
                val label = this.labelInfo!!.label
                val text = if (label != null && !label.isBlank()) {
                    label
                } else {
                    // The fallback is the String stored by the second constructor rather than a
                    // built-in text.
                    this.defaultValue as String
                }
                val styledText: AnnotatedString = createStyledText(legacyFallback, text)
                val skinKeyStyle = this.colorInfo
                val keyTextColor = if (skinKeyStyle != null) skinKeyStyle.textColor else null
                val textColor = if (keyTextColor != null) {
                    parseColor(keyTextColor)
                } else {
                    // Mode 2 holds no layout spec to take a colour from, so an unstyled skin key
                    // falls back to white.
                    Color.White
                }
                Text(styledText, color = textColor, fontSize = this.fontSize, fontFamily = this.themeConfig.fontFamily, textAlign = TextAlign.Center, maxLines = 1)
            }
        }
    }
}
