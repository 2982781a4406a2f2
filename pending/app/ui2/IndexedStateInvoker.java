/*
 * Pairs a StateInvoker with an int index. Only the index can be reassigned after construction.
 */
package app.ui2;

public final class IndexedStateInvoker {
    public final StateInvoker value;
    public int index;

    public IndexedStateInvoker(int index, StateInvoker stateInvoker) {
        this.value = stateInvoker;
        this.index = index;
    }
}
