/*
 * Click action that writes a pair of Compose MutableState values, with classId choosing which pair
 * of writes runs.
 */
package app.keyboard.ui;

import androidx.compose.runtime.MutableState;

import java.util.List;

import app.ime.util2.EmptyList;
import app.ime.util2.ListUtils;
import app.speech.CollectionUtils;
import app.ui.settings.InputSettingsContent;
import feature.mine.ui.FeedbackType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResetAction implements Function0 {
    public final int classId;
    public final MutableState primaryState;
    public final MutableState secondaryState;

    public ResetAction(int i, MutableState mutableState, MutableState mutableState2) {
        this.classId = i;
        this.primaryState = mutableState;
        this.secondaryState = mutableState2;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MutableState secondary = this.secondaryState;
        MutableState primary = this.primaryState;
        // Each case assumes typed states: cases 0 and 2 store Booleans in secondary, case 1 needs
        // primary to accept a FeedbackType, and case 3 needs both to hold lists.
        switch (this.classId) {
            case 0:
                KeyboardReplyMemberPanels.setStateValue(primary, false);
                secondary.setValue(Boolean.TRUE);
                return unit;
            case 1:
                primary.setValue(FeedbackType.COMPLAINT);
                secondary.setValue(Boolean.FALSE);
                return unit;
            case 2:
                primary.setValue(Boolean.FALSE);
                secondary.setValue(Boolean.FALSE);
                return unit;
            case 3:
                List list = InputSettingsContent.candidateSizeOptions;
                // Append the pending entries and keep only the last 20.
                primary.setValue(ListUtils.takeLast(20, ListUtils.plus((List) primary.getValue(), CollectionUtils.toList((List) secondary.getValue()))));
                // Example: 18 saved entries plus 5 pending ones give 23, so the 3 oldest are
                // dropped. The pending list is then emptied so the same entries are not appended
                // twice.
                secondary.setValue(EmptyList.INSTANCE);
                return unit;
            // Any classId other than 0 to 3 clears both states to null.
            default:
                primary.setValue(null);
                secondary.setValue(null);
                return unit;
        }
    }
}
