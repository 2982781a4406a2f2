/*
 * Holds one MemberPlanOptionsContent, created eagerly when this class is first initialized.
 */
package app.deviceid;

public abstract class Singletons {

    public static final MemberPlanOptionsContent INSTANCE;

    static {
        INSTANCE = new MemberPlanOptionsContent();
    }
}
