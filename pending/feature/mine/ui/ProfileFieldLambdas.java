/*
 * Holds three static composable lambdas, created once at class load. Each wraps a Function2 built
 * with its own argument and registered under its own fixed key, so callers share these instances
 * instead of allocating new ones.
 */
package feature.mine.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ui2.ComposeLambda2;
import app.ui2.DispatchingFunction2;

public abstract class ProfileFieldLambdas {
    public static final ComposableLambda first = ComposableLambdaKt.composableLambdaInstance(-1269354242, false, new ComposeLambda2(10));
    public static final ComposableLambda second = ComposableLambdaKt.composableLambdaInstance(-1834681372, false, new ComposeLambda2(11));
    public static final ComposableLambda third = ComposableLambdaKt.composableLambdaInstance(1043657945, false, new DispatchingFunction2(18));
}
