/*
 * Binds a store, a verified value and its verifier so that they can later be run against
 * DictionaryStore's StateData. Kind 0 expects a VerifiedDelta with a DictionaryDeltaVerifier. Kind
 * 1 or any other value expects a VerifiedPack with a DictionaryPackVerifier.
 */
package com.jalvivel.basicinput;

/** Store operation that applies a verified delta or pack together with its verifier. */
public final class VerifiedStoreOperation implements DictionaryStore.Operation {
  public final int kind;
  public final DictionaryStore store;
  public final Object value;
  public final Object verifier;

  public VerifiedStoreOperation(DictionaryStore store, Object value, Object verifier, int kind) {
    this.kind = kind;
    this.store = store;
    this.value = value;
    this.verifier = verifier;
  }

  @Override
  public Object run(DictionaryStore.StateData data) {
    // The fields are typed as Object, so a mismatch between kind and the objects passed in shows
    // up only here, as a ClassCastException.
    switch (kind) {
      case 0:
        return DictionaryStore.runInstallVerifiedDelta(
            store,
            (DictionaryDeltaVerifier.VerifiedDelta) value,
            (DictionaryDeltaVerifier) verifier,
            data);
      case 1:
      default:
        return DictionaryStore.runInstallVerified(
            store,
            (DictionaryPackVerifier.VerifiedPack) value,
            (DictionaryPackVerifier) verifier,
            data);
    }
  }
}
