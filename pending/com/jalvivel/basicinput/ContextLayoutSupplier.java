/*
 * Defers loading a DictionaryState until get() is called, using the context and layout fixed at
 * construction. The kind value picks which BasicInputSdk loader runs.
 */
package com.jalvivel.basicinput;

import android.content.Context;

import java.util.function.Supplier;

/** Loads dictionary state from a context and Rime layout; {@code kind} selects the loader. */
public final class ContextLayoutSupplier implements Supplier<DictionaryState> {
  public final int kind;
  public final Context context;
  public final RimeResourceInstaller.Layout layout;

  public ContextLayoutSupplier(Context context, RimeResourceInstaller.Layout layout, int kind) {
    this.kind = kind;
    this.context = context;
    this.layout = layout;
  }

  @Override
  public DictionaryState get() {
    // Kind 0 uses the default loader and 1 the fallback loader. Kind 2 and any other value,
    // negative ones included, fall through to loadContacts, so an unexpected kind never throws
    // here.
    switch (kind) {
      case 0:
        return BasicInputSdk.loadDefaultContacts(context, layout);
      case 1:
        return BasicInputSdk.loadFallbackContacts(context, layout);
      case 2:
      default:
        return BasicInputSdk.loadContacts(context, layout);
    }
  }
}
