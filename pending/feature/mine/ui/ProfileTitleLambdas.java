/*
 * Holds one composable lambda, built once at class load from DispatchingFunction2 with argument 17
 * and registered under a fixed key.
 */
package feature.mine.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ui2.DispatchingFunction2;

public abstract class ProfileTitleLambdas {
    public static final ComposableLambda content = ComposableLambdaKt.composableLambdaInstance(1819661140, false, new DispatchingFunction2(17));
}
