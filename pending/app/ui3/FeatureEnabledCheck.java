/*
 * Deferred check against ValmetiaNewApplication for a timestamp fixed at construction: mode 0 also
 * requires the sync switch in the merged config, and any other mode asks only isSyncDue.
 */
package app.ui3;

import com.valmetia.newime.app.ValmetiaNewApplication;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class FeatureEnabledCheck implements Function0 {
    public final int mode;
    public final ValmetiaNewApplication application;
    /**
     * Passed unchanged to isSyncDue on each invoke, so repeated calls test the same moment.
     */
    public final long timestamp;
    public FeatureEnabledCheck(ValmetiaNewApplication application, long timestamp, int mode) {
        this.mode = mode;
        this.application = application;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke() {
        long l = this.timestamp;
        ValmetiaNewApplication app = this.application;
        switch (this.mode) {
            case 0:
                // 到期且配置开关打开
                List list = ValmetiaNewApplication.configKeys;
                // The && short-circuits, so the merged config is read only when isSyncDue returns
                // true.
                return app.isSyncDue(l) && app.getAppContentRepository().getMergedConfig().switches.syncEnabled;
            default:
                // 仅判断是否到期
                List list2 = ValmetiaNewApplication.configKeys;
                return app.isSyncDue(l);
        }
    }
}
