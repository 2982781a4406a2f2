/*
 * Named list of items with value equality: two groups are equal when their names match and their
 * lists hold equal elements in the same order.
 */
package app.keyboard.ui;

import java.util.ArrayList;

public final class KeyboardPrefixSymbolGroup {
   public final String name;
   public final ArrayList items;

   public KeyboardPrefixSymbolGroup(String name, ArrayList items) {
      this.name = name;
      this.items = items;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other instanceof KeyboardPrefixSymbolGroup) {
         KeyboardPrefixSymbolGroup group = (KeyboardPrefixSymbolGroup)other;
         return this.name.equals(group.name) && this.items.equals(group.items);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Name hash times 31 plus the list hash; both fields must be non-null.
      return this.items.hashCode() + this.name.hashCode() * 31;
   }

   @Override
   public final String toString() {
      return "KeyboardPrefixSymbolGroup(name=" + this.name + ", items=" + this.items + ")";
   }
}
