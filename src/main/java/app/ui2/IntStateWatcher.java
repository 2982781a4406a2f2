/*
 * Keeps an integer in Compose snapshot state, clamps the starting value into a given range, and
 * reports changes to a callback when asked. The constructor records the clamped value as both the
 * initial and the last-reported value. notifyIfChanged must be called explicitly; writes to state
 * alone trigger no callback.
 */
package app.ui2;

import androidx.compose.foundation.interaction.InteractionSourceKt;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class IntStateWatcher {
    public final MutableIntState state;
    public final IntRange source;
    public final Function1<Integer, ?> onChange;

    public final MutableInteractionSource interactionSource;
    public int initialValue;
    public int lastValue;

    public IntStateWatcher(int initial, IntRange range, Function1<Integer, ?> onChange) {
        this.source = range;
        this.onChange = onChange;
        // Only this starting value is clamped: with initial 15 and range 0..10 the state starts at
        // 10; values written to state later are not clamped here.
        this.state = SnapshotIntStateKt.mutableIntStateOf(RangesKt.coerceIn(initial, range));
        this.interactionSource = InteractionSourceKt.MutableInteractionSource();
        this.initialValue = this.state.getIntValue();
        this.lastValue = this.state.getIntValue();
    }

    // Reports the current value only when it differs from the last reported one.
    public final void notifyIfChanged() {
        if (this.state.getIntValue() != this.lastValue) {
            // lastValue is updated before the callback runs, so a callback that calls
            // notifyIfChanged again sees no difference and does not report twice; for example,
            // moving from 10 to 7 reports 7 once.
            this.lastValue = this.state.getIntValue();
            this.onChange.invoke(Integer.valueOf(this.lastValue));
        }
    }
}
