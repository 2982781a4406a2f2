/*
 * Works out the keyboard's key, text and bar sizes from the available width, font percentage, UI
 * scale and an optional height limit. computeCandidateLayout first sizes everything from width and
 * the scale settings. If a height limit is given and the full layout does not fit it, the key rows
 * and their text are shrunk by one shared factor. computeLabelLayout supplies the operation bar
 * metrics, and clampPaddingDp decides how much height the layout may occupy.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.keyboard.ui

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.scale.Scaler
import app.ui.Dimens
import app.ui.TextStyles

// The default is DefaultValueProvider's kind 1: a 375dp-wide keyboard at density 1 and 100% font and height.
val LocalFontScale = staticCompositionLocalOf { computeCandidateLayout(375f, Density(1f), 100, 100, true, 0f, null, false) }

/**
 * On equal values a is returned.
 */
fun minTextUnit(a: TextUnit, b: TextUnit): TextUnit {
    return if (a <= b) a else b
}

/**
 * The result is the smaller of the requested size and the larger of 12sp and the allowed width, so
 * a limit cannot push text below 12sp unless the request is already smaller. At fontScale 1,
 * requesting 34sp with 20dp allowed gives 20sp.
 */
fun reduceTextSize(requested: TextUnit, allowedDp: Float, density: Density): TextUnit {
    val referenceDp = with(density) { 12.sp.toDp() }
    val requestedDp = with(density) { requested.toDp() }
    val minimumReadableDp = maxOf(referenceDp, allowedDp.dp)
    return with(density) { minOf(requestedDp, minimumReadableDp).toSp() }
}

/**
 * fontPercent is clamped to 70..170, so 200 behaves like 170 and gives 20sp × 1.7 = 34sp, or
 * 30.6sp for function keys.
 */
fun baseTextSize(function: Boolean, fontPercent: Int, density: Density): TextUnit {
    val baseSize = (if (function) 18 else 20).sp
    val scale = fontPercent.coerceIn(70, 170).toFloat() / 100f
    return (baseSize.value * scale).sp
}

