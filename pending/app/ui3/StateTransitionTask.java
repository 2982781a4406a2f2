/*
 * Runnable posted for TouchExplorationController. Kind 0 checks the timeout deadlines in
 * stateHolder against uptimeMillis and acts on the one that has passed. Any other kind decides
 * what a held touch should become and passes that to handleEvent. Each branch reads the clock once
 * and compares every deadline against that reading.
 */
package app.ui3;

import android.os.SystemClock;

// kind 为 0 时按到期时间推进状态切换，否则判定长按是否交由委托处理。
public final class StateTransitionTask implements Runnable {
    public final int kind;
    public final TouchExplorationController owner;
    public StateTransitionTask(TouchExplorationController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                TouchExplorationController touchExplorationController = this.owner;
                ResultHolder holder = touchExplorationController.stateHolder;
                long it = SystemClock.uptimeMillis();
                TimeoutKind kind = null;
                // Deadlines are tested in priority order: transitionDeadline, then stateDeadline,
                // then motionDeadline. A passed transitionDeadline gives START for RunState
                // ordinal 1, STOP for ordinal 3 and no kind otherwise, and the later deadlines are
                // not checked.
                Number number = (Long) holder.transitionDeadline;
                if (number != null && it >= number.longValue()) {
                    int ordinal = ((RunState) holder.state).ordinal();
                    if (ordinal != 1) {
                        if (ordinal == 3) {
                            kind = TimeoutKind.STOP;
                        }
                    } else {
                        kind = TimeoutKind.START;
                    }
                } else {
                    number = (Long) holder.stateDeadline;
                    // Example: at 1000 ms with no transitionDeadline and a stateDeadline of 900,
                    // kind becomes STATE.
                    if (number != null && it >= number.longValue()) {
                        kind = TimeoutKind.STATE;
                    } else {
                        Number number2 = (Long) holder.motionDeadline;
                        if (number2 != null && it >= number2.longValue()) {
                            kind = TimeoutKind.MOTION;
                        }
                    }
                }
                int index;
                if (kind == null) {
                    index = -1;
                } else {
                    // The table maps only the kind with ordinal 3 to 1, other kinds give 0, and no
                    // kind gives -1.
                    index = StateSwitchMaps.$SwitchMap$app$ui3$TimeoutKind[kind.ordinal()];
                }
                // -1 reschedules the next timeout and 1 disables the service; 0 disables it when
                // the state is STOPPING and otherwise finishes the stop.
                if (index != -1) {
                    if (index != 1) {
                        if ((RunState) touchExplorationController.stateHolder.state == RunState.STOPPING) {
                            touchExplorationController.disableService();
                        } else {
                            touchExplorationController.finishStop();
                        }
                    } else {
                        touchExplorationController.disableService();
                    }
                } else {
                    touchExplorationController.scheduleNextTimeout();
                }
                break;
            default:
                TouchExplorationController touchExplorationController2 = this.owner;
                TouchGestureDetector touchGestureDetector = touchExplorationController2.touchConfig;
                long SystemClock2 = SystemClock.uptimeMillis();
                boolean active = touchGestureDetector.active;
                HoldDecision e = HoldDecision.RESET;
                // Example: startTime 100, longPressTimeout 500, now 650 gives 550 >= 500, so the
                // detector is reset and DELEGATE is sent. At now 550 while active, WAIT is sent,
                // and when inactive, RESET.
                if (active && SystemClock2 - touchGestureDetector.startTime >= touchGestureDetector.longPressTimeout) {
                    HoldDecision delegate = HoldDecision.DELEGATE;
                    touchGestureDetector.reset();
                    e = delegate;
                } else if (active) {
                    e = HoldDecision.WAIT;
                }
                touchExplorationController2.handleEvent(e);
                break;
        }
    }
}
