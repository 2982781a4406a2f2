/*
 * Holds one composable lambda shared across the app, created once at class load around a
 * ComposeLambda2 built with argument 6.
 */
package app.keyboard.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ui2.ComposeLambda2;

public abstract class PreviewComposables {
    public static final ComposableLambda lambda = ComposableLambdaKt.composableLambdaInstance(-183894917, false, new ComposeLambda2(6));
}
