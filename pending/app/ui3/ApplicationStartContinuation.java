/*
 * Resume frame for application startup: invokeSuspend stores the delivered result, sets the sign
 * bit of label while keeping its lower bits, and re-enters runStartup with this frame as the
 * continuation.
 */
package app.ui3;

import com.valmetia.newime.app.ValmetiaNewApplication;

import continuations.ContinuationFrame;

public final class ApplicationStartContinuation extends ContinuationFrame {
   public int label;
   public Object result;
   public final ValmetiaNewApplication application;

   public ApplicationStartContinuation(ValmetiaNewApplication application, ContinuationFrame completion) {
      super(completion);
      this.application = application;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.application.runStartup(this);
   }
}
