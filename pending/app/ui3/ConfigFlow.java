/*
 * Flow that forwards collection to source, wrapping the downstream collector in a new J3.N whose
 * second argument is chosen by index: 0, 1, 2 and 3 give 8, 9, 11 and 13, and any other index,
 * negative included, gives 15. Each call to collect builds its own wrapper.
 */
package app.ui3;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ConfigFlow implements Flow {
    public final int index;
    public final J3.l0 source;

    public ConfigFlow(J3.l0 source, int index) {
        this.index = index;
        this.source = source;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        switch (index) {
            case 0:
                Object collected = source.collect(new J3.N(flowCollector, 8), continuation);
                // Any finished result is reported as Unit; only COROUTINE_SUSPENDED is passed up,
                // so the caller suspends too.
                return collected != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collected;
            case 1:
                Object collected2 = source.collect(new J3.N(flowCollector, 9), continuation);
                return collected2 != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collected2;
            case 2:
                Object collected3 = source.collect(new J3.N(flowCollector, 11), continuation);
                return collected3 != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collected3;
            case 3:
                Object collected4 = source.collect(new J3.N(flowCollector, 13), continuation);
                return collected4 != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collected4;
            default:
                Object collected5 = source.collect(new J3.N(flowCollector, 15), continuation);
                return collected5 != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collected5;
        }
    }
}
