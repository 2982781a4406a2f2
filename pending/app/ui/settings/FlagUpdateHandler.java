/*
 * Switch callback that routes one new boolean into a single flag position of
 * InputSettingsContent.invokeWithSettings, chosen by mode, together with the current settings and
 * the save function. All other flag positions get false, and each branch supplies its own trailing
 * int constant. Two branches also set a dependent flag, which follows a stored setting when
 * switched on and is forced to false when switched off.
 */
package app.ui.settings;

import app.settings.backup.UserSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function8;

public final class FlagUpdateHandler implements Function1 {
    public final int mode;
    public final UserSettings state;
    public final Function8 function;

    public FlagUpdateHandler(UserSettings state, Function8 function, int mode) {
        this.mode = mode;
        this.state = state;
        this.function = function;
    }

    @Override
    public final Object invoke(Object checked) {
        // Throws ClassCastException if the callback gets anything but a Boolean.
        boolean booleanValue = ((Boolean) checked).booleanValue();
        int i = this.mode;
        if (i == 0) {
            // Mode 0 puts the new value in the seventh flag position.
            InputSettingsContent.invokeWithSettings(this.state, this.function, false, false, false, false, false, false, booleanValue, false, 764);
        } else if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 5) {
                            if (i != 6) {
                                // Any mode above 6 or below 0 lands here and uses the third flag
                                // position.
                                InputSettingsContent.invokeWithSettings(this.state, this.function, false, false, booleanValue, false, false, false, false, false, 1004);
                            } else {
                                // Mode 6 uses the second position; the third follows
                                // chinesePredictionDateEnabled only while turning on, so switching
                                // off clears both.
                                InputSettingsContent.invokeWithSettings(
                                        this.state,
                                        this.function,
                                        false,
                                        booleanValue,
                                        booleanValue ? this.state.chinesePredictionDateEnabled : false,
                                        false,
                                        false,
                                        false,
                                        false,
                                        false,
                                        996);
                            }
                        } else {
                            // Mode 5 uses the first flag position.
                            InputSettingsContent.invokeWithSettings(this.state, this.function, booleanValue, false, false, false, false, false, false, false, 1016);
                        }
                    } else {
                        // Mode 4 uses the sixth position.
                        InputSettingsContent.invokeWithSettings(this.state, this.function, false, false, false, false, false, booleanValue, false, false, 892);
                    }
                } else {
                    // Mode 3 uses the eighth position.
                    InputSettingsContent.invokeWithSettings(this.state, this.function, false, false, false, false, false, false, false, booleanValue, 508);
                }
            } else {
                // Mode 2 uses the fifth position.
                InputSettingsContent.invokeWithSettings(this.state, this.function, false, false, false, false, booleanValue, false, false, false, 956);
            }
        } else {
            // Mode 1 uses the fourth position, and the fifth carries englishAutoSpaceEnabled only
            // when turning on; turning off sends false for both.
            InputSettingsContent.invokeWithSettings(
                    this.state,
                    this.function,
                    false,
                    false,
                    false,
                    booleanValue,
                    booleanValue ? this.state.englishAutoSpaceEnabled : false,
                    false,
                    false,
                    false,
                    924);
        }

        return Unit.INSTANCE;
    }
}
