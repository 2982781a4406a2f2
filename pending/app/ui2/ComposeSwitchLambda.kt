/*
 * Draws one of several small UI fragments, chosen by the integer kind, as a single composable
 * function object that takes one argument. The fields first and second carry untyped inputs, and
 * enabled carries a flag. Each branch of invoke casts the argument and those fields to the types
 * that branch needs, so a caller must pair each kind with matching values or a ClassCastException
 * is thrown during composition. Only the slider-track branch and the final photo-action branch
 * read the invoke argument; the other branches ignore it.
 */
package app.ui2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ime.util.ImeMath
import app.config2.MineMenu
import app.feedback.rememberFeedbackClick
import app.modifier.roundedCorners
import app.remote.AccountType
import app.remote.ClientSession
import app.theme.AppColors
import app.ui3.photoReadAccent
import app.ui3.photoReadResultAction
import com.ggdfwl.imezmsrf.R
import feature.mine.ui.MinePageComponents
import feature.mine.ui.PersonalProfileLambdas
import feature.mine.ui.ProfileStatusLambdas
import feature.mine.ui.contactsUsageToggleRow

/**
 * The meaning of enabled changes by branch: it is the track's enabled state, whether the account
 * button is shown, the toggle's checked value, the voice-reading status, the inverse of the
 * button's enabled state, or whether reading is in progress.
 */
