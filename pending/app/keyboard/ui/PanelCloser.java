/*
 * Coroutine body that, each time it is launched, calls the captured OneShotCallback with false and
 * finishes without suspending.
 */
package app.keyboard.ui;

import app.ui3.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class PanelCloser extends SuspendLambda implements Function2 {
   public final OneShotCallback panel;

   public PanelCloser(OneShotCallback panel, Continuation completion) {
      super(2, completion);
      this.panel = panel;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // Each new instance shares the same panel reference, so every launch reaches that one
      // callback.
      return new PanelCloser(this.panel, completion);
   }

   @Override
   public final Object invoke(Object value, Object completion) {
      PanelCloser closer = (PanelCloser)this.create((CoroutineScope) value, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      closer.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object value) {
      CoroutineSingletons label = CoroutineSingletons.COROUTINE_SUSPENDED;
      CommonUtils.throwIfFailed(value);
      // The argument here is always false, and the body returns Unit right after the call.
      this.panel.invoke(false);
      return Unit.INSTANCE;
   }
}
