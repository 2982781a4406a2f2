/*
 * Resumes a suspended state machine: on resumption it stores the incoming result, sets the sign
 * bit of label and hands itself to the worker's continueMachine, whose return value becomes its
 * own.
 */
package app.coroutine.select;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MachineContinuation extends ContinuationImpl {
   public CoroutineContextHolder machine;
   /**
    * Set by invokeSuspend just before the worker is called again.
    */
   public Object result;
   public int label;
   public final CoroutineContextHolder worker;

   public MachineContinuation(CoroutineContextHolder worker, ContinuationImpl completion) {
      super(completion);
      this.worker = worker;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // sign bit marks the state machine as resumed
      this.label |= Integer.MIN_VALUE;
      return this.worker.continueMachine(this);
   }
}
