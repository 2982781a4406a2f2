/*
 * Routes a single Operation type to one of four static DictionaryStore handlers. The handler is
 * picked by an integer kind, and the argument is stored untyped until run casts it.
 */
package com.jalvivel.basicinput;

import java.io.File;

/** Runs one of the DictionaryStore state operations, chosen by operationKind. */
public final class DictionaryDispatchOperation implements DictionaryStore.Operation {
    public final int operationKind;
    public final DictionaryStore store;
    public final Object argument;

    public DictionaryDispatchOperation(DictionaryStore store, Object argument, int operationKind) {
        this.operationKind = operationKind;
        this.store = store;
        this.argument = argument;
    }

    @Override
    public final Object run(DictionaryStore.StateData stateData) {
        // Kinds 0, 1 and 2 expect a String argument. Any other value, negatives included, reaches
        // runInitialCleanup with a File. A mismatched argument is not caught at construction; it
        // throws ClassCastException here.
        switch (operationKind) {
            case 0:
                return DictionaryStore.runPromoteDesired(store, (String) argument, stateData);
            case 1:
                return DictionaryStore.runRecordFailure(store, (String) argument, stateData);
            case 2:
                return DictionaryStore.runActivateBaseFallback(store, (String) argument, stateData);
            default:
                return DictionaryStore.runInitialCleanup(store, (File) argument, stateData);
        }
    }
}
