/*
 * Keeps one ComposableLambda, built once at class load with a fixed key, that wraps an
 * AppFeedbackContentLambda.
 */
package app.ui2;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class FeedbackLambdaHolder {
    public static final ComposableLambda content = ComposableLambdaKt.composableLambdaInstance(1636115490, false, new AppFeedbackContentLambda());
}
