/*
 * Cancels and clears a stored coroutine Job when the settings status is not active. When run, it
 * reads the current SettingsStatus. If that status is inactive, it cancels the Job held in
 * jobState and writes null to that state. If the status is active, nothing changes.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import app.settings.SettingsStatus;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

public final class CancelJobEffect extends SuspendLambda implements Function2 {
    public final State settingsState;
    public final MutableState jobState;

    public CancelJobEffect(State settingsState, MutableState jobState, Continuation continuation) {
        super(2, continuation);
        this.settingsState = settingsState;
        this.jobState = jobState;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CancelJobEffect(this.settingsState, this.jobState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Creates a fresh instance for the given continuation and runs its body immediately with
        // Unit.
        return ((CancelJobEffect) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        // The settings value is read when the effect runs, not when it is built, so it reflects
        // the state at that moment.
        if (!((SettingsStatus) this.settingsState.getValue()).isActive()) {
            MutableState jobs = this.jobState;
            Job value = (Job) jobs.getValue();
            // With no job stored, the cancel is skipped but null is still written, so running this
            // again changes nothing.
            if (value != null) {
                // Passing null cancels the job without a specific cause.
                value.cancel(null);
            }
            jobs.setValue(null);
        }
        return Unit.INSTANCE;
    }
}
