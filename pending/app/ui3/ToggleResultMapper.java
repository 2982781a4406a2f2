/*
 * Suspend lambda of arity four. It combines a settings snapshot, an enabled flag and a timestamp
 * into a nullable Long. invoke copies the arguments into a fresh instance, so separate calls never
 * share fields, and then runs the body at once.
 */
package app.ui3;

import image.cache.SettingsSnapshot;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function4;

public final class ToggleResultMapper extends SuspendLambda implements Function4 {
    public SettingsSnapshot snapshot;
    public boolean enabled;
    public long timestamp;

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        SettingsSnapshot settingsSnapshot = (SettingsSnapshot) obj;
        boolean zBooleanValue = ((Boolean) obj2).booleanValue();
        long jLongValue = ((Number) obj3).longValue();
        // A new instance per call, created with arity 4, with the fourth argument as its
        // continuation.
        ToggleResultMapper toggleResultMapper = new ToggleResultMapper(4, (Continuation) obj4);
        toggleResultMapper.snapshot = settingsSnapshot;
        toggleResultMapper.enabled = zBooleanValue;
        toggleResultMapper.timestamp = jLongValue;
        return toggleResultMapper.invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        SettingsSnapshot settingsSnapshot = this.snapshot;
        boolean z = this.enabled;
        long j = this.timestamp;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resume value is checked before the stored fields are used.
        CommonUtils.throwIfFailed(obj);
        // With the snapshot ready, enabled true and timestamp 1200, the result is 1200L. If either
        // condition fails, the result is null.
        Long lValueOf = new Long(j);
        // The timestamp is only passed on while the snapshot is ready and the toggle is on.
        if (!settingsSnapshot.isSnapshotReady() || !z) {
            return null;
        }
        return lValueOf;
    }

    public ToggleResultMapper(int i, Continuation continuation) {
        super(i, continuation);
    }
}
