/*
 * Keeps one ComposableLambda, built once at class load around ComposeLambda2 case 0 with a fixed
 * key.
 */
package app.ui2;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableLambdaHolder {
    public static final ComposableLambda content = ComposableLambdaKt.composableLambdaInstance(1240169689, false, new ComposeLambda2(0));
}
