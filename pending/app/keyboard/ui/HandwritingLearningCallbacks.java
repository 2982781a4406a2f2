/*
 * Value holder for six handwriting callbacks, three of type ImeContent and three of type
 * ComposeImeHandler, with equality, hashing and text form built from all six fields in declaration
 * order. Two instances are equal when each pair of matching fields is equal.
 */
package app.keyboard.ui;

import app.ui3.ComposeImeHandler;
import app.ui3.ImeContent;

public final class HandwritingLearningCallbacks {
   public final ImeContent onStrokeStarted;
   public final ImeContent onStrokeEnded;
   public final ComposeImeHandler onStrokeCancelled;
   public final ComposeImeHandler onCanvasDisposed;
   public final ImeContent onCandidatesDrawn;
   public final ComposeImeHandler onAutoSelectCandidate;

   public HandwritingLearningCallbacks(ImeContent onStrokeStarted, ImeContent onStrokeEnded,
         ComposeImeHandler onStrokeCancelled, ComposeImeHandler onCanvasDisposed, ImeContent onCandidatesDrawn,
         ComposeImeHandler onAutoSelectCandidate) {
      this.onStrokeStarted = onStrokeStarted;
      this.onStrokeEnded = onStrokeEnded;
      this.onStrokeCancelled = onStrokeCancelled;
      this.onCanvasDisposed = onCanvasDisposed;
      this.onCandidatesDrawn = onCandidatesDrawn;
      this.onAutoSelectCandidate = onAutoSelectCandidate;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other instanceof HandwritingLearningCallbacks) {
         HandwritingLearningCallbacks callbacks = (HandwritingLearningCallbacks)other;
         return this.onStrokeStarted.equals(callbacks.onStrokeStarted)
               && this.onStrokeEnded.equals(callbacks.onStrokeEnded)
               && this.onStrokeCancelled.equals(callbacks.onStrokeCancelled)
               && this.onCanvasDisposed.equals(callbacks.onCanvasDisposed)
               && this.onCandidatesDrawn.equals(callbacks.onCandidatesDrawn)
               && this.onAutoSelectCandidate.equals(callbacks.onAutoSelectCandidate);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      return this.onAutoSelectCandidate.hashCode() + (this.onCandidatesDrawn.hashCode() + (this.onCanvasDisposed.hashCode() + (this.onStrokeCancelled.hashCode() + (this.onStrokeEnded.hashCode() + this.onStrokeStarted.hashCode() * 31) * 31) * 31) * 31) * 31;
   }

   @Override
   public final String toString() {
      return "HandwritingLearningCallbacks(onStrokeStarted="
         + this.onStrokeStarted
         + ", onStrokeEnded="
         + this.onStrokeEnded
         + ", onStrokeCancelled="
         + this.onStrokeCancelled
         + ", onCanvasDisposed="
         + this.onCanvasDisposed
         + ", onCandidatesDrawn="
         + this.onCandidatesDrawn
         + ", onAutoSelectCandidate="
         + this.onAutoSelectCandidate
         + ")";
   }
}
