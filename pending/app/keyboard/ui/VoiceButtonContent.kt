/*
 * Draws either the voice panel's delete key or its hold-to-talk button, with the mode field
 * choosing the branch. The two public constructors take the same six values with the first three
 * in a different order, and set mode to 1 for the hold button and 0 for the delete key. Each
 * branch falls back step by step, from a bitmap shown with an icon role, through a text label,
 * and, for the hold button, down to a bundled drawable. Both branches parse skin color strings
 * through KeyboardKeyContent.
 */
package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import app.R
import app.skin.AssetKey2
import app.skin.ElementKind
import app.skin.SkinKeyStyle
import app.skin.SkinRoleOverride
import app.ui.KeyboardSkin

/**
 * The public constructors only ever set mode to 0 or 1, and any value other than 0 takes the
 * hold-button branch.
 */
internal class VoiceButtonContent private constructor(
    private val mode: Int,
    private val visuals: CandidateVisuals,
    private val bitmap: ImageBitmap?,
    private val role: SkinRoleOverride?,
    private val keyStyle: SkinKeyStyle?,
    private val skin: KeyboardSkin,
    private val fontSize: TextUnit,
) {
    /** Content of the voice hold button. */
    constructor(
        visuals: CandidateVisuals,
        bitmap: ImageBitmap?,
        role: SkinRoleOverride?,
        keyStyle: SkinKeyStyle?,
        skin: KeyboardSkin,
        fontSize: TextUnit,
    ) : this(1, visuals, bitmap, role, keyStyle, skin, fontSize)

    /** Content of the voice panel's delete key. */
    constructor(
        bitmap: ImageBitmap?,
        role: SkinRoleOverride?,
        visuals: CandidateVisuals,
        keyStyle: SkinKeyStyle?,
        skin: KeyboardSkin,
        fontSize: TextUnit,
    ) : this(0, visuals, bitmap, role, keyStyle, skin, fontSize)

    @Composable
    operator fun invoke(scope: BoxScope) {
        when (mode) {
            0 -> {
                // The icon path needs both a bitmap and a role whose mode is ICON or ICON_LABEL. A
                // null role yields a null mode, which is not in the list, so it falls through to
                // the plain label.
                if (bitmap != null && role?.mode in listOf(ElementKind.ICON, ElementKind.ICON_LABEL)) {
                    // The membership test does not smart-cast role, so requireNotNull supplies a
                    // non-null reference; it cannot fail because a null role never passes that
                    // test.
                    val checkedRole = requireNotNull(role)
                    // A skin tint color becomes a tint filter when present; otherwise the bitmap
                    // keeps its own colors.
                    val iconTint = checkedRole.tintColor?.let { ColorFilter.tint(KeyboardKeyContent.parseColor(it)) }
                    KeyboardKeyContent.SkinRoleIconContent(
                        role = checkedRole,
                        bitmap = bitmap,
                        contentDescription = "\u5220\u9664",
                        minimumTouchTargetSize = 22f,
                        showLabel = checkedRole.mode == ElementKind.ICON_LABEL,
                        imageModifier = Modifier.fillMaxSize(),
                        colorFilter = iconTint,
                    ) {
                        // The trailing lambda supplies the label, and showLabel above is true only
                        // for ICON_LABEL.
                        VoiceLabelContent(visuals, role, keyStyle, skin, fontSize)
                    }
                } else {
                    VoiceLabelContent(visuals, role, keyStyle, skin, fontSize)
                }
            }
            else -> {
                // A bitmap passed in wins outright and is drawn scaled to fit with no role check.
                // The skin's mic asset is used only when the role asks for an icon.
                val micBitmap = visuals.assetBitmaps[AssetKey2.VOICE_MIC]
                val role = role
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap,
                        contentDescription = "\u8bed\u97f3\u8f93\u5165",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                } else if (micBitmap != null && role?.mode in listOf(ElementKind.ICON, ElementKind.ICON_LABEL)) {
                    val checkedRole = requireNotNull(role)
                    val iconTint = checkedRole.tintColor?.let { ColorFilter.tint(KeyboardKeyContent.parseColor(it)) }
                    // The hold button asks for a minimum touch target of 66, three times the
                    // delete key's 22.
                    KeyboardKeyContent.SkinRoleIconContent(
                        role = checkedRole,
                        bitmap = micBitmap,
                        contentDescription = "\u8bed\u97f3\u8f93\u5165",
                        minimumTouchTargetSize = 66f,
                        showLabel = checkedRole.mode == ElementKind.ICON_LABEL,
                        imageModifier = Modifier.fillMaxSize(),
                        colorFilter = iconTint,
                    ) {
                        VoiceHoldLabelContent(visuals, role, keyStyle, skin, fontSize)
                    }
                } else if (role != null && role.mode == ElementKind.LABEL) {
                    // A blank or missing skin label falls back to the default text
                    val label = role.label?.takeIf { it.isNotBlank() } ?: "\u8bed\u97f3\u8f93\u5165"
                    val labelText = buildKeyLabel(visuals.labelStyle, label)
                    // A key style text color, when set, overrides the skin's default key text
                    // color.
                    val color = keyStyle?.textColor?.let { KeyboardKeyContent.parseColor(it) } ?: skin.keyTextColor
                    Text(
                        text = labelText,
                        color = color,
                        fontSize = fontSize,
                        fontFamily = visuals.fontFamily,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                    )
                } else {
                    // With no bitmap and no usable role, the bundled mic drawable is shown, so the
                    // button is never left empty.
                    Image(
                        painter = painterResource(R.drawable.redesign_keyboard_voice_mic),
                        contentDescription = "\u8bed\u97f3\u8f93\u5165",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                }
            }
        }
    }
}
