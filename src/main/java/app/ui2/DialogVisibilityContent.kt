/*
 * Adapts a composable content lambda to AnimatedVisibility's content signature. It ignores the
 * scope and the changed flags and invokes the content with dialogState and the current Composer;
 * both variant branches do the same.
 */
package app.ui2

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda

internal class DialogVisibilityContent(
    private val content: ComposableLambda,
    private val dialogState: Function1<*, *>,
    private val variant: Int,
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override operator fun invoke(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
        when (variant) {
            0 -> content.invoke(dialogState, p2, 0)
            else -> content.invoke(dialogState, p2, 0)
        }
    }
}
