/*
 * Callback taking a Throwable argument that clears one job field of ValmetiaNewApplication, picked
 * by mode, but only while that field still holds the very job captured at construction. Each
 * branch locks the application, compares by reference, writes null on a match, then returns Unit.
 */
package app.ui3;

import com.valmetia.newime.app.ValmetiaNewApplication;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// 任务结束时，若应用中对应字段仍指向该任务则将其清空。
public final class AppJobClearer implements Function1 {
    /**
     * Mode picks the field: 0 nordeVexJob, 1 agreementJob, 2 analyticsJob, 3 subscriptionJob,
     * and any other value repositoryJob.
     */
    public final int mode;
    public final ValmetiaNewApplication application;
    /**
     * Compared by identity rather than equals, so only this exact job instance counts as a match.
     */
    public final G3.A0 expectedJob;
    public AppJobClearer(ValmetiaNewApplication valmetiaNewApplication, G3.A0 job, int i) {
        this.mode = i;
        this.application = valmetiaNewApplication;
        this.expectedJob = job;
    }

    /**
     * Handles mode 3 outside invoke, with the same lock, compare and clear as the inline cases,
     * applied to subscriptionJob.
     */
    private final Object clearJobIfMatches(Object obj) {
        ValmetiaNewApplication app = this.application;
        G3.A0 job = this.expectedJob;
        Throwable unused = (Throwable) obj;
        List list = ValmetiaNewApplication.configKeys;
        // The check and the clear run under the application's monitor, so they act as one step for
        // any code that also synchronizes on the application.
        synchronized (app) {
            // Example: if job A ends after subscriptionJob was set to a newer job B, B != A, so B
            // is left in place.
            if (app.subscriptionJob == job) {
                app.subscriptionJob = null;
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj) {
        G3.A0 job;
        List list;
        // Mode 3 delegates to clearJobIfMatches, and any mode outside 0 to 3 falls into default
        // and clears repositoryJob.
        switch (this.mode) {
            case 0:
                ValmetiaNewApplication app = this.application;
                job = this.expectedJob;
                // The argument is cast to Throwable, so any other type fails here with
                // ClassCastException, while null passes.
                Throwable throwable = (Throwable) obj;
                list = ValmetiaNewApplication.configKeys;
                synchronized (app) {
                    if (app.nordeVexJob == job) {
                        app.nordeVexJob = null;
                    }
                }
                return Unit.INSTANCE;
            case 1:
                ValmetiaNewApplication app3 = this.application;
                job = this.expectedJob;
                Throwable throwable3 = (Throwable) obj;
                list = ValmetiaNewApplication.configKeys;
                synchronized (app3) {
                    if (app3.agreementJob == job) {
                        app3.agreementJob = null;
                    }
                }
                return Unit.INSTANCE;
            case 2:
                ValmetiaNewApplication app4 = this.application;
                job = this.expectedJob;
                Throwable throwable4 = (Throwable) obj;
                list = ValmetiaNewApplication.configKeys;
                synchronized (app4) {
                    if (app4.analyticsJob == job) {
                        app4.analyticsJob = null;
                    }
                }
                return Unit.INSTANCE;
            case 3:
                return clearJobIfMatches(obj);
            default:
                ValmetiaNewApplication app2 = this.application;
                job = this.expectedJob;
                Throwable throwable2 = (Throwable) obj;
                list = ValmetiaNewApplication.configKeys;
                synchronized (app2) {
                    if (app2.repositoryJob == job) {
                        app2.repositoryJob = null;
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
