/*
 * Click action that reports a choice through a Function1 callback, using a shared MutableState;
 * classId chooses the case.
 */
package app.keyboard.ui;

import androidx.compose.runtime.MutableState;

import app.dispatch.OpenAppEvent;
import app.dispatch.SidebarKind;
import app.settings.backup.Gender;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SelectionCallback implements Function0 {
    public final int classId;
    public final Function1 callback;
    public final MutableState state;

    public SelectionCallback(Function1 function1, MutableState mutableState, int i) {
        this.classId = i;
        this.callback = function1;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MutableState mutableState = this.state;
        Function1 function1 = this.callback;
        switch (this.classId) {
            case 0:
                // Case 0 marks any open weekly panel inactive and clears the state before the
                // callback fires, so the state is already empty when the callback runs.
                KeyboardWeeklyPanel keyboardWeeklyPanel = (KeyboardWeeklyPanel) mutableState.getValue();
                if (keyboardWeeklyPanel != null) {
                    keyboardWeeklyPanel.active = false;
                }
                mutableState.setValue(null);
                function1.invoke(new OpenAppEvent(SidebarKind.FreeMember, null));
                return unit;
            case 1:
                // Passes the current Gender as it is, including null when none is set.
                Gender gender = (Gender) mutableState.getValue();
                function1.invoke(gender);
                return unit;
            default:
                // The default case sets the state to false before reporting true to the callback.
                mutableState.setValue(Boolean.FALSE);
                function1.invoke(Boolean.TRUE);
                return unit;
        }
    }
}
