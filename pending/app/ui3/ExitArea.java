/*
 * Immutable rectangle given by left, top, right and bottom ints. Equality covers those four
 * fields, and toString prints the label PointReadingExitArea.
 */
package app.ui3;

public final class ExitArea {
   public final int left;
   public final int top;
   public final int right;
   public final int bottom;

   public ExitArea(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   /**
    * Fields are compared in declaration order and the first mismatch returns false; an object of
    * another class is never equal.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ExitArea)) {
         return false;
      } else {
         ExitArea area = (ExitArea)other;
         if (this.left != area.left) {
            return false;
         } else if (this.top != area.top) {
            return false;
         } else if (this.right != area.right) {
            return false;
         } else {
            return this.bottom == area.bottom;
         }
      }
   }

   /**
    * The hash starts from left's hash times 31, feeds top and right with 31 into a shared helper,
    * and then adds bottom's hash, so it uses the same four fields that equals compares.
    */
   public int hashCode() {
      int result = Integer.hashCode(this.left) * 31;
      int withTop = androidx.compose.foundation.b.c(this.top, result, 31);
      int withRight = androidx.compose.foundation.b.c(this.right, withTop, 31);
      return Integer.hashCode(this.bottom) + withRight;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("PointReadingExitArea(left=");
      builder.append(this.left);
      builder.append(", top=");
      builder.append(this.top);
      builder.append(", right=");
      builder.append(this.right);
      builder.append(", bottom=");
      return androidx.compose.foundation.b.r(this.bottom, builder, ")");
   }
}
