/*
 * Runs DictionaryStore.listInstalledPacks on the supplied state data; the operation holds no state
 * of its own.
 */
package com.jalvivel.basicinput;

public final class DictionaryStateOperation implements DictionaryStore.Operation {
    @Override
    public final Object run(DictionaryStore.StateData stateData) {
        return DictionaryStore.listInstalledPacks(stateData);
    }
}
