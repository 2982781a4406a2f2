/*
 * Switch callback for one of two linked levels, sound volume or vibration amplitude, that reports
 * both levels to a two-int callback. Turning a switch on restores the level kept in the shared
 * MutableState, turning it off sends 0, and the other level is always passed through from the
 * settings unchanged.
 */
package app.ui.settings;

import androidx.compose.runtime.MutableState;

import app.settings.backup.UserSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RangeChangeHandler implements Function1 {
    public final int mode;

    public final UserSettings state;
    public final Function2 function;
    public final MutableState stored;

    public RangeChangeHandler(UserSettings state, Function2 function, MutableState stored, int mode) {
        this.mode = mode;
        this.state = state;
        this.function = function;
        this.stored = stored;
    }

    @Override
    public final Object invoke(Object checked) {
        int mode = this.mode;
        boolean booleanValue = ((Boolean) checked).booleanValue();
        // Any non-zero mode handles the first (sound) argument; mode 0 handles the second.
        if (mode != 0) {
            // Remember the last non-zero level so turning the switch on again restores it.
            if (!booleanValue) {
                int i = this.state.soundVolume;
                if (i > 0) {
                    this.stored.setValue(Integer.valueOf(i));
                }
            }
            // Example: soundVolume 40 and the switch turned off stores 40 and sends (0,
            // vibration); turning it back on sends (40, vibration). A level already at 0 leaves
            // the stored value untouched.
            Integer valueOf = booleanValue ? ((Number) this.stored.getValue()).intValue() : 0;
            this.function.invoke(valueOf, Integer.valueOf(this.state.vibrationAmplitude));
            return Unit.INSTANCE;
        }
        if (!booleanValue) {
            int i2 = this.state.vibrationAmplitude;
            if (i2 > 0) {
                this.stored.setValue(Integer.valueOf(i2));
            }
        }
        this.function.invoke(Integer.valueOf(this.state.soundVolume), booleanValue ? ((Number) this.stored.getValue()).intValue() : 0);
        return Unit.INSTANCE;
    }
}
