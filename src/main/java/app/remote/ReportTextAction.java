/*
 * Bundles four RemoteFlowHolder operations as a Function0 picked by kind. Kinds 0 and 2 build home
 * and tutorial key strings, kind 1 clears the state list, and any other kind triggers both refresh
 * loaders.
 */
package app.remote;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReportTextAction implements Function0 {
    public final int kind;
    public final RemoteFlowHolder owner;

    public ReportTextAction(RemoteFlowHolder holder, int i) {
        kind = i;
        owner = holder;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Appends a fixed suffix to whatever the refresh action returns: a result of u7
            // becomes u7:home:v1, and null becomes null:home:v1.
            case 0: {
                RemoteFlowHolder holder = owner;
                Function0 key = holder.getRefreshAction();
                Object obj = key.invoke();
                return obj + ":home:v1";
            }
            case 1: {
                RemoteFlowHolder holder = owner;
                holder.getState().setValue(kotlin.collections.CollectionsKt.emptyList());
                return Unit.INSTANCE;
            }
            case 2: {
                RemoteFlowHolder holder = owner;
                Function0 key = holder.getRefreshAction();
                Object obj = key.invoke();
                return obj + ":tutorial:v1";
            }
            // Kinds 3 and above, and negative kinds, start the user loader before the profile
            // loader.
            default: {
                RemoteFlowHolder holder = owner;
                holder.userRefreshLoader.load();
                holder.profileRefreshLoader.load();
                return Unit.INSTANCE;
            }
        }
    }
}
