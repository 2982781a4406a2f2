/*
 * Renders the hold-to-talk space key and the full-screen overlay shown while a space-bar voice
 * gesture runs. holdToTalkSpaceKey resolves colours, border, radius and bitmaps from the skin for
 * the space key and hands them to SkinKeySurface, with spaceVoiceIcon choosing what is drawn
 * inside. spaceVoiceGestureOverlay records its own root position, animates a progress value from 0
 * to 1 once that position is known, and feeds both to the track drawing while fading in a scrim, a
 * tip bubble and two release targets. Each target is a spaceVoiceTargetIcon whose emphasis follows
 * whether state.target names its mode, so the caller drives highlighting by updating
 * SpaceVoiceGestureState.
 */
package app.keyboard.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.ggdfwl.imezmsrf.R
import app.ui.AppTextSize
import app.ime.util.ImeMath
import app.skin.AssetKey
import app.skin.AssetKey2
import app.skin.AssetKind
import app.skin.ElementKind
import app.skin.SkinKeyStyle
import app.skin.SkinRoleOverride
import app.ui.KeyboardSkin

@Composable
fun holdToTalkSpaceKey(
    width: Dp,
    skin: KeyboardSkin,
    visuals: KeyVisuals,
    spaceKey: AssetKey?,
    enabled: Boolean,
    modifier: Modifier
) {
    // 空格键：按住说话，样式取自皮肤包的 space 角色与键位覆盖。
    val keyStyle = visuals.resolvedSkin
    // Every skin lookup below tolerates null: with no resolved skin, the document, role, style and
    // override all become null and the theme fallbacks apply.
    val document = keyStyle?.document
    val spaceRole = document?.roleOverrides?.get("space")
    val spaceStyle = keyStyle?.findAsset(spaceKey, AssetKey2.SPACE, AssetKind.Base)
    // A per-key visual override exists only when a space key was passed, looked up by its id.
    val spaceOverride = spaceKey?.let { document?.keyVisualOverrides?.get(it.id) }
    // The background and foreground bitmaps come from maps keyed by the same space key, so a null
    // spaceKey leaves the surface with no images.
    val image = spaceKey?.let { visuals.keyBackgrounds[it] }
    val pressedImage = spaceKey?.let { visuals.keyForegroundIcons[it] }
    val borderWidth = spaceStyle?.borderWidthDp ?: 0f
    // A skin style wins outright: its hex colour is used with the style's own opacity replacing
    // the alpha, and only with no style does the key fall back to the skin's plain key background.
    val background = if (spaceStyle != null) {
        parseHexColor(spaceStyle.backgroundColor).copy(alpha = spaceStyle.backgroundOpacity)
    } else {
        skin.keyBackground
    }
    // No stroke is created for a zero or negative width; a positive width uses the style's border
    // colour, or the theme border at 55% alpha when that colour is null.
    val border = borderWidth.takeIf { it > 0f }?.let { strokeWidth ->
        BorderStroke(
            strokeWidth.dp,
            spaceStyle?.borderColor?.let { parseHexColor(it) }
                ?: Color(ImeMath.currentColors().colors.border).copy(alpha = 0.55f)
        )
    }
    // Arguments are positional, so their order must match SkinKeySurface's parameter list; the
    // radius prefers the style's value over visuals.radiusDp, and elevation is 0dp without a
    // style.
    SkinKeySurface(
        Modifier
            .width(width)
            .height(LocalKeyboardDimens.current.keyHeight)
            .then(modifier),
        RoundedCornerShape((spaceStyle?.radiusDp ?: visuals.radiusDp.toFloat()).dp),
        background,
        border,
        (spaceStyle?.shadowElevationDp ?: 0f).dp,
        spaceStyle,
        spaceOverride,
        image,
        pressedImage,
        enabled,
        "空格，按住说话",
        26f
    ) {
        // The inner icon takes its bitmap from actionIcons, a different map from the background
        // and foreground images above.
        spaceVoiceIcon(
            image = spaceKey?.let { visuals.actionIcons[it] },
            role = spaceRole
        )
    }
}

