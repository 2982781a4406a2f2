/*
 * Tracks one pending epoch of a shared handwriting-boundary session state. A timer is started at
 * most once and then finished at most once. Both steps change the SessionHolder only while its
 * owner still equals the value captured at construction. With autoAdvance set, start reserves the
 * current write epoch and finish releases it.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;

import app.dispatch.HandwritingInputBoundary;
import app.ime.util2.ImeUtils;
import speech.SessionHolder;

public final class SelectionTimer {
   public final boolean autoAdvance;
   public final SessionHolder state;
   public Long pendingTime;
   public boolean started;
   public boolean finished;
   public final long startTime;

   public SelectionTimer(SessionHolder state, boolean autoAdvance) {
      this.state = state;
      this.autoAdvance = autoAdvance;
      this.startTime = this.state.stateValue().owner;
   }

   public final void start() {
      // Calling start twice, or after finish, throws IllegalStateException.
      if (this.started || this.finished) {
         throw new IllegalStateException("Check failed.".toString());
      } else {
         this.started = true;
         if (this.autoAdvance) {
            SessionHolder state = this.state;
            if (this.startTime == state.stateValue().owner) {
               long writeEpoch = state.stateValue().writeEpoch;
               // Example: writeEpoch 7 becomes pendingTime 7, and the state is replaced by a copy
               // built from 8 and from pendingEpochs plus 7.
               this.pendingTime = writeEpoch;
               HandwritingInputBoundary updated = HandwritingInputBoundary.copy(state.stateValue(), (long) 1 + writeEpoch, 0L, ImeUtils.plusElement(state.stateValue().pendingEpochs, writeEpoch), 5);
               ((MutableState) state.state).setValue(updated);
            }
         }

      }
   }

   /**
    * Returns true only for the first finish after start. With advanceCleared set and the reserved
    * epoch above clearedThrough, the copy carries the epoch in place of clearedThrough (pending 7
    * over 5 gives 7); otherwise clearedThrough is passed on unchanged. In both cases the epoch is
    * removed from pendingEpochs.
    */
   public final boolean finish(boolean advanceCleared) {
      if (this.started && !this.finished) {
         this.finished = true;
         Long pending = this.pendingTime;
         if (pending != null) {
            SessionHolder state = this.state;
            if (this.startTime == state.stateValue().owner && state.stateValue().pendingEpochs.contains(pending)) {
               HandwritingInputBoundary updated;
               if (advanceCleared && pending > state.stateValue().clearedThrough) {
                  updated = HandwritingInputBoundary.copy(state.stateValue(), 0L, pending, ImeUtils.minusElement(state.stateValue().pendingEpochs, pending), 3);
               } else {
                  updated = HandwritingInputBoundary.copy(state.stateValue(), 0L, state.stateValue().clearedThrough, ImeUtils.minusElement(state.stateValue().pendingEpochs, pending), 3);
               }

               ((MutableState) state.state).setValue(updated);
            }
         }

         return true;
      } else {
         return false;
      }
   }
}
