/*
 * Holds the UI's dp sizes as constants computed once in the static initializer, which runs when
 * the class is first used. Only seventeen of the values built there are kept in fields, and the
 * class has no instances.
 */
package app.ui;

import androidx.compose.ui.unit.DpKt;
import androidx.compose.ui.unit.TextUnitKt;

public abstract class Dimens {
    /**
     * Each field holds a Dp as its raw float, so 78 here means 78 dp; the conversion to pixels
     * happens only where a composable uses it.
     */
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
    public static final float dividerThickness;

    static {
        DpKt.getDp(375);
        DpKt.getDp(395);
        cardHeight = DpKt.getDp(78);
        DpKt.getDp(64);
        DpKt.getDp(42);
        textPadding = DpKt.getDp(12);
        DpKt.getDp(263);
        DpKt.getDp(10);
        DpKt.getDp(7);
        DpKt.getDp(48);
        DpKt.getDp(126);
        DpKt.getDp(78);
        DpKt.getDp(12);
        // spacingSmall, marginStandard, cornerRadius, marginLarge and spacingMedium are all 8 dp
        // but are separate fields, so editing one leaves the others at 8.
        spacingSmall = DpKt.getDp(8);
        iconSizeLarge = DpKt.getDp(36);
        DpKt.getDp(48);
        DpKt.getDp(16);
        touchTargetSize = DpKt.getDp(44);
        panelWidth = DpKt.getDp(160);
        marginStandard = DpKt.getDp(8);
        spacingTiny = DpKt.getDp(4);
        rowHeight = DpKt.getDp(80);
        iconButtonSize = DpKt.getDp(52);
        DpKt.getDp(52);
        cornerRadiusSmall = DpKt.getDp(6);
        marginMedium = DpKt.getDp(5);
        cornerRadius = DpKt.getDp(8);
        DpKt.getDp(184);
        DpKt.getDp(56);
        marginLarge = DpKt.getDp(8);
        DpKt.getDp((float) 32.9);
        DpKt.getDp(4);
        DpKt.getDp(48);
        DpKt.getDp(40);
        DpKt.getDp(30);
        DpKt.getDp(80);
        DpKt.getDp(110);
        DpKt.getDp(53);
        DpKt.getDp(8);
        DpKt.getDp(54);
        DpKt.getDp(74);
        DpKt.getDp(57);
        DpKt.getDp(8);
        spacingMedium = DpKt.getDp(8);
        shadowElevation = DpKt.getDp(2);
        // Half a dp, so on a screen with density 2 the divider draws one pixel thick.
        dividerThickness = DpKt.getDp((float) 0.5);
        TextUnitKt.getSp(18);
        TextUnitKt.getSp(12);
        TextUnitKt.getSp(18);
        TextUnitKt.getSp(20);
        TextUnitKt.getSp(22);
        TextUnitKt.getSp(16);
        TextUnitKt.getSp(20);
    }
}
