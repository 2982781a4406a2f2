/*
 * Shared action that writes one fixed value into a single MutableState, with the value chosen by
 * caseIndex. Most cases store TRUE, FALSE or null. Others store an empty list, FlowStage.TERMINAL
 * or one of several fixed message texts. Case 11 instead takes a stored callback out of the state,
 * clears the state and runs the callback. Any index outside 0 to 28 falls to default, which stores
 * FALSE.
 */
package feature.mine.ui;

import androidx.compose.runtime.MutableState;

import app.ui.settings.InputSettingsContent;
import app.ui3.FlowStage;

import com.valmetia.newime.app.PhotoReadCameraActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

public final class StateResetAction implements Function0 {
    /**
     * Selects the branch in invoke. It is fixed at construction, so a given instance always
     * performs the same write.
     */
    public final int caseIndex;
    public final MutableState state;

    public StateResetAction(MutableState state, int caseIndex) {
        this.caseIndex = caseIndex;
        this.state = state;
    }

    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        MutableState state = this.state;
        // Several indices share an effect; for example 0, 1, 6, 9 and 10 all store TRUE. Callers
        // are therefore told apart only by the index they pass, not by what happens.
        return switch (this.caseIndex) {
            case 0 -> {
                state.setValue(Boolean.TRUE);
                yield result;
            }
            case 1 -> {
                state.setValue(Boolean.TRUE);
                yield result;
            }
            case 2 -> {
                state.setValue(null);
                yield result;
            }
            case 3 -> {
                state.setValue(Boolean.FALSE);
                yield result;
            }
            case 4 -> {
                // The state receives the shared empty list instance, not the list read from
                // InputSettingsContent on the next line.
                List emptyList = EmptyList.INSTANCE;
                // Reading the field makes sure the settings class is initialised.
                List defaultItems = InputSettingsContent.items;
                List empty = emptyList;
                List empty2 = empty;
                state.setValue(empty2);
                yield result;
            }
            case 5 -> {
                state.setValue(Boolean.FALSE);
                yield result;
            }
            case 6 -> {
                state.setValue(Boolean.TRUE);
                yield result;
            }
            case 7 -> {
                state.setValue(null);
                yield result;
            }
            case 8 -> {
                state.setValue(null);
                yield result;
            }
            case 9 -> {
                state.setValue(Boolean.TRUE);
                yield result;
            }
            case 10 -> {
                state.setValue(Boolean.TRUE);
                yield result;
            }
            case 11 -> {
                // Reading the field makes sure the activity class is initialised.
                int requestCode = PhotoReadCameraActivity.requestCode;
                // Here the state is expected to hold a Function0 or null; the cast throws if it
                // holds anything else.
                Function0 function0 = (Function0) state.getValue();
                // The state is cleared before the callback runs, so a stored callback fires at
                // most once. Anything the callback writes back into the state is also kept rather
                // than wiped afterwards.
                state.setValue(null);
                Function0 function02 = function0;
                // If nothing was stored, the action only clears the state.
                if (function02 != null) {
                    function02.invoke();
                    yield result;
                } else {
                    yield result;
                }
            }
            case 12 -> {
                state.setValue(Boolean.FALSE);
                yield result;
            }
            case 13 -> {
                state.setValue(Boolean.FALSE);
                yield result;
            }
            case 14 -> {
                // Cases 14, 15, 24, 25 and 26 store fixed message text, and 15, 25 and 26 all
                // store the same text.
                state.setValue("已开启个性化广告推荐");
                yield result;
            }
            case 15 -> {
                state.setValue("设置保存失败，请重试");
                yield result;
            }
            case 16 -> {
                state.setValue(null);
                yield result;
            }
            case 17 -> {
                state.setValue(Boolean.FALSE);
                yield result;
            }
            case 18 -> {
                // Case 18 is the only branch that writes a FlowStage value.
                state.setValue(FlowStage.TERMINAL);
                yield result;
            }
            case 19 -> {
                state.setValue(null);
                yield result;
            }
            case 20 -> {
                state.setValue(null);
                yield result;
            }
            case 21 -> {
                state.setValue(Boolean.FALSE);
                yield result;
            }
            case 22 -> {
                state.setValue(Boolean.FALSE);
                yield result;
            }
            case 23 -> {
                state.setValue(Boolean.FALSE);
                yield result;
            }
            case 24 -> {
                state.setValue("已关闭个性化广告推荐");
                yield result;
            }
            case 25 -> {
                state.setValue("设置保存失败，请重试");
                yield result;
            }
            case 26 -> {
                state.setValue("设置保存失败，请重试");
                yield result;
            }
            case 27 -> {
                state.setValue(null);
                yield result;
            }
            case 28 -> {
                state.setValue(null);
                yield result;
            }
            // Default covers index 29 and above as well as any negative index.
            default -> {
                state.setValue(Boolean.FALSE);
                yield result;
            }
        };
    }
}
