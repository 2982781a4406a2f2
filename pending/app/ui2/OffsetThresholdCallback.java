/*
 * Turns a pointer Offset into an optional boolean and reports it through $value. The position is
 * converted from pixels to dp with the captured Density. It is then tested against fixed dp bands
 * whose limits depend on the tablet flag, and the callback fires only when a band matches.
 */
package app.ui2;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.unit.Density;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OffsetThresholdCallback implements Function1<Offset, Unit> {
    public final boolean $enabled;
    public final Density $localDensity;
    public final boolean $useTabletLayout;
    public final Function1<Boolean, Unit> $value;

    public OffsetThresholdCallback(boolean useLargeScreen, Density density, Function1 function1, boolean enabled) {
        this.$localDensity = density;
        this.$useTabletLayout = useLargeScreen;
        this.$enabled = enabled;
        this.$value = function1;
    }

    // Maps a touch position (in dp) to a new value; positions outside the known areas change nothing.
    @Override
    public final Unit invoke(Offset offset) {
        // The packed long holds the bits of x as a float in its high 32 bits and the bits of y in
        // its low 32 bits.
        long pos = offset.unbox_impl();
        float dp = this.$localDensity.toDp_u2uoSUM_2(Float.intBitsToFloat((int) (pos >> 32)));
        float dp2 = this.$localDensity.toDp_u2uoSUM_2(Float.intBitsToFloat((int) (pos & 4294967295L)));
        int defaultIndex = WeeklyActivityComponentsKt.defaultIndex;
        Boolean bool = null;
        // If the callback is disabled, either coordinate is negative, or y is 32 dp or more, bool
        // stays null and nothing is reported.
        if (this.$enabled && !(dp < 0.0f) && !(dp2 < 0.0f) && !(dp2 >= 32.0f)) {
            boolean useTabletLayout = this.$useTabletLayout;
            float keySizeDp = useTabletLayout ? 14.0f : 12.0f;
            // Lower band, with y from 16 dp up to but not including 32 dp: the result is true when
            // x is below 84 dp on tablet or below 108 dp otherwise.
            if (dp2 >= 16.0f) {
                if (dp < (useTabletLayout ? 84.0f : 108.0f)) {
                    bool = true;
                }
            } else {
                // Upper band: on tablet keySizeDp is 14, so x from 224 up to 312 gives true and x
                // from 98 up to 210 gives false. On phone it is 12, so 192 up to 238 gives true
                // and 84 up to 180 gives false. Example: phone, x 200, y 5 reports true.
                float f = 16 * keySizeDp;
                if (dp >= f && dp < (useTabletLayout ? 312.0f : 238.0f)) {
                    bool = true;
                } else if (dp >= 7 * keySizeDp && dp < keySizeDp * 15) {
                    bool = false;
                }
            }
        }
        // Gaps between bands, such as x from 180 to 192 dp on phone, leave bool null, so no call
        // is made.
        if (bool != null) {
            this.$value.invoke(bool);
        }
        return Unit.INSTANCE;
    }
}
