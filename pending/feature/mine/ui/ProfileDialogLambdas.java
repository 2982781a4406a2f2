/*
 * Keeps a single static composable lambda, built once from DispatchingFunction2 with argument 19
 * and registered under a fixed key.
 */
package feature.mine.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ui2.DispatchingFunction2;

public abstract class ProfileDialogLambdas {
    public static final ComposableLambda content = ComposableLambdaKt.composableLambdaInstance(1846510464, false, new DispatchingFunction2(19));
}
