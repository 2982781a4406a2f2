/*
 * Reads the "ua" string from MemberPlanOptionsContent once, when the class initializes, and
 * exposes it as a constant.
 */
package app.deviceid;

import java.util.HashMap;

public abstract class AgentConfig {
    public static final String userAgent;

    static {
        HashMap hashMap = MemberPlanOptionsContent.cache;
        userAgent = MemberPlanOptionsContent.getString("ua");
    }
}
