/*
 * Resume frame for waiting on application initialization: invokeSuspend stores the delivered
 * result, sets the sign bit of label while keeping its lower bits, and re-enters
 * awaitInitialization with a null first argument and this frame as the continuation.
 */
package app.ui3;

import com.valmetia.newime.app.ValmetiaNewApplication;

import continuations.ContinuationFrame;

import java.util.List;

public final class ApplicationInitContinuation extends ContinuationFrame {
   public int label;
   public Object result;
   public final ValmetiaNewApplication application;

   public ApplicationInitContinuation(ValmetiaNewApplication application, ContinuationFrame completion) {
      super(completion);
      this.application = application;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      List keys = ValmetiaNewApplication.configKeys;
      return this.application.awaitInitialization(null, this);
   }
}
