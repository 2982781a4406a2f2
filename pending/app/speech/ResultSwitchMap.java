/*
 * Builds the table that switch statements use to map each ComposableLabel ordinal to a case
 * number, filled once in the static initializer.
 */
package app.speech;

public abstract class ResultSwitchMap {
    /**
     * Holds the ComposableLabel table: entry i maps to i + 1.
     */
    public static final int[] $SwitchMap$app$speech$ComposableLabel;

    static {
        // Sized to the enum's count; a slot that is never written stays 0 and so matches no case.
        int[] is = new int[ComposableLabel.values().length];
        // Each write has its own try so a NoSuchFieldError leaves only that slot at 0 and the rest
        // still fill.
        try {
            is[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ComposableLabelCompanion companion = ComposableLabel.Companion;
            is[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ComposableLabelCompanion companion = ComposableLabel.Companion;
            is[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ComposableLabelCompanion companion = ComposableLabel.Companion;
            is[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ComposableLabelCompanion companion = ComposableLabel.Companion;
            is[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ComposableLabelCompanion companion = ComposableLabel.Companion;
            is[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ComposableLabelCompanion companion = ComposableLabel.Companion;
            is[6] = 7;
        } catch (NoSuchFieldError e) {}
        int[] is1 = new int[ResultKind.values().length];
        try {
            is1[0] = 1;
        } catch (NoSuchFieldError e) {}
        // Published only after all slots are written.
        $SwitchMap$app$speech$ComposableLabel = is;
    }
}
