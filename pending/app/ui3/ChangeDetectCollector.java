/*
 * Suspend lambda that reports whether a received long differs from the one fixed at construction;
 * it never suspends and answers with a boxed boolean.
 */
package app.ui3;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// 判断收到的值是否与给定值不同。
public final class ChangeDetectCollector extends SuspendLambda implements Function2 {
    public long value;
    public final long threshold;
    public ChangeDetectCollector(long progress, Continuation $completion) {
        super(2, $completion);
        this.threshold = progress;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call gets a fresh instance carrying the same threshold, with the incoming number
        // stored as value.
        ChangeDetectCollector changeDetectCollector = new ChangeDetectCollector(this.threshold, continuation);
        changeDetectCollector.value = ((Number) obj).longValue();
        return changeDetectCollector;
    }

    @Override
    public final Object invoke(Object p1, Object obj) {
        return ((ChangeDetectCollector) create(Long.valueOf(((Number) p1).longValue()), (Continuation) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        long j = this.value;
        Object suspend = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resume value goes to CommonUtils.throwIfFailed before the comparison is made.
        CommonUtils.throwIfFailed(obj);
        // Example: threshold 5 and value 7 gives true, and value 5 gives false.
        return j != this.threshold;
    }
}
