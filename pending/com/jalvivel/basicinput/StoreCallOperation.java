/*
 * Binds a store, a key and a value so that DictionaryStore can later run them against its
 * StateData. Kind 0 routes to runActivateFull, and 1 or any other value routes to runRemove. The
 * call's result is returned unchanged.
 */
package com.jalvivel.basicinput;

/** Store operation taking two string arguments; {@code kind} selects the call. */
public final class StoreCallOperation implements DictionaryStore.Operation {
  public final int kind;
  public final DictionaryStore store;
  public final String key;
  public final String value;

  public StoreCallOperation(DictionaryStore store, String key, String value, int kind) {
    this.kind = kind;
    this.store = store;
    this.key = key;
    this.value = value;
  }

  @Override
  public Object run(DictionaryStore.StateData data) {
    switch (kind) {
      case 0:
        return DictionaryStore.runActivateFull(store, key, value, data);
      case 1:
      default:
        return DictionaryStore.runRemove(store, key, value, data);
    }
  }
}
