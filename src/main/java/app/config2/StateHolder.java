/*
 * Holds a mutable business API state flow, which starts in LoadingState, and a read-only view of
 * the same flow for outside readers.
 */
package app.config2;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class StateHolder {

    public final MutableStateFlow<BusinessApiState> state = StateFlowKt.MutableStateFlow(LoadingState.INSTANCE);

    /**
     * Updates made through state can be seen here, but this view cannot be used to set a value.
     */
    public final StateFlow<BusinessApiState> readOnlyState = FlowKt.asStateFlow(state);
}
