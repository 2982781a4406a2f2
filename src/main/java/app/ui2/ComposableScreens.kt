/*
 * Builds fixed-layout promotional screens for a weekly subscription offer out of drawable artwork
 * placed at hard-coded dp offsets. WeeklyActivityOffer and WeeklyActivityConfirmation each choose
 * a design height and hand their pieces to ActivityCanvas. ActivityCanvas lays the pieces out at
 * design size and scales the whole block down to the available width on wide layouts. Interactive
 * pieces route their callbacks through activityClickable or a toggleable checkbox, and both pass
 * the callback through rememberInteractionHapticClick. The file-level colors are shared across the
 * cards, the countdown and the check mark.
 */
package app.ui2

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ggdfwl.imezmsrf.R

import app.misc.rememberInteractionHapticClick

internal val defaultIndex = 0
/**
 * Tint of the check mark drawn inside a checked agreement box.
 */
internal val checkColor = Color(0xFFF5FEF6)
/**
 * Shared card fill, used by the countdown, the renewal terms, the voice benefit and the separator
 * spacers.
 */
internal val cardColor = Color(0xFFEEFDE7)
/**
 * Colour of the countdown digits, drawn on their near-black chips.
 */
internal val textColor = Color(0xFFB6F95D)

@Composable
fun ActivityCanvas(
    isWide: Boolean,
    defaultHeight: Float,
    modifier: Modifier,
    onAction: (() -> Unit)?,
    content: @Composable () -> Unit,
) {
    // Design width in dp that every child offset assumes; the wide variant is designed at 375 and
    // the narrow one at 311, which is also its maximum width.
    val baseWidth = if (isWide) 375f else 311f
    val density = LocalDensity.current
    BoxWithConstraints(
        modifier = modifier.widthIn(max = if (isWide) 600.dp else 311.dp).fillMaxWidth(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Converts the measured max width from pixels to dp so it can be compared with the design
        // width.
        val availableWidth = with(density) { constraints.maxWidth.toDp() }
        // Only the wide variant scales, and never above 1. For example, 300dp available gives 300
        // / 375 = 0.8, while 700dp gives 1.87, which is capped to 1.
        val scale = if (isWide) (availableWidth.value / baseWidth).coerceAtMost(1f) else 1f
        // Keeps the overlay close button proportional, e.g. 40 * 0.8 = 32dp.
        val actionSize = (40f * scale).dp
        // Lays the content out at its design size and scales it to the available width.
        Box(
            modifier = Modifier
                .width((baseWidth * scale).dp)
                .height((defaultHeight * scale).dp),
        ) {
            // Unbounded wrapContentSize lets the child measure at the full design size even when
            // the outer box is smaller, so hard-coded offsets stay valid before scaling.
            Box(
                modifier = Modifier
                    .wrapContentSize(Alignment.TopStart, unbounded = true)
                    .requiredSize(baseWidth.dp, defaultHeight.dp)
                    .graphicsLayer {
                        scaleX = scale
                        scaleY = scale
                        // Scaling from the top-left corner keeps the scaled content aligned with
                        // the outer box; the default centre origin would shift it up and left.
                        transformOrigin = TransformOrigin(0f, 0f)
                    },
            ) {
                // Children are stacked inside a Box, so each one is positioned only by its own
                // offset or alignment, not by its neighbours.
                content()
            }
        }
        // The overlay close button is placed at the design x of 267dp times the scale, so it
        // tracks the scaled artwork.
        if (onAction != null) {
            ActivityClose(onClick = onAction, modifier = Modifier.offset(x = 267.dp * scale, y = 26.dp * scale).size(actionSize))
        }
    }
}

@Composable
internal fun WeeklyActivityOffer(
    amount: Long?,
    onSubscribe: () -> Unit,
    modifier: Modifier = Modifier,
    onLaterClick: (() -> Unit)? = null,
    onFreeClick: (() -> Unit)? = null,
    showFree: Boolean = false,
    enabled: Boolean,
) {
    // showFree also selects the wide canvas. The design height is 435 when showFree is set, 485
    // when amount is null, and otherwise 524, which leaves room for the countdown.
    ActivityCanvas(showFree, if (showFree) 435f else if (amount == null) 485f else 524f, modifier, onLaterClick) {
        // When showFree is false, the button falls back to onFreeClick, or to a no-op when that is
        // null, so it stays clickable either way.
        ActivityPrimaryButton(agreed = showFree, isIme = amount != null, enabled = enabled, onClick = if (showFree) onSubscribe else onFreeClick ?: {})
        // Drawn inside the canvas with no offset, in addition to the overlay close that
        // ActivityCanvas adds when onLaterClick is non-null.
        ActivityClose(onClick = onLaterClick ?: {}, modifier = Modifier)
        ActivityOfferHero(isIme = amount != null)
        Spacer(Modifier.height(6.dp).background(cardColor, RoundedCornerShape(1.dp)))
        // The checkbox shows showFree as its state and reports toggles through onSubscribe, so the
        // caller owns the checked flag.
        ActivityAgreements(isChecked = showFree, onAgreementChecked = onSubscribe, onOpenAgreement = {}, isIme = amount != null, enabled = enabled)
        // A non-null amount both enables the countdown and is passed to it as remaining seconds.
        if (amount != null) ActivityCountdown(amount)
        ActivityAdFreeNotice()
        ActivityNoMonthlyNotice(267.dp)
        ActivityShield(isIme = amount != null, modifier = Modifier)
        // The two benefit cards appear only in the variant without an amount.
        if (amount == null) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                ActivityBenefit(isVoice = true, width = 267.dp)
                ActivityBenefit(isVoice = false, width = 267.dp)
            }
        }
    }
}

