/*
 * Builds the input settings page as Compose content chosen by kind. Kind 3 is the page body: it
 * wraps five new SectionLambda instances in section cards, in the order 4, 5, 0, 1, 2, and all of
 * them share the same settings and onChange. Every other kind renders a titled group of ToggleRow
 * switches. Each switch reads its current value from a UserSettings field and uses as its change
 * handler a FlagUpdateHandler built from the same settings and onChange plus its own flag kind.
 */
package app.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.settings.backup.UserSettings
import app.ui2.AppPageComponents

/**
 * onChange takes eight Booleans, and the FlagUpdateHandler kinds across all branches are exactly 0
 * to 7, each used once: 0 emojiCandidates, 1 englishCompletion, 2 englishAutoSpace, 3
 * autoPairSymbols, 4 inputCalculation, 5 traditionalInput, 6 chinesePrediction, 7
 * chinesePredictionShowTime.
 */
internal class SectionLambda(
    private val settings: UserSettings,
    private val onChange: (Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit,
    private val kind: Int
) {

    @Composable
    fun invoke(scope: ColumnScope) {
        when (kind) {
            0 -> {
                Text("其他输入", style = MaterialTheme.typography.titleMedium)

                // Flag kind 4 here selects inputCalculation; section kinds and flag kinds are
                // separate numberings, so matching values do not mean the same thing.
                ToggleRow(
                    "输入计算",
                    settings.inputCalculation,
                    FlagUpdateHandler(
                        settings,
                        onChange,
                        kind = 4
                    )
                )
            }

            1 -> {
                Text("表情输入", style = MaterialTheme.typography.titleMedium)

                ToggleRow(
                    "候选词中显示 Emoji 表情",
                    settings.emojiCandidates,
                    FlagUpdateHandler(
                        settings,
                        onChange,
                        kind = 0
                    )
                )
            }

            2 -> {
                Text("符号输入", style = MaterialTheme.typography.titleMedium)

                ToggleRow(
                    "成对符号自动匹配",
                    settings.autoPairSymbols,
                    FlagUpdateHandler(
                        settings,
                        onChange,
                        kind = 3
                    )
                )
            }

            3 -> {
                // Page body: one section card per settings group
                AppPageComponents.sectionCard { SectionLambda(
                    settings,
                    onChange,
                    kind = 4
                ).invoke(this) }

                AppPageComponents.sectionCard { SectionLambda(
                    settings,
                    onChange,
                    kind = 5
                ).invoke(this) }

                AppPageComponents.sectionCard { SectionLambda(
                    settings,
                    onChange,
                    kind = 0
                ).invoke(this) }

                AppPageComponents.sectionCard { SectionLambda(
                    settings,
                    onChange,
                    kind = 1
                ).invoke(this) }

                AppPageComponents.sectionCard { SectionLambda(
                    settings,
                    onChange,
                    kind = 2
                ).invoke(this) }
            }

            4 -> {
                Text("中文输入", style = MaterialTheme.typography.titleMedium)

                ToggleRow(
                    "繁体输入",
                    settings.traditionalInput,
                    FlagUpdateHandler(
                        settings,
                        onChange,
                        kind = 5
                    )
                )

                ToggleRow(
                    "中文联想",
                    settings.chinesePrediction,
                    FlagUpdateHandler(
                        settings,
                        onChange,
                        kind = 6
                    )
                )

                // This toggle is disabled while chinesePrediction is off, but its stored value is
                // still shown.
                ToggleRow(
                    "中文联想显示时间",
                    settings.chinesePredictionShowTime,
                    FlagUpdateHandler(
                        settings,
                        onChange,
                        kind = 7
                    ),
                    enabled = settings.chinesePrediction
                )
            }

            else -> {
                // The else branch handles kind 5 and also any kind not listed above.
                Text("英文输入", style = MaterialTheme.typography.titleMedium)

                ToggleRow(
                    "英文单词补全",
                    settings.englishCompletion,
                    FlagUpdateHandler(
                        settings,
                        onChange,
                        kind = 1
                    )
                )

                // This toggle is enabled only while englishCompletion is on.
                ToggleRow(
                    "英文单词自动追加空格",
                    settings.englishAutoSpace,
                    FlagUpdateHandler(
                        settings,
                        onChange,
                        kind = 2
                    ),
                    enabled = settings.englishCompletion
                )
            }
        }
    }
}
