/*
 * Builds ordinal-to-case tables for DismissMode and FeatureAvailability when the class loads, and
 * stores the DismissMode one in $SwitchMap$n2$DismissMode. Each entry is set inside its own try,
 * so a NoSuchFieldError while touching an enum constant leaves that slot at 0 and the other
 * entries still load.
 */
package app.ui3;

public abstract class EnumSwitchMaps2 {
    public static final int[] $SwitchMap$n2$DismissMode;

    static {
        int[] modeOrdinals = new int[DismissMode.values().length];
        try {
            modeOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            DismissMode mode = DismissMode.WAITING;
            modeOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        // The cases do not follow ordinal order: ordinal 3 gets case 3 and ordinal 2 gets case 4,
        // so a switch on ordinal 2 lands on case 4.
        try {
            DismissMode mode = DismissMode.WAITING;
            modeOrdinals[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            DismissMode mode = DismissMode.WAITING;
            modeOrdinals[2] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$n2$DismissMode = modeOrdinals;
        int[] availabilityOrdinals = new int[FeatureAvailability.values().length];
        try {
            availabilityOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureAvailability availability = FeatureAvailability.DISABLED;
            availabilityOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureAvailability availability = FeatureAvailability.DISABLED;
            availabilityOrdinals[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureAvailability availability = FeatureAvailability.DISABLED;
            availabilityOrdinals[3] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