@Composable
fun spaceVoiceGestureOverlay(
    skin: KeyboardSkin,
    visuals: KeyVisuals,
    state: SpaceVoiceGestureState,
    voiceInputState: KeyboardVoiceInputState,
    voiceVolume: () -> Float
) {
    // 长按空格说话时的浮层：提示气泡以及“删除”“完成”两个松手目标。
    val progress = remember { Animatable(0f) }
    // Null until the overlay's first layout pass, so spaceVoiceActive turns true only after
    // positionInRoot has been captured.
    val spaceAnchor = remember { mutableStateOf<Offset?>(null) }
    val spaceVoiceActive = spaceAnchor.value != null
    // Keyed on the boolean, the effect restarts only when the anchor moves between null and
    // non-null, not on later position changes; each start snaps to 0 before animating to 1 so the
    // reveal replays from the beginning.
    LaunchedEffect(spaceVoiceActive) {
        if (spaceAnchor.value != null) {
            progress.snapTo(0f)
            progress.animateTo(1f)
        }
    }
    val tokens = ImeMath.currentColors().colors
    // 进度超过 0.35 后浮层才逐渐显现。
    val realSpaceHoleAlpha = ((progress.value - 0.35f) / 0.65f).coerceIn(0f, 1f)
    // The anchor written here is read both by the track drawing and by the effect above, and it is
    // the root position of this full-size box's top-left corner.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { spaceAnchor.value = it.positionInRoot() },
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(
            modifier = Modifier.fillMaxSize()
        ) {
            // The track sits outside the faded layer, so it draws with the raw progress value from
            // the start, while everything in the next box waits for the 0.35 threshold.
            drawSpaceVoiceTrack(state, tokens, progress.value, spaceAnchor.value)
        }

        // One graphics layer applies the derived alpha to the scrim, the tip bubble and both
        // targets together.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    alpha = realSpaceHoleAlpha
                }
        ) {
            Canvas(
                modifier = Modifier.fillMaxSize()
            ) {
                drawSpaceVoiceScrim(tokens)
            }

            // The 84dp box holds the 76dp bubble plus the 8dp pointer, so the pointer's 76dp top
            // padding places it flush under the bubble and fills the box exactly.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 54.dp)
                    .size(214.dp, 84.dp)
            ) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .size(214.dp, 76.dp),
                    shape = RoundedCornerShape(16.dp),
                    color = Color(tokens.voiceGestureSurface),
                    shadowElevation = 12.dp
                ) {
                    // voiceVolume is handed on unread, so volume reads happen only inside the tip.
                    spaceVoiceTip(voiceVolume, visuals)
                }

                // 气泡下方的小三角指针。
                val pointerColor = Color(tokens.voiceGestureSurface)
                Canvas(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 76.dp)
                        .size(19.dp, 8.dp)
                ) {
                    // The triangle runs from the top-left corner to the top-right corner and down
                    // to the bottom middle, so it points downward.
                    drawPath(
                        path = Path().apply {
                            moveTo(0f, 0f)
                            lineTo(size.width, 0f)
                            lineTo(size.width / 2f, size.height)
                            close()
                        },
                        color = pointerColor
                    )
                }
            }

            val keyStyle = visuals.resolvedSkin
            // Delete resolves its style as a Function asset and uses the voiceDelete role; it
            // lights up when state.target is DELETE.
            spaceVoiceTargetIcon(
                key = AssetKey.VOICE_DELETE,
                vector = Icons.Rounded.Delete,
                description = "删除本次识别",
                active = state.target == VoiceInputMode.DELETE,
                skin = skin,
                visuals = visuals,
                image = visuals.actionIcons[AssetKey.VOICE_DELETE],
                role = keyStyle?.document?.roleOverrides?.get("voiceDelete"),
                style = keyStyle?.findAsset(AssetKey.VOICE_DELETE, AssetKey2.VOICE_DELETE, AssetKind.Function),
                fallbackLabel = "删除",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 24.dp, bottom = 56.dp),
                iconModifier = Modifier.graphicsLayer { clip = true }
            )
            // Done differs only in the Accent kind, the voiceDone role, the COMPLETE mode and
            // bottom-end placement; both targets sit 56dp above the bottom and 24dp from their
            // side.
            spaceVoiceTargetIcon(
                key = AssetKey.VOICE_DONE,
                vector = Icons.Rounded.Check,
                description = "完成语音输入",
                active = state.target == VoiceInputMode.COMPLETE,
                skin = skin,
                visuals = visuals,
                image = visuals.actionIcons[AssetKey.VOICE_DONE],
                role = keyStyle?.document?.roleOverrides?.get("voiceDone"),
                style = keyStyle?.findAsset(AssetKey.VOICE_DONE, AssetKey2.VOICE_DONE, AssetKind.Accent),
                fallbackLabel = "完成",
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 24.dp, bottom = 56.dp),
                iconModifier = Modifier.graphicsLayer { clip = true }
            )
        }
    }
}

/**
 * The branches depend on both image and role: a bitmap goes through skinRoleImage only for an ICON
 * or ICON_LABEL role, a LABEL role shows text even when a bitmap exists, and otherwise a null
 * bitmap gives the bundled drawable while a present one is drawn plain.
 */
