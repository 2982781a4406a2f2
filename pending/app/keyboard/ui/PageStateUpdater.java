/*
 * Coroutine body that copies a captured handler into a Compose state: invoke creates a copy bound
 * to the completion, runs it once without suspending and returns Unit.
 */
package app.keyboard.ui;

import androidx.compose.runtime.MutableState;

import app.events.KeyboardEventHandler;
import app.ui3.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class PageStateUpdater extends SuspendLambda implements Function2 {
   /**
    * May be null; a null request leaves the state at its previous value rather than clearing it.
    */
   public final KeyboardEventHandler request;
   public final MutableState state;

   public PageStateUpdater(KeyboardEventHandler request, MutableState state, Continuation completion) {
      super(2, completion);
      this.request = request;
      this.state = state;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // The copy keeps both captured references and ignores the scope argument.
      return new PageStateUpdater(this.request, this.state, completion);
   }

   @Override
   public final Object invoke(Object value, Object completion) {
      PageStateUpdater updater = (PageStateUpdater)this.create((CoroutineScope) value, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      updater.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object value) {
      CoroutineSingletons label = CoroutineSingletons.COROUTINE_SUSPENDED;
      CommonUtils.throwIfFailed(value);
      KeyboardEventHandler currentRequest = this.request;
      if (currentRequest != null) {
         // Sets the state to the same handler on every run with a non-null request.
         this.state.setValue(currentRequest);
      }

      return Unit.INSTANCE;
   }
}
