/*
 * Coroutine body that clears saved member UI state under one combined condition: the flag was not
 * already shown, the member state is empty, and the stage is not WAITING. When all three hold, it
 * drops the saveable entry keyed "member" and resets the flag and value states. Otherwise it
 * changes nothing. create clones the captured states into a new instance for each run.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.saveable.SaveableStateHolder;

import kotlin.jvm.functions.Function2;

public final class MemberStateReset extends n3.i_2 implements Function2 {
    public final boolean hasShown;
    public final SaveableStateHolder holder;
    public final MutableState memberState;
    public final MutableState flagState;
    public final DismissMode stage;
    public final MutableState valueState;

    public MemberStateReset(boolean z, DismissMode dismissMode, SaveableStateHolder saveableStateHolder, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, l3.c_2 continuation) {
        super(2, continuation);
        this.hasShown = z;
        this.stage = dismissMode;
        this.holder = saveableStateHolder;
        this.memberState = mutableState;
        this.flagState = mutableState2;
        this.valueState = mutableState3;
    }

    @Override
    public final l3.c_2 create(Object obj, l3.c_2 continuation) {
        return new MemberStateReset(this.hasShown, this.stage, this.holder, this.memberState, this.flagState, this.valueState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MemberStateReset memberStateReset = (MemberStateReset) create((G3.z_2) obj, (l3.c_2) obj2);
        f3.z_2 unit = f3.z_2.a;
        memberStateReset.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        m3.a_2 coroutineSingletons = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        // Example: hasShown false, memberState null and stage RETRY clears everything. The same
        // call with stage WAITING, or with any non-null member value, leaves every state
        // untouched.
        if (!this.hasShown && this.memberState.getValue() == null && this.stage != DismissMode.WAITING) {
            this.holder.removeState("member");
            Boolean bool = Boolean.FALSE;
            this.flagState.setValue(bool);
            this.valueState.setValue(null);
        }
        return f3.z_2.a;
    }
}
