/*
 * A single Function1 whose id chooses its behaviour. Ids 0 and 1 mark a SwitchMapWork finished and
 * run its onFinished once. Any other id resumes the target with Unit. The cause argument is
 * ignored in every case.
 */
package app.ads;

import kotlin.jvm.functions.Function1;

public final class SwitchingCallback implements Function1 {
    public final int id;
    public final Object target;

    /**
     * The target's type must match the id: SwitchMapWork for 0 and 1, a resumable G3.j otherwise.
     * A mismatch only shows at invoke time, as a ClassCastException.
     */
    public SwitchingCallback(Object target, int id) {
        this.id = id;
        this.target = target;
        return;
    }

    @Override
    public final Object invoke(Object cause) {
        switch (this.id) {
            case 0:
                {
                    SwitchMapWork work = (SwitchMapWork) this.target;
                    // Runs the finish step only once, whichever callback fires first.
                    synchronized (work) {
                        if (!work.finished) {
                            work.finished = true;
                            work.onFinished();
                        }
                    }
                    return f3.z_2.a;
                }
            case 1:
                {
                    SwitchMapWork work = (SwitchMapWork) this.target;
                    // This locks the same work object as case 0, so both ids compete for one
                    // finished flag and onFinished runs at most once.
                    synchronized (work) {
                        if (!work.finished) {
                            work.finished = true;
                            work.onFinished();
                        }
                    }
                    return f3.z_2.a;
                }
            default:
                {
                    f3.z_2 unit = f3.z_2.a;
                    ((G3.j) this.target).resumeWith(unit);
                    return unit;
                }
        }
    }
}
