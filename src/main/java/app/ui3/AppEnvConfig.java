/*
 * Fixes the app environment once at class load by searching Environment.getEntries() for the entry
 * whose id is "production".
 */
package app.ui3;

import java.util.Iterator;

import app.environment.Environment;

// 从所有环境中选出 "production"，找不到则启动失败。
public abstract class AppEnvConfig {
    public static final Environment environment;
    static {
        Iterator<Environment> it = Environment.getEntries().iterator();
        Environment environmentObj;
        // Linear search by exact, case-sensitive id, and the first match wins.
        do {
            if (!it.hasNext()) {
                environmentObj = null;
                break;
            }
            environmentObj = it.next();
        } while (!environmentObj.getId().equals("production"));
        Environment found = (Environment) environmentObj;
        if (found == null) {
            // Thrown during static initialization, so the first use of AppEnvConfig fails with
            // ExceptionInInitializerError and later uses fail with NoClassDefFoundError.
            throw new IllegalStateException("APP_ENV must be test or production.");
        }
        environment = found;
    }
}