@Composable
private fun spaceVoiceIcon(
    image: ImageBitmap? = null,
    role: SkinRoleOverride? = null,
    color: Color = Color.Unspecified,
    fontFamily: FontFamily? = null,
    fontSize: TextUnit = AppTextSize.Supporting,
    modifier: Modifier = Modifier.size(40.dp, 28.5.dp)
) {
    // 空格图标：皮肤图元优先，其次文字标签，最后回退到内置图标。
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // A null role makes the mode null, which is not in the list, so this branch needs both a
        // bitmap and an icon-type role.
        if (image != null && role?.mode in listOf(
                ElementKind.ICON,
                ElementKind.ICON_LABEL
            )
        ) {
            // This cannot fail, because reaching here means role?.mode matched a list entry, so
            // role is non-null.
            val iconRole = requireNotNull(role)
            // The label flag is true only for ICON_LABEL; the trailing lambda supplies the text,
            // with 空格 when the role has no label.
            skinRoleImage(
                iconRole,
                image,
                "空格，按住说话",
                26f,
                iconRole.mode == ElementKind.ICON_LABEL,
                Modifier.fillMaxSize(),
                colorFilter = iconRole.iconTint?.let { ColorFilter.tint(parseHexColor(it)) }
            ) {
                Text(
                    text = iconRole.label ?: "空格",
                    color = color,
                    fontSize = fontSize,
                    fontFamily = fontFamily,
                    maxLines = 1
                )
            }
        } else if (role?.mode == ElementKind.LABEL) {
            // Unlike the icon branch, a blank label also falls back to 空格 here.
            Text(
                text = role.label?.takeUnless { it.isBlank() } ?: "空格",
                color = color,
                fontSize = fontSize,
                fontFamily = fontFamily,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        } else if (image == null) {
            Image(
                painter = painterResource(R.drawable.redesign_keyboard_space_icon),
                contentDescription = null,
                modifier = Modifier.size(40.dp, 28.5.dp),
                contentScale = ContentScale.Fit
            )
        } else {
            Image(
                bitmap = image,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }
    }
}

@Composable
private fun spaceVoiceTargetIcon(
    key: AssetKey,
    vector: ImageVector,
    description: String,
    active: Boolean,
    skin: KeyboardSkin,
    visuals: KeyVisuals,
    image: ImageBitmap?,
    role: SkinRoleOverride?,
    style: SkinKeyStyle?,
    fallbackLabel: String,
    modifier: Modifier,
    iconModifier: Modifier
) {
    // 语音浮层底部的松手目标按钮，复用皮肤键位渲染。
    val targetEmphasis by animateFloatAsState(
        targetValue = if (active) 1f else 0f,
        animationSpec = tween(120),
        label = "spaceVoiceTargetEmphasis"
    )
    // The override and the background and foreground bitmaps come from this key's own entries,
    // separate from the image parameter drawn inside.
    val keyStyle = visuals.resolvedSkin
    val document = keyStyle?.document
    val styleOverride = document?.keyVisualOverrides?.get(key.id)
    val keyImage = visuals.keyBackgrounds[key]
    val keyPressedImage = visuals.keyForegroundIcons[key]
    val textSizeSp = AppTextSize.Supporting
    val imageLabelSizeSp = visuals.scaleForKey(key, textSizeSp, textSizeSp)
    // A style colour wins even when the target is active; only unstyled targets switch between the
    // skin accent when active and the theme's gesture action background otherwise.
    val background = if (style != null) {
        parseHexColor(style.backgroundColor).copy(alpha = style.backgroundOpacity)
    } else if (active) {
        skin.accentColor
    } else {
        Color(ImeMath.currentColors().colors.voiceGestureActionBackground)
    }
    // 按钮至少 56dp，并能容纳两行辅助文字。
    val buttonSize = maxOf(
        56.dp,
        16.dp + with(LocalDensity.current) { AppTextSize.Supporting.toDp() } * 2
    )
    // A border appears only for a styled target with a positive width; unstyled targets get none,
    // with no theme fallback of the kind the space key has.
    val border = style?.let { targetStyle ->
        targetStyle.borderWidthDp.takeIf { it > 0f }?.let {
            BorderStroke(it.dp, parseHexColor(targetStyle.borderColor))
        }
    }
    // The circle is buttonSize across: if Supporting converts to 20dp, 16 + 2 × 20 = 56dp, and any
    // larger text grows the button past that minimum. The slot that receives enabled for the space
    // key receives active here.
    SkinKeySurface(
        modifier
            .size(buttonSize)
            .graphicsLayer {
                // Inactive targets stay partly visible: emphasis 0 gives alpha 0.55, so each target
                // brightens over 120 ms while the gesture points at it and dims again when it
                // leaves.
                alpha = 0.55f + 0.45f * targetEmphasis
            },
        CircleShape,
        background,
        border,
        (style?.shadowElevationDp ?: 0f).dp,
        style,
        styleOverride,
        keyImage,
        keyPressedImage,
        active,
        description,
        28f
    ) {
        // The image parameter comes first, then a LABEL role's text, where only a null label falls
        // back to fallbackLabel, so a blank label is shown as is; otherwise the vector icon is
        // drawn. Image and icon both use iconModifier, which clips to its layer bounds.
        when {
            image != null -> Image(
                bitmap = image,
                contentDescription = description,
                modifier = iconModifier,
                contentScale = ContentScale.Fit
            )
            role?.mode == ElementKind.LABEL -> Text(
                text = role.label ?: fallbackLabel,
                fontSize = imageLabelSizeSp
            )
            else -> Icon(
                imageVector = vector,
                contentDescription = description,
                modifier = iconModifier
            )
        }
    }
}
