/*
 * Renders a dialog's card as a composable lambda body. The dialog's title, message, two content
 * lambdas, action layout, modifier, composable lambda and float are captured at construction. They
 * are forwarded unchanged to AppDialog.DialogCard on each composition.
 */
package app.ui2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

class AppDialogBody(
    val title: String,
    val message: String,
    val text: ContentLambda,
    val value: ContentLambda,
    val color: ActionLayout,
    val data: Modifier,
    val unit: ComposableLambda,
    val composer: Float
) : Function3<Function1<*, *>, Composer, Int, Unit> {
    override fun invoke(it: Function1<*, *>, dialogComposer: Composer, changed: Int) {
        // The body runs only when shouldExecute allows it for these change bits; otherwise
        // skipToGroupEnd keeps the previous output. The lambda's own argument is never read.
        if (dialogComposer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1656358726, changed, -1,
                    "com.example.newime.core.ui.AppDialog.<anonymous> (AppDialog.kt:153)"
                )
            }
            AppDialog.DialogCard(
                title,
                message,
                text,
                value,
                color,
                data,
                unit,
                composer,
                dialogComposer,
                0,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            dialogComposer.skipToGroupEnd()
        }
    }
}
