/*
 * Holds the keyboard's base size settings and derives the remaining layout sizes from them once,
 * in the constructor. The inputs are a width ratio, six text sizes or limits stored as packed
 * TextUnit longs, and five heights stored as Dp floats. Stacked heights are built by adding fixed
 * gaps to these, and icon and margin sizes come from DpScale.scaled with the width ratio.
 * Equality, hashing and the text form cover only the twelve inputs, since every derived field
 * follows from them and the shared Dimens.textPadding.
 */
package app.keyboard.ui;

import BorderKt2.DpScale;

import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnit;

import app.ui.Dimens;

public final class KeyboardLayoutMetrics {
    public final float bottomKeyHeight;
    public final float clipboardSuggestionHeight;
    /**
     * The TextUnit fields are packed long values, so compare and print them only through the
     * TextUnit helpers, as equals and toString do.
     */
    public final long functionTextLimit;
    public final long functionTextSize;
    public final long hintTextLimit;
    public final long hintTextSize;
    /**
     * keyRowHeight, bottomKeyHeight, toolbarHeight, operationBarHeight and
     * clipboardSuggestionHeight are Dp values kept as raw floats.
     */
    public final float keyRowHeight;
    public final long keyTextLimit;
    public final long keyTextSize;
    public final float operationBarHeight;
    public final float toolbarHeight;
    public final float widthRatio;
    /**
     * The fields from here on are derived by the constructor and are never passed in.
     */
    public final float keyPadding;
    public final float keyGap;
    public final float keyMargin;
    public final float totalHeight;
    public final float innerHeight;
    public final float contentHeight;
    public final float minKeyHeight;
    public final float keyTextPadding;
    public final float keySpacing;
    public final float iconSize;
    public final float smallIcon;
    public final float mediumIcon;
    public final float largeSize;
    public final float wideSize;
    public final float labelSize;
    public final float captionSize;
    public final float badgeSize;
    public final float marginStart;
    public final float marginEnd;

