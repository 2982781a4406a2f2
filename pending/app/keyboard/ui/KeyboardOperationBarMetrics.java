package app.keyboard.ui;

import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnit;

/**
 * Size set for the operation bar. height, controlsHeight and stateSize are Dp values. fontSize,
 * lineHeight and captionLineHeight are packed TextUnit longs.
 */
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
    * The parameter order differs from the field order. fontSize comes second, and stateSize comes
    * before captionLineHeight.
    */
   public KeyboardOperationBarMetrics(float height, long fontSize, float controlsHeight, long lineHeight,
         float stateSize, long captionLineHeight) {
      this.height = height;
      this.controlsHeight = controlsHeight;
      this.fontSize = fontSize;
      this.lineHeight = lineHeight;
      this.captionLineHeight = captionLineHeight;
      this.stateSize = stateSize;
      // gap and padding are always 8 dp and 2 dp. They are left out of equals, hashCode and
      // toString.
      this.gap = Dp.constructor_impl(8);
      this.padding = Dp.constructor_impl(2);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof KeyboardOperationBarMetrics)) {
         return false;
      } else {
         KeyboardOperationBarMetrics metrics = (KeyboardOperationBarMetrics)other;
         if (!Dp.equals_impl0(this.height, metrics.height)) {
            return false;
         } else if (!Dp.equals_impl0(this.controlsHeight, metrics.controlsHeight)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.fontSize, metrics.fontSize)) {
            return false;
         } else if (!TextUnit.equals_impl0(this.lineHeight, metrics.lineHeight)) {
            return false;
         } else {
            return !TextUnit.equals_impl0(this.captionLineHeight, metrics.captionLineHeight)
                  ? false
                  : Dp.equals_impl0(this.stateSize, metrics.stateSize);
         }
      }
   }

   @Override
   public final int hashCode() {
      return TextUnit.hashCode_impl(this.captionLineHeight) * 31 + (TextUnit.hashCode_impl(this.lineHeight) + (TextUnit.hashCode_impl(this.fontSize)
                  + androidx.compose.foundation.b.b(this.controlsHeight, Dp.hashCode_impl(this.height) * 31, 31)) * 31) * 31
            + Dp.hashCode_impl(this.stateSize);
   }

   @Override
   public final String toString() {
      String heightText = Dp.toString_impl(this.height);
      String controlsHeightText = Dp.toString_impl(this.controlsHeight);
      String fontSizeText = TextUnit.toString_impl(this.fontSize);
      String lineHeightText = TextUnit.toString_impl(this.lineHeight);
      String captionLineHeightText = TextUnit.toString_impl(this.captionLineHeight);
      String stateSizeText = Dp.toString_impl(this.stateSize);
      StringBuilder builder = androidx.compose.ui.layout.a_2.u("KeyboardOperationBarMetrics(height=", heightText,
            ", controlsHeight=", controlsHeightText, ", fontSize=");
      androidx.compose.ui.layout.a_2.A(builder, fontSizeText, ", lineHeight=", lineHeightText, ", captionLineHeight=");
      return androidx.compose.ui.layout.a_2.s(builder, captionLineHeightText, ", stateSize=", stateSizeText, ")");
   }
}