fun computeCandidateLayout(
    availableWidthDp: Float,
    density: Density,
    fontPercent: Int,
    uiScalePercent: Int,
    oneHandedMode: Boolean,
    paddingDp: Float,
    availableHeight: Dp?,
    compactOperationBar: Boolean
): KeyboardDimens {
    val horizontalInset = 10f
    // 10dp of inset is removed and the rest is measured against a 365dp reference, so a 375dp
    // width gives scale 1. The 0.1 floor keeps tiny or negative widths from producing zero or
    // negative sizes.
    val widthScale = ((availableWidthDp - horizontalInset) / 365f).coerceAtLeast(0.1f)
    val gapDp = Scaler.scaled(4, widthScale)
    val contentWidth = Scaler.scaled(365, widthScale)
    // Ten keys fill a row with nine gaps between them.
    val standardKeyWidth = (contentWidth - gapDp * 9) / 10
    val fullscreenKeyWidth = if (oneHandedMode) standardKeyWidth else Scaler.scaled(74, widthScale)
    // The caps come from the largest font setting (170%), so they depend only on width and
    // padding, not on the user's font choice.
    val engineTextSize = baseTextSize(function = false, fontPercent = 170, density = density)
    val specialTextSize = baseTextSize(function = true, fontPercent = 170, density = density)
    val maximumKeyTextSize = reduceTextSize(engineTextSize, fullscreenKeyWidth - paddingDp * 2f, density)
    // Function keys are measured against a fixed width of 40dp (one-handed) or 57dp, scaled by
    // width.
    val maximumFunctionTextSize = reduceTextSize(specialTextSize, (if (oneHandedMode) 40f else 57f) * widthScale - paddingDp * 2f, density)
    val keyTextSize = minTextUnit(baseTextSize(function = false, fontPercent = fontPercent, density = density), maximumKeyTextSize)
    val functionTextSize = minTextUnit(baseTextSize(function = true, fontPercent = fontPercent, density = density), maximumFunctionTextSize)
    val hintTextSize = 12.sp
    val largeTextSize = 18.sp
    val captionTextSize = 12.sp
    val keyLineHeightDp = with(density) { TextStyles.lineHeightFor(keyTextSize, 1.2f, density).toDp().value }
    val functionLineHeightDp = with(density) { TextStyles.lineHeightFor(functionTextSize, 1.2f, density).toDp().value }
    val hintLineHeightDp = with(density) { TextStyles.lineHeightFor(hintTextSize, 1.2f, density).toDp().value }
    val largeTextLineHeightDp = with(density) { TextStyles.lineHeightFor(largeTextSize, 1.2f, density).toDp().value }
    // uiScalePercent is clamped to 70..150%.
    val heightScale = (uiScalePercent.toFloat() / 100f).coerceIn(0.7f, 1.5f)
    val operationBar = computeLabelLayout(density = density)
    val emphasizedTextSize = (hintTextSize.value * 1.7f).sp
    val verticalPaddingDp = 12f
    // A row is never shorter than its text plus 12dp of padding, whatever heightScale is. A normal
    // key also fits a hint line under its label.
    val normalKeyHeightDp = maxOf(56f.dp * heightScale, (verticalPaddingDp + (keyLineHeightDp + hintLineHeightDp)).dp).value
    val functionKeyHeightDp = maxOf(53f.dp * heightScale, (verticalPaddingDp + functionLineHeightDp).dp).value
    val hintBarHeightDp = maxOf(42f.dp, (verticalPaddingDp + largeTextLineHeightDp).dp).value
    val candidateBarHeightDp = maxOf(64f.dp, (20f + (with(density) { TextStyles.lineHeightFor(captionTextSize, 1.25f, density).toDp().value } + largeTextLineHeightDp)).dp).value
    val initial = KeyboardDimens(
        widthScale = widthScale,
        keyTextSize = keyTextSize,
        functionTextSize = functionTextSize,
        hintTextSize = hintTextSize,
        maximumKeyTextSize = maximumKeyTextSize,
        maximumFunctionTextSize = maximumFunctionTextSize,
        emphasizedKeyTextSize = emphasizedTextSize,
        keyHeightDp = normalKeyHeightDp,
        functionKeyHeightDp = functionKeyHeightDp,
        candidateBarHeightDp = hintBarHeightDp,
        operationBarHeightDp = operationBar.height,
        hintBarHeightDp = candidateBarHeightDp
    )

    val maximumAvailableHeight = availableHeight ?: return initial
    // Here the key margin is 0, so the floor is 48dp. With a total of 300dp and 500dp available
    // the limit is min(380, 500) = 380, and the unchanged layout is returned. With 250dp available
    // the limit is 130dp, so shrinking follows.
    val occupiedHeightDp = clampPaddingDp(initial.totalHeightDp, maximumAvailableHeight.value, 0f)
    if (initial.totalHeightDp <= occupiedHeightDp) return initial

    // Height left for the operation bar and keys after the hint bar, key margin and a further 42dp
    // are taken out.
    val controlsHeightDp = (occupiedHeightDp - hintBarHeightDp - initial.keyMarginDp - 42f)
    // The operation bar collapses to its controls row when there is little room left for the keys
    val operationHeightDp = when {
        compactOperationBar -> 48f
        density.fontScale <= 1f -> 0f
        controlsHeightDp < 128f + operationBar.height -> operationBar.controlsHeight
        else -> operationBar.height
    }
    // At least 80dp is always kept for the key rows, even when this overshoots the occupied
    // height.
    val keyAreaHeightDp = (controlsHeightDp - operationHeightDp).dp.coerceAtLeast(80.dp).value
    // Three normal rows and one function row share the key area. With 56dp and 53dp rows (221dp)
    // and 180dp of room, the factor is about 0.81, giving 45.6dp keys.
    val requestedHeightScale = keyAreaHeightDp / (normalKeyHeightDp * 3 + functionKeyHeightDp)
    // Capped at 1, so this path only ever shrinks keys.
    val finalHeightScale = if (requestedHeightScale > 1f) 1f else requestedHeightScale
    val finalKeyHeight = normalKeyHeightDp * finalHeightScale
    val finalFunctionKeyHeight = functionKeyHeightDp * finalHeightScale
    // Key text is limited to 42% of the new key height, function text to 48% and emphasized text
    // to 22%. Each limit also stays within its width-based maximum.
    val adaptiveKeyTextSize = minTextUnit(maximumKeyTextSize, with(density) { (finalKeyHeight * 0.42f).dp.toSp() })
    val adaptiveFunctionTextSize = minTextUnit(maximumFunctionTextSize, with(density) { (finalFunctionKeyHeight * 0.48f).dp.toSp() })
    val adaptiveEmphasizedTextSize = minTextUnit(emphasizedTextSize, with(density) { (finalKeyHeight * 0.22f).dp.toSp() })
    return KeyboardDimens(
        widthScale = widthScale,
        keyTextSize = minTextUnit(keyTextSize, adaptiveKeyTextSize),
        functionTextSize = minTextUnit(functionTextSize, adaptiveFunctionTextSize),
        hintTextSize = minTextUnit(hintTextSize, adaptiveEmphasizedTextSize),
        maximumKeyTextSize = adaptiveKeyTextSize,
        maximumFunctionTextSize = adaptiveFunctionTextSize,
        emphasizedKeyTextSize = adaptiveEmphasizedTextSize,
        keyHeightDp = finalKeyHeight,
        functionKeyHeightDp = finalFunctionKeyHeight,
        candidateBarHeightDp = hintBarHeightDp,
        operationBarHeightDp = operationHeightDp,
        hintBarHeightDp = candidateBarHeightDp
    )
}

