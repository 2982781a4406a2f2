/*
 * Single-argument suspend block that calls invalidateOnAccountChange on the MembershipManager it
 * holds. invoke builds a fresh copy bound to the given completion, runs its body at once and
 * returns Unit whatever the body returns.
 */
package app.ui3;

import async.SuspendContinuation;
import base.UnitValue;
import continuations.SuspendBlock;
import intrinsics.SuspendMarker;

import kotlin.jvm.functions.Function1;

import reward.MembershipManager;

public final class FlushCoroutine extends SuspendBlock implements Function1 {
   public final MembershipManager target;

   public FlushCoroutine(MembershipManager target, SuspendContinuation completion) {
      super(1, completion);
      this.target = target;
   }

   @Override
   public final SuspendContinuation create(SuspendContinuation completion) {
      return new FlushCoroutine(this.target, completion);
   }

   @Override
   public final Object invoke(Object completion) {
      FlushCoroutine coroutine = (FlushCoroutine) this.create((SuspendContinuation)completion);
      UnitValue unit = UnitValue.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;
      // throwIfFailure runs before invalidation, so if it throws, invalidateOnAccountChange is
      // skipped.
      ResultUtils.throwIfFailure(result);
      this.target.invalidateOnAccountChange();
      return UnitValue.INSTANCE;
   }
}
