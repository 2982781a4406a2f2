/*
 * Maps CanPreloadFunction ordinals 0, 1 and 2 to switch cases 1, 2 and 3, leaving 0 for any later
 * constant. Each slot is set in its own try block so that a NoSuchFieldError cannot stop class
 * initialization.
 */
package app.ads;

public abstract class GateStateMapping {
    public static final int[] $SwitchMap$app$ads$CanPreloadFunction;

    static {
        int[] mapping = new int[CanPreloadFunction.values().length];
        try {
            CanPreloadFunction phase = CanPreloadFunction.WAITING_FOR_PRIVACY;
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CanPreloadFunction phase = CanPreloadFunction.WAITING_FOR_PRIVACY;
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CanPreloadFunction phase = CanPreloadFunction.WAITING_FOR_PRIVACY;
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$ads$CanPreloadFunction = mapping;
    }
}