@Composable
internal fun WeeklyActivityConfirmation(
    isChecked: Boolean,
    onAgreementChecked: () -> Unit,
    onOpenAgreement: (Offset) -> Unit,
    onConfirm: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onLaterClick: (() -> Unit)? = null,
    onFreeClick: (() -> Unit)? = null,
    showConfirmation: Boolean = false,
    enabled: Boolean,
) {
    // showConfirmation selects both the wide canvas and the shorter 463 design height instead of
    // 534.
    ActivityCanvas(showConfirmation, if (showConfirmation) 463f else 534f, modifier, onLaterClick) {
        // Confirms through onConfirm when showConfirmation is set, and otherwise falls back to
        // onFreeClick or a no-op.
        ActivityPrimaryButton(agreed = showConfirmation, isIme = false, enabled = enabled, onClick = if (showConfirmation) onConfirm else onFreeClick ?: {})
        if (showConfirmation) {
            // The safe call keeps the link tappable even when onFreeClick is null, in which case a
            // tap does nothing.
            ActivityTextAction(R.drawable.activity_free_trial_link, 58.dp, 20.dp, "1\u5143\u5f00\u901a\uff08\u62697\u5929\u5f85\u9886\uff09", { onFreeClick?.invoke() })
        } else {
            ActivityArtwork(R.drawable.activity_confirmation_title, 162.dp, 24.dp, "\u8bf7\u786e\u8ba4\u5f00\u901a\u670d\u52a1", Modifier.offset(x = 48.5f.dp, y = 39.5f.dp))
            ActivityArtwork(R.drawable.activity_effective_label, 219.dp, 18.dp, "\u4e0b\u5355\u8fd4\u56de\u9875\u9762\u81ea\u52a8\u751f\u6548", Modifier.offset(x = 38.dp, y = 105.5f.dp))
            // The column keeps the spacer directly below the 180dp terms card, extending its fill
            // by 12dp.
            Column {
                ActivityRenewalTerms()
                Spacer(Modifier.height(12.dp).background(cardColor))
            }
            // This close calls onBack, unlike the overlay close from ActivityCanvas, which calls
            // onLaterClick.
            ActivityClose(onClick = onBack, modifier = Modifier.offset(y = 4.dp))
        }
        // The extra lambda wraps onAgreementChecked so the checkbox always receives a fresh
        // callback.
        ActivityAgreements(isChecked = isChecked, onAgreementChecked = { onAgreementChecked() }, onOpenAgreement = onOpenAgreement, isIme = false, enabled = enabled)
    }
}

