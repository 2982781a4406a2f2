/*
 * Adds one to a MutableIntState each time it is invoked. Both discriminator branches do the same
 * read followed by a write.
 */
package app.ui2;

import androidx.compose.runtime.MutableIntState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class IncrementIntStateAction implements Function0<Unit> {
    public final MutableIntState $counter$delegate;
    public final int discriminator$0;

    public IncrementIntStateAction(MutableIntState mutableIntState, int i) {
        this.discriminator$0 = i;
        this.$counter$delegate = mutableIntState;
    }

    @Override
    public final Unit invoke() {
        switch (this.discriminator$0) {
            case 0:
                MutableIntState mutableIntState = this.$counter$delegate;
                // Java int addition wraps, so a counter at Integer.MAX_VALUE becomes
                // Integer.MIN_VALUE.
                mutableIntState.setIntValue(mutableIntState.getIntValue() + 1);
                return Unit.INSTANCE;
            default:
                MutableIntState mutableIntState2 = this.$counter$delegate;
                mutableIntState2.setIntValue(mutableIntState2.getIntValue() + 1);
                return Unit.INSTANCE;
        }
    }
}
