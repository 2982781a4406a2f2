package app.keyboard.ui;

import androidx.compose.ui.graphics.AndroidPath_androidKt;
import androidx.compose.ui.graphics.Path;

public final class OffsetPath {
   public final long origin;
   public final Path path;
   /**
    * closed starts false. The constructor only moves to origin.
    */
   public boolean closed;

   public OffsetPath(long origin) {
      this.origin = origin;
      this.path = AndroidPath_androidKt.Path();
      // The packed offset holds x in the high 32 bits and y in the low 32 bits.
      this.path.moveTo(Float.intBitsToFloat((int)(origin >> 32)), Float.intBitsToFloat((int)(origin & 4294967295L)));
   }
}
