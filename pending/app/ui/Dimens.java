package app.ui;

import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

/**
 * Sizes are in dp and become pixels only at draw time. For example, iconButtonSize 52 dp at
 * density 2.75 is 143 px.
 */
public abstract class Dimens {
    public static final float cardHeight;
    public static final float textPadding;
    public static final float spacingSmall;
    public static final float iconSizeLarge;
    public static final float touchTargetSize;
    public static final float panelWidth;
    public static final float marginStandard;
    public static final float spacingTiny;
    public static final float rowHeight;
    public static final float iconButtonSize;
    public static final float cornerRadiusSmall;
    public static final float marginMedium;
    public static final float cornerRadius;
    public static final float marginLarge;
    public static final float spacingMedium;
    public static final float shadowElevation;
    /**
     * At density 2.0 this is 1 px; at 3.0 it is 1.5 px, so rendering may blur or round it.
     */
    public static final float dividerThickness;

    static {
        Dp.constructor_impl(375);
        Dp.constructor_impl(395);
        cardHeight = Dp.constructor_impl(78);
        Dp.constructor_impl(64);
        Dp.constructor_impl(42);
        textPadding = Dp.constructor_impl(12);
        Dp.constructor_impl(263);
        Dp.constructor_impl(10);
        Dp.constructor_impl(7);
        Dp.constructor_impl(48);
        Dp.constructor_impl(126);
        Dp.constructor_impl(78);
        Dp.constructor_impl(12);
        // Several fields share 8 dp, but they are kept separate so each spacing role can change
        // alone.
        spacingSmall = Dp.constructor_impl(8);
        iconSizeLarge = Dp.constructor_impl(36);
        Dp.constructor_impl(48);
        Dp.constructor_impl(16);
        // 44 dp keeps the tap area usable even where the visible icon is smaller.
        touchTargetSize = Dp.constructor_impl(44);
        panelWidth = Dp.constructor_impl(160);
        marginStandard = Dp.constructor_impl(8);
        spacingTiny = Dp.constructor_impl(4);
        rowHeight = Dp.constructor_impl(80);
        iconButtonSize = Dp.constructor_impl(52);
        Dp.constructor_impl(52);
        cornerRadiusSmall = Dp.constructor_impl(6);
        marginMedium = Dp.constructor_impl(5);
        cornerRadius = Dp.constructor_impl(8);
        Dp.constructor_impl(184);
        Dp.constructor_impl(56);
        marginLarge = Dp.constructor_impl(8);
        Dp.constructor_impl((float) 32.9);
        Dp.constructor_impl(4);
        Dp.constructor_impl(48);
        Dp.constructor_impl(40);
        Dp.constructor_impl(30);
        Dp.constructor_impl(80);
        Dp.constructor_impl(110);
        Dp.constructor_impl(53);
        Dp.constructor_impl(8);
        Dp.constructor_impl(54);
        Dp.constructor_impl(74);
        Dp.constructor_impl(57);
        Dp.constructor_impl(8);
        spacingMedium = Dp.constructor_impl(8);
        shadowElevation = Dp.constructor_impl(2);
        dividerThickness = Dp.constructor_impl((float) 0.5);
        TextUnitKt.getSp(18);
        TextUnitKt.getSp(12);
        TextUnitKt.getSp(18);
        TextUnitKt.getSp(20);
        TextUnitKt.getSp(22);
        TextUnitKt.getSp(16);
        TextUnitKt.getSp(20);
    }
}