@Composable
fun ActivityShield(isIme: Boolean, modifier: Modifier = Modifier) {
    // The isIme variant is narrower (136 vs 145dp), so every child x offset below shifts left by a
    // matching amount.
    Box(modifier = modifier.size(if (isIme) 136.dp else 145.dp, 84.dp), contentAlignment = Alignment.TopStart) {
        ActivityArtwork(R.drawable.activity_shield_shadow, 55.dp, 11.dp, modifier = Modifier.offset(x = (if (isIme) 40f else 45f).dp, y = 70.5f.dp))
        // Draws the shield at its source size (about 141×129dp), shifted up-left by the negative
        // offsets, inside a 65×69dp canvas.
        ActivityCroppedArtwork(R.drawable.activity_shield, 65.dp, 69.dp, 141.2775f.dp, 128.9334f.dp, (-38.818f).dp, (-27.7794f).dp, Modifier.offset(x = (if (isIme) 35 else 40).dp, y = 7.5f.dp))
        ActivityArtwork(R.drawable.activity_shield_ray_left_top, 20.526f.dp, 20.526f.dp, modifier = Modifier.offset(x = (if (isIme) 7.77f else 9.77f).dp, y = 20.5f.dp))
        ActivityArtwork(R.drawable.activity_shield_ray_left_bottom, 19.716f.dp, 14.962f.dp, modifier = Modifier.offset(x = (if (isIme) 0f else 2f).dp, y = 37.58f.dp))
        ActivityArtwork(R.drawable.activity_shield_ray_right_top, 20.526f.dp, 20.526f.dp, modifier = Modifier.offset(x = (if (isIme) 106 else 115).dp, y = 20.5f.dp))
        ActivityArtwork(R.drawable.activity_shield_ray_right_bottom, 19.716f.dp, 14.962f.dp, modifier = Modifier.offset(x = (if (isIme) 114.58f else 123.58f).dp, y = 37.58f.dp))
    }
}

