/*
 * Value holder for operation-bar sizes: heights and sizes in dp as floats, text sizes as packed sp
 * longs. Equality, hashing and the text form cover the six constructor values; gap and padding are
 * fixed at 8dp and 2dp for every instance and take no part in them.
 */
package app.keyboard.ui;

import androidx.compose.ui.unit.DpKt;

public final class KeyboardOperationBarMetrics {
   public final float height;
   public final float controlsHeight;
   public final long fontSize;
   public final long lineHeight;
   public final long captionLineHeight;
   public final float stateSize;
   public final float gap;
   public final float padding;

   /**
    * Parameter order differs from field order: fontSize comes second and controlsHeight third, so
    * callers must follow this signature.
    */
   public KeyboardOperationBarMetrics(float height, long fontSize, float controlsHeight, long lineHeight,
         float stateSize, long captionLineHeight) {
      this.height = height;
      this.controlsHeight = controlsHeight;
      this.fontSize = fontSize;
      this.lineHeight = lineHeight;
      this.captionLineHeight = captionLineHeight;
      this.stateSize = stateSize;
      this.gap = DpKt.getDp(8);
      this.padding = DpKt.getDp(2);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof KeyboardOperationBarMetrics)) {
         return false;
      } else {
         KeyboardOperationBarMetrics metrics = (KeyboardOperationBarMetrics)other;
         // Float.compare makes two NaN values equal while 0.0 and -0.0 differ; the packed longs
         // must match bit for bit.
         if (Float.compare(this.height, metrics.height) != 0) {
            return false;
         } else if (Float.compare(this.controlsHeight, metrics.controlsHeight) != 0) {
            return false;
         } else if (this.fontSize != metrics.fontSize) {
            return false;
         } else if (this.lineHeight != metrics.lineHeight) {
            return false;
         } else {
            return this.captionLineHeight != metrics.captionLineHeight
                  ? false
                  : Float.compare(this.stateSize, metrics.stateSize) == 0;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Mixes the six compared fields with multiplier 31 and wraps on int overflow; leaving out
      // gap and padding matches equals.
      return Long.hashCode(this.captionLineHeight) * 31 + (Long.hashCode(this.lineHeight) + (Long.hashCode(this.fontSize)
                  + (Float.hashCode(this.controlsHeight) + Float.hashCode(this.height) * 31) * 31) * 31) * 31
            + Float.hashCode(this.stateSize);
   }

   @Override
   public final String toString() {
      // A packed sp TextUnit holds its value's float bits in the low 32 bits.
      return "KeyboardOperationBarMetrics(height=" + this.height + ".dp, controlsHeight=" + this.controlsHeight
            + ".dp, fontSize=" + Float.intBitsToFloat((int) this.fontSize) + ".sp, lineHeight="
            + Float.intBitsToFloat((int) this.lineHeight) + ".sp, captionLineHeight="
            + Float.intBitsToFloat((int) this.captionLineHeight) + ".sp, stateSize=" + this.stateSize + ".dp)";
   }
}
