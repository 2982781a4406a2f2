/*
 * Value object for one accessibility node awaiting processing: the AccessibilityNodeInfo, its
 * depth and two flags, owned and hasInteractiveAncestor. equals and hashCode both use all four
 * fields, so two entries for the same node that differ in depth or in a flag count as distinct,
 * for example in a set.
 */
package app.ui3;

import android.view.accessibility.AccessibilityNodeInfo;

import objects.DataClassSupport;

public final class PendingAccessibilityNode {
   public final AccessibilityNodeInfo node;
   public final int depth;
   public final boolean owned;
   public final boolean hasInteractiveAncestor;

   public PendingAccessibilityNode(AccessibilityNodeInfo node, int depth, boolean owned, boolean hasInteractiveAncestor) {
      this.node = node;
      this.depth = depth;
      this.owned = owned;
      this.hasInteractiveAncestor = hasInteractiveAncestor;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PendingAccessibilityNode)) {
         return false;
      } else {
         PendingAccessibilityNode pending = (PendingAccessibilityNode)other;
         // node must not be null, because equals and hashCode call methods on it directly and
         // would throw NullPointerException.
         if (!this.node.equals(pending.node)) {
            return false;
         } else if (this.depth != pending.depth) {
            return false;
         } else if (this.owned != pending.owned) {
            return false;
         } else {
            return this.hasInteractiveAncestor == pending.hasInteractiveAncestor;
         }
      }
   }

   public int hashCode() {
      int result = this.node.hashCode() * 31;
      int combined = DataClassSupport.hashBoolean(androidx.compose.foundation.b.c(this.depth, result, 31), 31, this.owned);
      return Boolean.hashCode(this.hasInteractiveAncestor) + combined;
   }

   /**
    * Prints the fields in declaration order, for example depth=2, owned=true.
    */
   public String toString() {
      return DataClassSupport.appendLast(new StringBuilder("PendingAccessibilityNode(node=").append(this.node).append(", depth=").append(this.depth)
              .append(", owned=").append(this.owned).append(", hasInteractiveAncestor="), this.hasInteractiveAncestor, ")");
   }
}
