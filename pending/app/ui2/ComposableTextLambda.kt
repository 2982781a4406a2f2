/*
 * Composes one of several small bodies chosen by tag, each built from the stored text, and is
 * called as a composable lambda with a scope or inner content, a Composer and a changed bitmask.
 * Every branch asks the composer whether to run, then either composes through render or skips to
 * the group end. Tags 0, 1 and 4 show error-colored text, tag 2 wraps caller content in a hint
 * box, tag 3 puts the text in a card, and every other tag shows large text.
 */
package app.ui2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.palette.AppColors
import app.theme.currentColors
import feature.mine.ui.MinePageComponents

class ComposableTextLambda(
    val text: String,
    val tag: Int,
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(first: Any?, second: Any?, third: Any?): Any {
        when (tag) {
            0 -> {
                // The cast checks the receiver: anything other than a ColumnScope throws
                // ClassCastException before anything is composed.
                first as ColumnScope
                val composer = second as Composer
                val changed = third as Int
                // Bits 0 and 4 of changed decide: 16 masks to 16, so parametersChanged is false,
                // while 17 or 0 differ from 16 and the body runs; only bit 0 goes in as flags.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    composer.render {
                        Text(text = text, color = MaterialTheme.colorScheme.error)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }

            1, 4 -> {
                first as ColumnScope
                val composer = second as Composer
                val changed = third as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    composer.render {
                        Text(text = text, color = MaterialTheme.colorScheme.error)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }

            2 -> {
                val content = first as Function2<Composer, Int, Unit>
                val composer = second as Composer
                val intValue = third as Int
                // When bits 1 and 2 are empty the composer is asked about content: from 16, the
                // same instance gives 18, which masked by 0x13 equals 18 and allows a skip, while
                // a new instance gives 20, which runs the body.
                val changed = if ((intValue and 6) == 0) {
                    intValue or (if (composer.changedInstance(content)) 4 else 2)
                } else {
                    intValue
                }
                if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
                    composer.render {
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                            // The hint is drawn only while text is empty; TopStart puts it at the
                            // same corner as content.
                            if (text.isEmpty()) {
                                val colors = currentColors().colors as AppColors
                                Text(
                                    text = "说说您的建议或问题，以便我们提供更好的服务。",
                                    color = Color(colors.hintColor),
                                    fontSize = 16.sp,
                                    lineHeight = 24.sp,
                                )
                            }
                            // Only bits 1 to 3, describing content itself, are passed on; for
                            // example, 20 becomes 4.
                            content(composer, changed and 0xe)
                        }
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }

            3 -> {
                first as LazyItemScope
                val composer = second as Composer
                val changed = third as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    composer.render {
                        MinePageComponents.fidelityMessageCard {
                            Text(
                                text = text,
                                color = MaterialTheme.colorScheme.error,
                            )
                        }
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                // Any tag outside 0 to 4, negatives included, lands here and needs a RowScope
                // receiver.
                first as RowScope
                val composer = second as Composer
                val changed = third as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    composer.render {
                        Text(
                            text = text,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 30.sp,
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }

    // Runs composable content directly on the given composer.
    @Suppress("UNCHECKED_CAST")
    private fun Composer.render(content: @Composable () -> Unit) {
        (content as Function2<Composer, Int, Unit>).invoke(this, 0)
    }
}
