/*
 * Holds one shared composable lambda, built from ComposeLambda2 with argument 9. It is created
 * once, when the class loads.
 */
package feature.mine.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ui2.ComposeLambda2;

public abstract class PersonalProfileLambdas {
    public static final ComposableLambda content = ComposableLambdaKt.composableLambdaInstance(144943692, false, new ComposeLambda2(9));
}
