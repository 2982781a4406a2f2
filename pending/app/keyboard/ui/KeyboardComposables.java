/*
 * Holds one composable lambda shared across the app, created once at class load around a
 * DispatchingFunction2 built with argument 13.
 */
package app.keyboard.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ui2.DispatchingFunction2;

public abstract class KeyboardComposables {
    public static final ComposableLambda lambda = ComposableLambdaKt.composableLambdaInstance(-1661020173,
            false, new DispatchingFunction2(13));
}