@Composable
fun ActivityCountdown(remainingSeconds: Long) {
    // Clamping to 0..600 means the hours field is always "00". For example, 125 becomes "00",
    // "02", "05", and -5 becomes all zeros.
    val clampedSeconds = remainingSeconds.coerceIn(0L, 600L)
    val values = listOf(clampedSeconds / 3600, clampedSeconds / 60 % 60, clampedSeconds % 60)
        .map { it.toString().padStart(2, '0') }
    val density = LocalDensity.current
    // Converting from dp through density keeps the rendered digit size at 18dp whatever the user's
    // font scale is.
    val digitFontSize = with(density) { 18.dp.toSp() }
    val unitFontSize = with(density) { 12.dp.toSp() }
    val lineHeight = with(density) { 20.dp.toSp() }
    Row(
        modifier = Modifier
            .size(278.dp, 37.dp)
            .background(cardColor, RoundedCornerShape(6.dp))
            .clearAndSetSemantics {
                contentDescription = values.joinToString(separator = ":")
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ActivityArtwork(R.drawable.activity_countdown_icon, 20.dp, 20.dp)
        ActivityArtwork(R.drawable.activity_countdown_label, 75.dp, 20.dp, "\u6d3b\u52a8\u5012\u8ba1\u65f6")
        // The index picks the matching unit label for each value, so the values and labels must
        // stay as three parallel entries.
        values.forEachIndexed { index, value ->
            Text(
                text = value,
                modifier = Modifier
                    .background(Color(0xFF101010), RoundedCornerShape(4.dp))
                    .padding(horizontal = 4.dp, vertical = 3.dp),
                color = textColor,
                style = TextStyle(
                    fontSize = digitFontSize,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = lineHeight,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
            )
            Text(listOf("\u65f6:", "\u5206:", "\u79d2")[index], color = Color.Black, style = TextStyle(fontSize = unitFontSize, fontWeight = FontWeight.SemiBold, lineHeight = lineHeight, platformStyle = PlatformTextStyle(includeFontPadding = false)))
        }
    }
}

@Composable
fun ActivityRenewalTerms() {
    // The children are absolutely positioned inside a fixed 280×180 card, and the timeline image
    // on the left aligns with the rows at y 8.5, 60.5, 112.5 and so on.
    Box(modifier = Modifier.size(280.dp, 180.dp).background(cardColor, RoundedCornerShape(12.dp)), contentAlignment = Alignment.TopStart) {
        ActivityArtwork(R.drawable.activity_terms_timeline, 12.dp, 117.dp, modifier = Modifier.offset(x = 19.5f.dp, y = 14.5f.dp))
        ActivityArtwork(R.drawable.activity_terms_first, 165.dp, 42.dp, "\u672c\u6b21\u5f00\u901a\uff0c\u652f\u4ed81\u5143\uff0c\u4eab7\u5929\u4f1a\u5458\u6743\u76ca", Modifier.offset(x = 48.5f.dp, y = 8.5f.dp))
        ActivityArtwork(R.drawable.activity_renewal_title, 165.dp, 24.dp, "\u6bcf7\u5929\u7eed\u8d39", Modifier.offset(x = 48.5f.dp, y = 60.5f.dp))
        ActivityArtwork(R.drawable.activity_renewal_detail, 174.dp, 18.dp, "\u6bcf\u6b21\u81ea\u52a8\u6263\u8d391\u5143\uff0c\u76f4\u81f3\u53d6\u6d88", Modifier.offset(x = 48.5f.dp, y = 84.5f.dp))
        ActivityArtwork(R.drawable.activity_cancel_title, 165.dp, 24.dp, "\u968f\u65f6\u53ef\u53d6\u6d88", Modifier.offset(x = 48.5f.dp, y = 112.5f.dp))
        ActivityArtwork(R.drawable.activity_cancel_detail, 221.dp, 36.dp, "\u5728\u300c\u6211\u7684\u4f1a\u5458\u300d\u4e2d\u53d6\u6d88\u7eed\u8d39\u3002\u53d6\u6d88\u540e\uff0c\u5df2\u4ed8\u6743\u76ca\u53ef\u7528\u81f3\u5230\u671f", Modifier.offset(x = 48.5f.dp, y = 136.5f.dp))
    }
}

@Composable
fun ActivityBenefit(isVoice: Boolean, width: Dp) {
    Box(
        modifier = Modifier.size(width, 65.dp).background(if (isVoice) cardColor else Color(0xFFDFF1FE), RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        ActivityArtwork(if (isVoice) R.drawable.activity_benefit_voice_icon else R.drawable.activity_benefit_read_icon, 36.dp, 36.dp, modifier = Modifier.offset(x = 13.5f.dp, y = 14.5f.dp))
        ActivityArtwork(
            if (isVoice) R.drawable.activity_benefit_voice_copy else R.drawable.activity_benefit_read_copy,
            165.dp,
            42.dp,
            if (isVoice) "\u65b9\u8a00\u8bed\u97f3\u8f93\u5165\uff0c\u8bf4\u5bb6\u4e61\u8bdd\uff0c\u4e5f\u80fd\u6253\u5b57" else "\u65b9\u8a00\u70b9\u8bfb\uff0c\u70b9\u4e00\u70b9\uff0c\u542c\u5bb6\u4e61\u8bdd",
            Modifier.offset(x = 63.5f.dp, y = 11.5f.dp),
        )
    }
}

@Composable
fun ActivityOfferHero(isIme: Boolean) {
    // The hero is wider in the isIme variant (343 vs 281dp), and each child picks its own offsets
    // from the same flag.
    Box(modifier = Modifier.width(if (isIme) 343.dp else 281.dp).height(139.dp), contentAlignment = Alignment.TopStart) {
        Image(
            painter = painterResource(id = R.drawable.activity_keyboard),
            contentDescription = null,
            modifier = Modifier.offset(x = (if (isIme) 212 else 160).dp, y = (if (isIme) 13f else 9f).dp).size(126.dp, 134.dp),
            contentScale = ContentScale.FillBounds,
        )
        ActivityArtwork(
            if (isIme) R.drawable.activity_offer_title_ime else R.drawable.activity_offer_title_app,
            if (isIme) 175.dp else 159.048f.dp,
            if (isIme) 51.714f.dp else 47.dp,
            "1\u5143\u75287\u5929",
            Modifier.offset(x = (if (isIme) 24f else 6f).dp, y = (if (isIme) 39.85f else 35f).dp),
        )
        ActivityArtwork(
            if (isIme) R.drawable.activity_offer_subtitle_ime else R.drawable.activity_offer_subtitle_app,
            (if (isIme) 174.657f else 158.737f).dp,
            (if (isIme) 31.095f else 28.26f).dp,
            "\u65b9\u8a00\u6253\u5b57\u66f4\u8f7b\u677e",
            Modifier.offset(x = (if (isIme) 24f else 6f).dp, y = (if (isIme) 99.84f else 89.52f).dp),
        )
        // The badge pill is padded 1dp at the top and centres its label within the 84×25 box.
        Box(modifier = Modifier.offset(x = (if (isIme) 18 else 4).dp, y = (if (isIme) 9 else 5).dp).size(84.dp, 25.dp).background(Color(0xFFD4F9BD), RoundedCornerShape(12.dp)).padding(top = 1.dp), contentAlignment = Alignment.Center) {
            ActivityArtwork(R.drawable.activity_new_guest_label, 60.dp, 24.dp, "\u65b0\u5ba2\u4e13\u4eab")
        }
    }
}

@Composable
fun ActivityAgreements(isChecked: Boolean, onAgreementChecked: () -> Unit, onOpenAgreement: (Offset) -> Unit, isIme: Boolean, enabled: Boolean) {
    val density = LocalDensity.current
    val linkWidth = if (isIme) 312.dp else 238.dp
    val interactionSource = remember { MutableInteractionSource() }
    // Drives the 0.96 press scale of the checkbox from the same interaction source that toggleable
    // reports to.
    val isPressed by interactionSource.collectIsPressedAsState()
    // The remembered click respects enabled and wraps onAgreementChecked with light emphasis.
    val onToggle = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, enabled, onAgreementChecked)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(
            modifier = Modifier
                .size(20.dp)
                .scale(if (isPressed) 0.96f else 1f)
                .semantics { }
                .toggleable(value = isChecked, enabled = enabled, role = Role.Checkbox, interactionSource = interactionSource, indication = null, onValueChange = { onToggle() }),
            contentAlignment = Alignment.Center,
        ) {
            if (isChecked) {
                Box(modifier = Modifier.size(15.dp).background(Color(0xFF1A670C), RoundedCornerShape(50)), contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(12.dp), tint = checkColor)
                }
            } else {
                ActivityArtwork(R.drawable.activity_unchecked_icon, 20.dp, 20.dp)
            }
        }
        // The agreement image is a single bitmap, so the taps on it are resolved by position.
        ActivityArtwork(
            if (isIme) R.drawable.activity_agreement_ime else R.drawable.activity_agreement_app,
            linkWidth,
            32.dp,
            "\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u300a\u4f1a\u5458\u670d\u52a1\u534f\u8bae\u300b\u548c\u300a\u4f1a\u5458\u81ea\u52a8\u7eed\u8d39\u670d\u52a1\u534f\u8bae\u300b",
            Modifier.semantics { onClick { if (enabled) onOpenAgreement(Offset.Zero); enabled } }.pointerInput(isIme, enabled, onOpenAgreement) {
                // The keys restart the gesture detector when the variant, enabled or callback
                // changes; density is captured from the composition, not keyed.
                detectTapGestures { position ->
                    if (enabled) {
                        // Normalises the tap to 0..1 of the image. For example, a tap at (200, 10)
                        // px on a 476×64 image gives y ≈ 0.16, which takes the first branch.
                        val x = position.x / size.width
                        val y = position.y / size.height
                        // Every branch reports the tap position converted to dp values. In the
                        // non-isIme variant, a tap in the lower half at x ≥ 0.62 matches no branch
                        // and is ignored.
                        when {
                            y < 0.5f -> onOpenAgreement(with(density) { Offset(position.x.toDp().value, position.y.toDp().value) })
                            isIme && x < 0.78f -> onOpenAgreement(with(density) { Offset(position.x.toDp().value, position.y.toDp().value) })
                            isIme -> onOpenAgreement(with(density) { Offset(position.x.toDp().value, position.y.toDp().value) })
                            x < 0.62f -> onOpenAgreement(with(density) { Offset(position.x.toDp().value, position.y.toDp().value) })
                        }
                    }
                }
            },
        )
    }
}

