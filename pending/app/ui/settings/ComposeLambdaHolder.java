/*
 * Creates three composable lambdas once, when the class is first loaded, and keeps them in static
 * fields so every use shares the same instances instead of building new ones on each composition.
 */
package app.ui.settings;

import app.ui2.ComposeLambda2;
import app.ui2.DispatchingFunction2;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposeLambdaHolder {
    public static final ComposableLambda singletonA;
    public static final ComposableLambda singletonB;
    public static final ComposableLambda singletonC;

    static {
        singletonA = ComposableLambdaKt.composableLambdaInstance(-1653299302, false, new ComposeLambda2(18));
        singletonB = ComposableLambdaKt.composableLambdaInstance(437093572, false, new ComposeLambda2(19));
        singletonC = ComposableLambdaKt.composableLambdaInstance(-262969433, false, new DispatchingFunction2(20));
    }
}
