/*
 * Zero-argument callback that pairs an action with a SelectionTimer. Kind 0 starts the timer and
 * then always runs the action. Any other kind runs the action only if finish(false) reports that
 * this call closed a started, unfinished timer.
 */
package app.ui3;

import base.UnitValue;

import kotlin.jvm.functions.Function0;

public final class DeferredAction implements Function0 {
   public final Function0 action;
   public final SelectionTimer owner;
   public final int kind;

   public DeferredAction(SelectionTimer timer, Function0 action, int kind) {
      this.kind = kind;
      this.owner = timer;
      this.action = action;
   }

   @Override
   public final Object invoke() {
      Function0 pending = this.action;
      SelectionTimer timer = this.owner;
      switch (this.kind) {
         case 0:
            timer.start();
            pending.invoke();
            return UnitValue.INSTANCE;
         case 1:
            // A second finish, or a finish before start, returns false, so the action is skipped.
            if (timer.finish(false)) {
               pending.invoke();
            }

            return UnitValue.INSTANCE;
         default:
            if (timer.finish(false)) {
               pending.invoke();
            }

            return UnitValue.INSTANCE;
      }
   }
}
