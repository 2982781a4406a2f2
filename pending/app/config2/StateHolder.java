package app.config2;

public final class StateHolder {

    /**
     * Starts as LoadingState.INSTANCE. readOnlyState is built from this same state object.
     */
    public final J3.n0_2 state = J3.n.c(LoadingState.INSTANCE);

    public final J3.W readOnlyState = new J3.W(state);
}
