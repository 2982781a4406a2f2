/*
 * Example: (false, false, true) gives true, and any other combination gives false.
 */
package app.ui3;

public abstract class ConditionUtils {
    public static final boolean isEligible(boolean z, boolean z2, boolean z3) {
        return !z && !z2 && z3;
    }
}
