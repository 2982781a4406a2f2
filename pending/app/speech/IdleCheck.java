/*
 * Answers, as a Boolean, whether a ClickAction session is idle in one of two senses chosen by
 * kind.
 */
package app.speech;

import kotlin.jvm.functions.Function0;

public final class IdleCheck implements Function0 {
    public final int kind;
    public final ClickAction session;

    public IdleCheck(ClickAction clickAction, int kind) {
        this.kind = kind;
        this.session = clickAction;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // True when no release was scheduled or the scheduled one has finished.
                return Boolean.valueOf(!this.session.releaseScheduled || this.session.releaseFinished);
            default:
                // True when pendingChunks is zero.
                return Boolean.valueOf(this.session.pendingChunks == 0);
        }
    }
}