    /**
     * Parameter order is widthRatio, the three text sizes, the three text limits, then the five
     * heights from key row down to clipboard suggestion.
     */
    public KeyboardLayoutMetrics(float f, long j, long j2, long j3, long j4, long j5, long j6, float f2, float f3, float f4, float f5, float f6) {
        this.widthRatio = f;
        this.keyTextSize = j;
        this.functionTextSize = j2;
        this.hintTextSize = j3;
        this.keyTextLimit = j4;
        this.functionTextLimit = j5;
        this.hintTextLimit = j6;
        this.keyRowHeight = f2;
        this.bottomKeyHeight = f3;
        this.toolbarHeight = f4;
        this.operationBarHeight = f5;
        this.clipboardSuggestionHeight = f6;
        // keyPadding is three key rows plus 16 dp; for example, a 50 dp row height gives 150 + 16
        // = 166 dp.
        float rowsHeight = Dp.constructor_impl(3 * this.keyRowHeight);
        this.keyPadding = Dp.constructor_impl(Dp.constructor_impl(16) + rowsHeight);
        float gapSmall = 8;
        // Each step adds to the previous sum. With keyPadding 166 and bottomKeyHeight 48,
        // paddedKeys is 174, paddedRows is 8 + 174 + 48 = 230, and keyGap adds 10 for 240.
        float paddedKeys = Dp.constructor_impl(Dp.constructor_impl(gapSmall) + this.keyPadding);
        float paddedRows = Dp.constructor_impl(Dp.constructor_impl(Dp.constructor_impl(gapSmall) + paddedKeys)
                + this.bottomKeyHeight);
        float gapLarge = 10;
        this.keyGap = Dp.constructor_impl(Dp.constructor_impl(gapLarge) + paddedRows);
        this.keyMargin = Dimens.textPadding;
        // totalHeight stacks the operation bar, toolbar, keyMargin and keyGap; with an operation
        // bar of 44, a toolbar of 40 and the figures above, that is 324 dp plus
        // Dimens.textPadding.
        this.totalHeight = Dp.constructor_impl(Dp.constructor_impl(Dp.constructor_impl(this.operationBarHeight + this.toolbarHeight) + this.keyMargin) + this.keyGap);
        Dp.constructor_impl(this.operationBarHeight - Dp.constructor_impl(28));
        // innerHeight is the toolbar height less 6 dp, so 40 gives 34; contentHeight copies it,
        // and minKeyHeight copies the full toolbar height.
        this.innerHeight = Dp.constructor_impl(this.toolbarHeight - Dp.constructor_impl(6));
        this.contentHeight = this.innerHeight;
        this.minKeyHeight = this.toolbarHeight;
        // This and every later size are computed from widthRatio through DpScale.scaled.
        this.keyTextPadding = DpScale.scaled(4, this.widthRatio);
        // Spacing takes the scaled 365 width, subtracts nine text paddings and divides the rest by
        // 10; for example, scaled values of 365 and 4 give (365 − 36) / 10 = 32.9 dp.
        this.keySpacing = Dp.constructor_impl(Dp.constructor_impl(DpScale.scaled(365, this.widthRatio) - Dp.constructor_impl(this.keyTextPadding * 9)) / gapLarge);
        this.iconSize = DpScale.scaled(48, this.widthRatio);
        this.smallIcon = DpScale.scaled(40, this.widthRatio);
        this.mediumIcon = DpScale.scaled(30, this.widthRatio);
        this.largeSize = DpScale.scaled(80, this.widthRatio);
        this.wideSize = DpScale.scaled(110, this.widthRatio);
        this.labelSize = DpScale.scaled(54, this.widthRatio);
        this.captionSize = DpScale.scaled(74, this.widthRatio);
        this.badgeSize = DpScale.scaled(57, this.widthRatio);
        // Start and end margins come from the same call with the same base of 8.
        this.marginStart = DpScale.scaled(gapSmall, this.widthRatio);
        this.marginEnd = DpScale.scaled(gapSmall, this.widthRatio);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeyboardLayoutMetrics)) {
            return false;
        }
        KeyboardLayoutMetrics keyboardLayoutMetrics = (KeyboardLayoutMetrics) other;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==;
        // the TextUnit and Dp fields use their own equality helpers.
        return Float.compare(this.widthRatio, keyboardLayoutMetrics.widthRatio) == 0 && TextUnit.equals_impl0(this.keyTextSize, keyboardLayoutMetrics.keyTextSize) && TextUnit.equals_impl0(this.functionTextSize, keyboardLayoutMetrics.functionTextSize) && TextUnit.equals_impl0(this.hintTextSize, keyboardLayoutMetrics.hintTextSize) && TextUnit.equals_impl0(this.keyTextLimit, keyboardLayoutMetrics.keyTextLimit) && TextUnit.equals_impl0(this.functionTextLimit, keyboardLayoutMetrics.functionTextLimit) && TextUnit.equals_impl0(this.hintTextLimit, keyboardLayoutMetrics.hintTextLimit) && Dp.equals_impl0(this.keyRowHeight, keyboardLayoutMetrics.keyRowHeight) && Dp.equals_impl0(this.bottomKeyHeight, keyboardLayoutMetrics.bottomKeyHeight) && Dp.equals_impl0(this.toolbarHeight, keyboardLayoutMetrics.toolbarHeight) && Dp.equals_impl0(this.operationBarHeight, keyboardLayoutMetrics.operationBarHeight) && Dp.equals_impl0(this.clipboardSuggestionHeight, keyboardLayoutMetrics.clipboardSuggestionHeight);
    }

    @Override
    public final int hashCode() {
        // Folds the same twelve fields as equals, in the same order, with multiplier 31, so equal
        // metrics hash alike.
        int hash = Float.hashCode(this.widthRatio) * 31;
        hash = (TextUnit.hashCode_impl(this.keyTextSize) + hash) * 31;
        hash = (TextUnit.hashCode_impl(this.functionTextSize) + hash) * 31;
        hash = (TextUnit.hashCode_impl(this.hintTextSize) + hash) * 31;
        hash = (TextUnit.hashCode_impl(this.keyTextLimit) + hash) * 31;
        hash = (TextUnit.hashCode_impl(this.functionTextLimit) + hash) * 31;
        hash = (TextUnit.hashCode_impl(this.hintTextLimit) + hash) * 31;
        hash = androidx.compose.foundation.b.b(this.keyRowHeight, hash, 31);
        hash = androidx.compose.foundation.b.b(this.bottomKeyHeight, hash, 31);
        hash = androidx.compose.foundation.b.b(this.toolbarHeight, hash, 31);
        hash = androidx.compose.foundation.b.b(this.operationBarHeight, hash, 31);
        return Dp.hashCode_impl(this.clipboardSuggestionHeight) + hash;
    }

    @Override
    public final String toString() {
        // Only the twelve inputs are printed; derived sizes are left out of the text.
        String keyTextSizeText = TextUnit.toString_impl(this.keyTextSize);
        String functionTextSizeText = TextUnit.toString_impl(this.functionTextSize);
        String hintTextSizeText = TextUnit.toString_impl(this.hintTextSize);
        String keyTextLimitText = TextUnit.toString_impl(this.keyTextLimit);
        String functionTextLimitText = TextUnit.toString_impl(this.functionTextLimit);
        String hintTextLimitText = TextUnit.toString_impl(this.hintTextLimit);
        String keyRowHeightText = Dp.toString_impl(this.keyRowHeight);
        String bottomKeyHeightText = Dp.toString_impl(this.bottomKeyHeight);
        String toolbarHeightText = Dp.toString_impl(this.toolbarHeight);
        String operationBarHeightText = Dp.toString_impl(this.operationBarHeight);
        String clipboardSuggestionHeightText = Dp.toString_impl(this.clipboardSuggestionHeight);
        StringBuilder builder = new StringBuilder("KeyboardLayoutMetrics(widthRatio=");
        builder.append(this.widthRatio);
        builder.append(", keyTextSize=");
        builder.append(keyTextSizeText);
        builder.append(", functionTextSize=");
        androidx.compose.ui.layout.a_2.A(builder, functionTextSizeText, ", hintTextSize=", hintTextSizeText, ", keyTextLimit=");
        androidx.compose.ui.layout.a_2.A(builder, keyTextLimitText, ", functionTextLimit=", functionTextLimitText, ", hintTextLimit=");
        androidx.compose.ui.layout.a_2.A(builder, hintTextLimitText, ", keyRowHeight=", keyRowHeightText, ", bottomKeyHeight=");
        androidx.compose.ui.layout.a_2.A(builder, bottomKeyHeightText, ", toolbarHeight=", toolbarHeightText, ", operationBarHeight=");
        return androidx.compose.ui.layout.a_2.s(builder, operationBarHeightText, ", clipboardSuggestionHeight=", clipboardSuggestionHeightText, ")");
    }
}