@Suppress("UNCHECKED_CAST")
class ComposeSwitchLambda(
    val kind: Int,
    val first: Any?,
    val enabled: Boolean,
    val second: Any?,
) : @Composable (Any?) -> Unit {

    /**
     * Always builds kind 4, where first is the error message and second is the click handler for
     * the outline button.
     */
    constructor(first: String?, second: () -> Unit, enabled: Boolean) : this(4, first, enabled, second)

    /**
     * Takes the same values as the primary constructor in a different order, with second typed as
     * any function, so kind is chosen by the caller.
     */
    constructor(enabled: Boolean, first: Any?, second: Function<*>, kind: Int) : this(kind, first, enabled, second)

    @Composable
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                val state = arg as SliderState
                val modifier = first as Modifier
                val colors = second as SliderColors
                // The fixed 6dp height comes before the caller's modifier, so the caller's
                // modifier works within that height. A zero gap and zero inside corner draw the
                // track as one continuous bar, and the null stop indicator draws no end dot.
                SliderDefaults.Track(
                    sliderState = state,
                    modifier = Modifier.height(6.dp).then(modifier),
                    enabled = enabled,
                    colors = colors,
                    drawStopIndicator = null,
                    drawTick = TrackDrawLambda.INSTANCE,
                    thumbTrackGapSize = 0.dp,
                    trackInsideCornerSize = 0.dp,
                )
            }
            1 -> {
                val session = first as ClientSession
                // A guest session shows the fixed guest label whatever its account holds. Any
                // other type shows the account, or the unbound label when the account is blank or
                // only whitespace.
                val accountText = when (session.type) {
                    AccountType.GUEST -> "游客账号"
                    else -> {
                        val account = session.account
                        if (account.isBlank()) "未绑定" else account
                    }
                }
                AccountInfoRow("账号", accountText)
                // The button is composed only when enabled is true. Its click only sets the shared
                // flag to true, and whatever observes that flag reacts to it.
                if (enabled) {
                    val dialogState = second as MutableState<Boolean>
                    Button(
                        onClick = rememberFeedbackClick(FeedbackStrength.STRONG, onClick = { dialogState.value = true }),
                        modifier = Modifier.fillMaxWidth(),
                        content = PersonalProfileLambdas.accountButtonContent,
                    )
                }
            }
            2 -> {
                // The switch shows enabled as its checked value, not selectedState.
                val selectedState = first as MutableState<Boolean>
                val onCheckedChange = second as Function1<Boolean, Unit>
                contactsUsageToggleRow(
                    checked = enabled,
                    onCheckedChange = { checked ->
                        if (selectedState.value != checked) {
                            selectedState.value = checked
                            onCheckedChange(checked)
                        }
                    },
                )
            }
            3 -> {
                val item = first as MineMenu
                // Example: a voice_reading item titled T with enabled true yields T, a hyphen,
                // then the on label; with enabled false the suffix is the please-enable label
                // instead.
                val title = when (item.menuId) {
                    "update" -> "更新升级"
                    "voice_reading" -> item.title + "-" + if (enabled) "已开启" else "请开启"
                    "customer" -> "联系客服"
                    else -> item.title
                }
                Text(
                    text = title,
                    color = ImeMath.currentColors().primaryTextColor(),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 25.sp,
                )
                // The && evaluates the menu check first, so second is cast to String only for the
                // customer item, and other items may pass any second value. The smart cast then
                // lets the next Text use second as a String.
                if (item.menuId == "customer" && !(second as String).isBlank()) {
                    Text(
                        text = second,
                        color = ImeMath.currentColors().secondaryTextColor(),
                        fontSize = 16.sp,
                        lineHeight = 25.sp,
                    )
                }
            }
            4 -> {
                // A null message shows as empty text.
                Text(
                    text = (first as String?).orEmpty(),
                    color = MaterialTheme.colorScheme.error,
                )
                // The button is enabled exactly when enabled is false.
                MinePageComponents.fidelityOutlineButton(
                    onClick = second as Function0<Unit>,
                    enabled = !enabled,
                    content = ProfileStatusLambdas.actionButtonContent,
                )
            }
            else -> {
                // Covers kind 5 and every value not matched above.
                val scope = arg as BoxWithConstraintsScope
                val onSpeak = first as Function0<Unit>
                val onCopy = second as Function0<Unit>
                val speakLabel = if (enabled) "停止朗读" else "文字朗读"
                val measurer = rememberTextMeasurer()
                val labelStyle = LocalTextStyle.current.copy(fontSize = 18.sp, fontWeight = FontWeight.Medium)
                val density = LocalDensity.current
                // Measures both labels in pixels, using the style the actions are drawn with, and
                // keeps the wider one so that a single threshold works for both actions.
                val maxLabelWidth = listOf(speakLabel, "复制文字").maxOf {
                    measurer.measure(AnnotatedString(it), labelStyle).size.width
                }
                // Adds a fixed 26dp to the widest label to get the width one action needs.
                val photoContentWidth = 26.dp + with(density) { maxLabelWidth.toDp() }
                // Subtracts the 40dp of horizontal padding (20dp on each side), the 24dp from two
                // 12dp row gaps and the 0.5dp divider, then halves the rest. Example: a maxWidth
                // of 360dp gives (360 − 64.5) / 2 = 147.75dp per action, so a 100dp label, needing
                // 126dp, keeps the row layout.
                val splitActionWidth = (scope.maxWidth - 40.dp - 24.dp - 0.5.dp) / 2
                // Side by side only when both halves fit the widest label; otherwise stack the actions.
                val useHorizontalActions = scope.maxWidth >= 280.dp && splitActionWidth >= photoContentWidth
                val colors = ImeMath.currentColors()
                // Casts the palette to AppColors, so any other palette type throws here.
                val shadowColor = Color((colors.palette as AppColors).shadowColor)
                // The shadow comes before the corner clip and background so it draws outside the
                // rounded shape. The padding comes last so it insets only the content.
                val containerModifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 58.dp)
                    .shadow(
                        elevation = 10.dp,
                        shape = RoundedCornerShape(56.dp),
                        ambientColor = shadowColor,
                        spotColor = shadowColor,
                    )
                    .roundedCorners(56.dp)
                    .background(colors.surfaceColor())
                    .padding(horizontal = 20.dp, vertical = 4.dp)
                if (!useHorizontalActions) {
                    Column(
                        modifier = containerModifier,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        photoReadResultAction(
                            iconRes = R.drawable.photo_design_speak,
                            modifier = Modifier.fillMaxWidth(),
                            label = speakLabel,
                            onClick = onSpeak,
                        )
                        // In the column, the 0.5 by 17.5dp divider is rotated 90 degrees so it
                        // runs horizontally, and it is centred between the stacked actions.
                        Image(
                            painter = painterResource(R.drawable.photo_design_result_divider),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .size(0.5.dp, 17.5.dp)
                                .rotate(90f),
                            colorFilter = ColorFilter.tint(photoReadAccent()),
                        )
                        photoReadResultAction(
                            iconRes = R.drawable.photo_design_copy,
                            modifier = Modifier.fillMaxWidth(),
                            label = "复制文字",
                            onClick = onCopy,
                        )
                    }
                } else {
                    // Each action gets weight 1, so both share the space left after the gaps and
                    // divider, which matches the split width tested above.
                    Row(
                        modifier = containerModifier,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        photoReadResultAction(
                            iconRes = R.drawable.photo_design_speak,
                            modifier = Modifier.weight(1f),
                            label = speakLabel,
                            onClick = onSpeak,
                        )
                        // In the row, the divider is left unrotated, so it stands as a vertical
                        // line between the two actions.
                        Image(
                            painter = painterResource(R.drawable.photo_design_result_divider),
                            contentDescription = null,
                            modifier = Modifier.size(0.5.dp, 17.5.dp),
                            colorFilter = ColorFilter.tint(photoReadAccent()),
                        )
                        photoReadResultAction(
                            iconRes = R.drawable.photo_design_copy,
                            modifier = Modifier.weight(1f),
                            label = "复制文字",
                            onClick = onCopy,
                        )
                    }
                }
            }
        }
    }
}
