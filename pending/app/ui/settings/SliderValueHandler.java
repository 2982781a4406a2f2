/*
 * Slider callback that converts the Float it receives to an int, limits it with MathUtils.coerceIn
 * against the watcher's source, and writes the result into the watcher's int state.
 */
package app.ui.settings;

import app.math.MathUtils;

import app.ui2.IntStateWatcher;

import app.util3.AppUtils2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SliderValueHandler implements Function1 {
    public final int mode;
    public final IntStateWatcher state;

    public SliderValueHandler(IntStateWatcher state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        // Modes 0 and 1 behave the same: the cast truncates toward zero, so 2.9 becomes 2 and -2.9
        // becomes -2.
        if (mode == 0) {
            float floatValue = ((Float) obj).floatValue();
            IntStateWatcher watcher = this.state;
            int clamped = MathUtils.coerceIn((int) floatValue, watcher.source);
            watcher.state.setIntValue(clamped);

            return Unit.INSTANCE;
        } else if (mode == 1) {
            int i = (int) ((Float) obj).floatValue();
            IntStateWatcher watcher2 = this.state;
            int clamped = MathUtils.coerceIn(i, watcher2.source);
            watcher2.state.setIntValue(clamped);

            return Unit.INSTANCE;
        } else {
            // Every other mode converts with AppUtils2.roundFloatToInt instead of a cast.
            int i2 = AppUtils2.roundFloatToInt(((Float) obj).floatValue());
            IntStateWatcher watcher3 = this.state;
            int clamped = MathUtils.coerceIn(i2, watcher3.source);
            watcher3.state.setIntValue(clamped);

            return Unit.INSTANCE;
        }
    }
}
