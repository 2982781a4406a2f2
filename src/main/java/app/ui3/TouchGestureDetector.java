/*
 * Classifies a single-pointer touch sequence. A DOWN event records the start point and time and
 * returns WAIT. Later events return WAIT until the sequence ends in READ, DELEGATE or RESET, and
 * each of those endings clears the stored start. Events that arrive while no sequence is active
 * return RESET.
 */
package app.ui3;

public final class TouchGestureDetector {
   public boolean active;
   public final long longPressTimeout;
   public float startX;
   public float startY;
   public long startTime;
   public final int touchSlop;

   public TouchGestureDetector(int touchSlop, long longPressTimeout) {
      this.touchSlop = touchSlop;
      this.longPressTimeout = longPressTimeout;
   }

   /**
    * A disabled DOWN, a POINTER_DOWN or more than one pointer returns DELEGATE; the last two also
    * end the active sequence.
    */
   public final GestureDecision handleEvent(TouchAction action, float x, float y, long time, int pointerCount, boolean enabled) {
      if (action == TouchAction.DOWN) {
         this.reset();
         if (!enabled) {
            return GestureDecision.DELEGATE;
         } else {
            this.active = true;
            this.startX = x;
            this.startY = y;
            this.startTime = time;
            return GestureDecision.WAIT;
         }
      } else if (!this.active) {
         return GestureDecision.RESET;
      } else if (action != TouchAction.POINTER_DOWN && pointerCount <= 1) {
         int ordinal = action.ordinal();
         // Events are told apart by ordinal: 1 measures distance, 3 measures elapsed time, 4
         // resets, 5 delegates, and any other ordinal keeps waiting.
         if (ordinal != 1) {
            if (ordinal != 3) {
               if (ordinal != 4) {
                  if (ordinal != 5) {
                     return GestureDecision.WAIT;
                  } else {
                     GestureDecision decision = GestureDecision.DELEGATE;
                     this.reset();
                     return decision;
                  }
               } else {
                  GestureDecision decision = GestureDecision.RESET;
                  this.reset();
                  return decision;
               }
            } else if (time - this.startTime >= this.longPressTimeout) {
               GestureDecision decision = GestureDecision.DELEGATE;
               this.reset();
               return decision;
            } else {
               GestureDecision decision = GestureDecision.READ;
               this.reset();
               return decision;
            }
         } else {
            // Moving further than the touch slop hands the gesture over.
            float dx = x - this.startX;
            float dy = y - this.startY;
            int slop = this.touchSlop;
            // Comparing squared distances avoids a square root: with touchSlop 8 and a move of 6
            // on each axis, 72 exceeds 64, so the result is DELEGATE.
            if (dy * dy + dx * dx > slop * slop) {
               GestureDecision decision = GestureDecision.DELEGATE;
               this.reset();
               return decision;
            } else {
               return GestureDecision.WAIT;
            }
         }
      } else {
         GestureDecision decision = GestureDecision.DELEGATE;
         this.reset();
         return decision;
      }
   }

   public final void reset() {
      this.active = false;
      this.startX = 0.0F;
      this.startY = 0.0F;
      this.startTime = 0L;
   }
}