/**
 * Takes its sizes from density alone. The controls row is at least 48dp tall. The whole bar stacks
 * 12dp of padding, a 12sp label line and the controls row, and is never smaller than the icon
 * button size.
 */
fun computeLabelLayout(density: Density): KeyboardOperationBarMetrics {
    // State text is 18sp, but no larger than 22dp would be at this density.
    val stateTextSize = minTextUnit(18.sp, with(density) { 22.dp.toSp() })
    val stateTextLineHeight = TextStyles.lineHeightFor(stateTextSize, 1.5f, density)
    val labelTextLineHeight = TextStyles.lineHeightFor(12.sp, 1.5f, density)
    val verticalPaddingDp = 12f
    val contentHeightDp = with(density) { stateTextLineHeight.toDp().value }
    val idealControlsHeightDp = verticalPaddingDp + contentHeightDp
    val controlsHeightDp = maxOf(48f.dp, idealControlsHeightDp.dp).value
    val stateLabelIconHeightDp = with(density) { labelTextLineHeight.toDp().value } + controlsHeightDp
    val idleOperationBarHeightDp = verticalPaddingDp + stateLabelIconHeightDp
    val barHeightDp = maxOf(Dimens.iconButtonSize.dp, idleOperationBarHeightDp.dp).value
    // The Java constructor's order: height, state text size, controls height, its line height, icon size, label line height.
    return KeyboardOperationBarMetrics(
        barHeightDp,
        stateTextSize.packedValue,
        controlsHeightDp,
        stateTextLineHeight.packedValue,
        maxOf(28.dp, contentHeightDp.dp).value,
        labelTextLineHeight.packedValue
    )
}

/**
 * Returns the needed height when it fits within the available height less 120dp (but never below
 * max(48dp, keyMarginDp)). Otherwise it returns that bound, further limited to the available
 * height floored at 0.
 */
fun clampPaddingDp(candidateBarHeightDp: Float, availableHeightDp: Float, keyMarginDp: Float): Float {
    return minOf(
        candidateBarHeightDp.dp,
        minOf(
            maxOf((availableHeightDp - 120f).dp, maxOf(48f.dp, keyMarginDp.dp)),
            availableHeightDp.dp.coerceAtLeast(0.dp)
        )
    ).value
}
