/*
 * Holds one shared composable lambda, created once when the class loads, with a fixed key and
 * tracking off, wrapping ComposeLambda2(20).
 */
package app.ui3;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ui2.ComposeLambda2;

public abstract class ComposableLambdaHolder {
    public static final ComposableLambda composableLambda = ComposableLambdaKt.composableLambdaInstance(192844977, false, new ComposeLambda2(20));
}