@Composable
fun ActivityPrimaryButton(agreed: Boolean, isIme: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // The drawable is picked by the agreed and isIme flags, with agreed checked first.
    val imageId = when {
        agreed && isIme -> R.drawable.activity_confirm_label_ime
        agreed -> R.drawable.activity_confirm_label_app
        isIme -> R.drawable.activity_subscribe_label_ime
        else -> R.drawable.activity_subscribe_label_app
    }
    // The label width in dp follows the same four cases as the image; for example, agreed with
    // isIme gives 202.
    val width = when {
        agreed && isIme -> 202
        agreed -> 170
        isIme -> 154
        else -> 131
    }
    // The black rounded bar fills the parent width and centres the label; activityClickable adds
    // the press scale and haptic click.
    Box(modifier = Modifier.fillMaxWidth().height(48.dp).background(Color.Black, RoundedCornerShape(12.dp)).activityClickable(onClick, enabled), contentAlignment = Alignment.Center) {
        ActivityArtwork(imageId, width.dp, 24.dp, if (agreed) "\u786e\u8ba4\u5f00\u901a\u5e76\u652f\u4ed81\u5143" else "1\u5143\u5f00\u901a\u5468\u4f1a\u5458")
    }
}

@Composable
fun ActivityTextAction(resId: Int, width: Dp, height: Dp, contentDescription: String?, onClick: (() -> Unit)?) {
    // A null onClick leaves the artwork without a click handler.
    ActivityArtwork(resId, width, height, contentDescription, modifier = if (onClick != null) Modifier.activityClickable(onClick, true) else Modifier)
}

