package com.jalvivel.basicinput;

/** Runs one dictionary step of BasicInputSdk for a manager; {@code kind} selects the step. */
public final class DictionaryTask implements Runnable {
  public final int kind;
  public final DictionaryManager manager;
  public final Object state;

  public DictionaryTask(DictionaryManager manager, Object state, int kind) {
    this.kind = kind;
    this.manager = manager;
    this.state = state;
  }

  @Override
  public void run() {
    // Kind 0 needs a PreparedGeneration and promotes it. Any other kind treats state as a
    // DictionaryState and activates the base fallback.
    switch (kind) {
      case 0:
        BasicInputSdk.promoteDesiredGeneration(manager, (DictionaryStore.PreparedGeneration) state);
        return;
      case 1:
      default:
        BasicInputSdk.activateBaseFallback(manager, (DictionaryState) state);
        return;
    }
  }
}
