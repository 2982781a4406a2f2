/*
 * Reports that a splash attempt stopped, naming the lifecycle state, through the Function1 sink
 * given at construction, and returns false. create carries the sink into a fresh instance that
 * holds the state, and invoke runs it at once.
 */
package app.ads;

import androidx.lifecycle.Lifecycle;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.ui3.CommonUtils;

public final class LifecycleStateLogger extends n3.i_2 implements Function2 {
    public Object state;
    public final Function1 logSink;

    public LifecycleStateLogger(Function1 logSink, l3.c_2 completion) {
        super(2, completion);
        this.logSink = logSink;
    }

    @Override
    public final l3.c_2 create(Object value, l3.c_2 completion) {
        LifecycleStateLogger logger = new LifecycleStateLogger(this.logSink, completion);
        logger.state = value;
        return logger;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        ((LifecycleStateLogger) this.create((Lifecycle.State) value, (l3.c_2) completion)).invokeSuspend(f3.z_2.a);
        // The body's result is discarded and false is returned directly, so used as a predicate
        // this logger never matches; it only records each state it is given.
        return Boolean.FALSE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Lifecycle.State currentState = (Lifecycle.State) this.state;
        m3.a_2 coroutineSuspended = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(result);
        // For a CREATED state, this gives splash.attempt result=stopped state=CREATED.
        String message = "splash.attempt result=stopped state=" + currentState.name();
        this.logSink.invoke(message);
        return Boolean.FALSE;
    }
}
