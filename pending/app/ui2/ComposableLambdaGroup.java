/*
 * Holds three ComposableLambda instances, each built once at class load around ComposeLambda2
 * cases 1, 2 and 3 with its own fixed integer key.
 */
package app.ui2;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableLambdaGroup {
    /**
     * The false argument is the tracked flag of composableLambdaInstance.
     */
    public static final ComposableLambda first = ComposableLambdaKt.composableLambdaInstance(271554399, false, new ComposeLambda2(1));
    public static final ComposableLambda second = ComposableLambdaKt.composableLambdaInstance(1781576224, false, new ComposeLambda2(2));
    public static final ComposableLambda third = ComposableLambdaKt.composableLambdaInstance(-588465667, false, new ComposeLambda2(3));
}
