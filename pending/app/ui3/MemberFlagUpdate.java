/*
 * Coroutine body that passes paymentState.j the captured timestamp when flag is true, and null
 * when it is false. create copies the view model, flag and timestamp onto a new continuation, and
 * invoke runs that copy at once.
 */
package app.ui3;

import com.valmetia.newime.feature.member.MemberViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class MemberFlagUpdate extends SuspendLambda implements Function2 {
    public final boolean flag;
    public final long timestamp;
    public final MemberViewModel viewModel;

    public MemberFlagUpdate(MemberViewModel viewModel, boolean flag, long timestamp, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.flag = flag;
        this.timestamp = timestamp;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new MemberFlagUpdate(this.viewModel, this.flag, this.timestamp, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        MemberFlagUpdate update = (MemberFlagUpdate) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        // invoke discards invokeSuspend's return value and returns Unit; the body itself always
        // returns Unit or throws, so no suspension marker is lost.
        update.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);
        // flag=true with timestamp 1500 passes Long 1500; flag=false passes null whatever the
        // timestamp.
        this.viewModel.paymentState.j(!this.flag ? null : Long.valueOf(this.timestamp));
        return Unit.INSTANCE;
    }
}
