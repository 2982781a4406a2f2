/*
 * Wraps a one-argument callback that removes an in-flight load from the manager's inFlightLoads
 * map, passes LoadCancelled.INSTANCE to that entry's completion and publishes LoadIdle for its
 * key. The captured entry is only a reference: the map is looked up again by key, and a later load
 * stored under the same key is left running.
 */
package app.ads;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;

import app.ui3.CommonUtils;

public final class RemoveInFlightLambda extends n3.i_2 implements Function1 {
    public final AdManager manager;
    public final InFlightLoad entry;

    public RemoveInFlightLambda(l3.c_2 continuation, InFlightLoad inFlightLoad, AdManager adManager) {
        super(1, continuation);
        this.manager = adManager;
        this.entry = inFlightLoad;
    }

    @Override
    public final l3.c_2 create(l3.c_2 continuation) {
        return new RemoveInFlightLambda(continuation, this.entry, this.manager);
    }

    @Override
    public final Object invoke(Object obj) {
        RemoveInFlightLambda removeInFlightLambda = (RemoveInFlightLambda) create((l3.c_2) obj);
        f3.z_2 unit = f3.z_2.a;
        removeInFlightLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        m3.a_2 suspended = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        AdManager adManager = this.manager;
        LinkedHashMap inFlightLoads = adManager.inFlightLoads;
        InFlightLoad inFlightLoad = this.entry;
        // A key with no entry in the map leaves both the map and the published state untouched.
        InFlightLoad current = (InFlightLoad) inFlightLoads.get(inFlightLoad.request.key);
        if (current != null) {
            PangleAdLoadRequest currentRequest = current.request;
            PangleAdLoadRequest request = inFlightLoad.request;
            // Only drop the entry if it still belongs to the same request generation
            if (currentRequest.generation == request.generation) {
                // Removal, the LoadCancelled hand-off and the idle publish run in this order, all
                // under the same key; e.g. a captured generation of 3 against a stored generation
                // of 4 skips all three steps.
                adManager.inFlightLoads.remove(request.key);
                current.completion.P(LoadCancelled.INSTANCE);
                LoadIdle idle = LoadIdle.INSTANCE;
                AdManager.publishState(adManager, request.key, idle);
            }
        }
        return f3.z_2.a;
    }
}