@Composable
fun ActivityClose(onClick: () -> Unit, modifier: Modifier) {
    // The 10dp padding sits before the click modifier, so it moves the icon in from the caller's
    // bounds without enlarging the tap area.
    ActivityArtwork(R.drawable.activity_close_icon, 36.dp, 36.dp, "\u5173\u95ed", modifier.padding(10.dp).activityClickable(onClick, true))
}

@Composable
fun ActivityAdFreeNotice() {
    Row(
        modifier = Modifier.size(280.dp, 44.dp).background(Color(0xFFFEEFDE), RoundedCornerShape(12.dp)),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A horizontal flip mirrors the right-hand star, so the two frame the copy symmetrically.
        ActivityStar(Modifier.scale(-1f, 1f))
        ActivityArtwork(R.drawable.activity_ad_free_copy, 195.dp, 20.dp, "\u8fd9\u4e24\u9879\u529f\u80fd\uff0c\u65e0\u9700\u770b\u5e7f\u544a\u89e3\u9501")
        ActivityStar()
    }
}

@Composable
fun ActivityNoMonthlyNotice(width: Dp) {
    Box(modifier = Modifier.size(width, 30.dp).background(Color(0xFFDEF1FD), RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) {
        // Nudged up half a dp within the centred 30dp strip.
        ActivityArtwork(R.drawable.activity_no_monthly_label, 215.dp, 20.dp, "\u540e\u7eed\u6bcf\u671f\u4ecd\u4e3a1\u5143\uff0c\u4e0d\u8f6c\u4e3a\u6708\u8d39", Modifier.offset(y = (-0.5f).dp))
    }
}

@Composable
fun ActivityStar(modifier: Modifier = Modifier) {
    // Draws the star at 25.28×26.125dp, shifted by (-1.287, -4.125)dp, within a 22dp canvas.
    ActivityCroppedArtwork(R.drawable.activity_star, 22.dp, 22.dp, 25.2824f.dp, 26.125f.dp, (-1.287f).dp, (-4.125f).dp, modifier)
}

/**
 * This is a composable modifier factory because it remembers an interaction source, so each call
 * site keeps its own pressed state.
 */
@Composable
fun Modifier.activityClickable(onClick: () -> Unit, enabled: Boolean): Modifier {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    return this
        .scale(if (isPressed) 0.97f else 1f)
        .clickable(interactionSource = interactionSource, indication = null, enabled = enabled, role = Role.Button, onClick = rememberInteractionHapticClick(ButtonEmphasis.MEDIUM, enabled, onClick))
}


@Composable
fun ActivityArtwork(resId: Int, width: Dp, height: Dp, contentDescription: String? = null, modifier: Modifier = Modifier) {
    // FillBounds stretches the drawable to exactly width×height, so each caller's dimensions set
    // the aspect ratio.
    Image(painter = painterResource(id = resId), contentDescription = contentDescription, modifier = modifier.size(width, height), contentScale = ContentScale.FillBounds)
}

@Composable
fun ActivityCroppedArtwork(resId: Int, width: Dp, height: Dp, sourceWidth: Dp, sourceHeight: Dp, offsetX: Dp, offsetY: Dp, modifier: Modifier) {
    val painter = painterResource(id = resId)
    // The canvas only reserves width×height for layout; the painter is drawn at the source size
    // relative to the canvas's top-left.
    Canvas(modifier.size(width, height)) {
        with(painter) {
            // Translating by the negative offsets moves the wanted part of the larger drawing over
            // the canvas origin.
            translate(offsetX.toPx(), offsetY.toPx()) {
                draw(size = Size(sourceWidth.toPx(), sourceHeight.toPx()))
            }
        }
    }
}
