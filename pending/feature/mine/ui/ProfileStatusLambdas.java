/*
 * Holds six static composable lambdas, created once when the class loads. Each wraps a
 * ComposeLambda2 with its own argument (12 to 17, in order) and is registered under its own fixed
 * key.
 */
package feature.mine.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ui2.ComposeLambda2;

public abstract class ProfileStatusLambdas {
    /**
     * These are kept in static fields, so every composition reuses the same instance rather than
     * allocating a lambda per call.
     */
    public static final ComposableLambda first = ComposableLambdaKt.composableLambdaInstance(-1068643362, false, new ComposeLambda2(12));
    public static final ComposableLambda second = ComposableLambdaKt.composableLambdaInstance(-759994937, false, new ComposeLambda2(13));
    public static final ComposableLambda third = ComposableLambdaKt.composableLambdaInstance(-431607906, false, new ComposeLambda2(14));
    public static final ComposableLambda fourth = ComposableLambdaKt.composableLambdaInstance(1358317253, false, new ComposeLambda2(15));
    public static final ComposableLambda fifth = ComposableLambdaKt.composableLambdaInstance(-285153065, false, new ComposeLambda2(16));
    public static final ComposableLambda sixth = ComposableLambdaKt.composableLambdaInstance(1554416138, false, new ComposeLambda2(17));
}
