/*
 * Static tables from enum ordinals to switch case numbers, where a slot left at 0 falls to the
 * default branch.
 */
package app.ui3;

public abstract class StateSwitchMaps {
    public static final int[] $SwitchMap$app$ui3$TimeoutKind;

    static {
        // Only ordinal 3 of TimeoutKind is mapped, to 1, so every other kind reads 0.
        int[] is = new int[TimeoutKind.values().length];
        // Each write sits in a NoSuchFieldError catch, so a missing constant leaves its slot at 0
        // instead of failing class loading.
        try {
            is[3] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$ui3$TimeoutKind = is;
        int[] is1 = new int[HoldDecision.values().length];
        try {
            is1[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            HoldDecision decision = HoldDecision.WAIT;
            is1[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            HoldDecision decision = HoldDecision.WAIT;
            is1[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            HoldDecision decision = HoldDecision.WAIT;
            is1[3] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
