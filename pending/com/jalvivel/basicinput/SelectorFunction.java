/*
 * Maps one object to one of its fields, chosen by kind. Kinds 0 and 1 read the name and phone of a
 * contact entry, 2 and 3 the pack id and version of a store Ref, and 4 to 6 the pack id, version
 * and type of a DictionaryPackInfo.
 */
package com.jalvivel.basicinput;

import java.util.function.Function;

/** Reads one value from a contact entry, store ref or pack info; {@code kind} selects which. */
public final class SelectorFunction implements Function<Object, Object> {
  public final int kind;

  public SelectorFunction(int kind) {
    this.kind = kind;
  }

  @Override
  public Object apply(Object argument) {
    // The argument's runtime type must match kind, or the cast throws ClassCastException.
    switch (kind) {
      case 0:
        return ContactDictionaryManager.getName((ContactDictionaryManager.Entry) argument);
      case 1:
        return ContactDictionaryManager.getPhone((ContactDictionaryManager.Entry) argument);
      case 2:
        return DictionaryStore.refPackId((DictionaryStore.Ref) argument);
      case 3:
        return DictionaryStore.refVersion((DictionaryStore.Ref) argument);
      case 4:
        return ((DictionaryPackInfo) argument).getPackId();
      case 5:
        return ((DictionaryPackInfo) argument).getVersion();
      // Any kind outside 0 to 5 reads the pack type.
      case 6:
      default:
        return ((DictionaryPackInfo) argument).getType();
    }
  }
}
