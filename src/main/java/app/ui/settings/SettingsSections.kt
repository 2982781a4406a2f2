package app.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ime.util.ImeMath
import app.ui2.FidelitySlider
import app.ui2.sectionCard

// The settings pages' building blocks: a titled section, its card, the dividers between rows,
// a choice row and the page sliders.

/** A section of a settings page: its title (with the tag as a smaller caption) over its content. */
@Composable
fun section(title: String, tag: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, fontSize = 16.sp, color = Color(ImeMath.currentColors().colors.textPrimary))
            Text(tag, fontSize = 11.sp, color = Color(ImeMath.currentColors().colors.onSurfaceVariant))
        }
        content()
    }
}

/** The card that groups a page's rows. */
@Composable
fun GroupedCard(content: @Composable ColumnScope.() -> Unit) = sectionCard(content = content)

/** A card of switch rows, padded inside. */
@Composable
fun toggleGroupCard(content: @Composable ColumnScope.() -> Unit) = GroupedCard {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), content = content)
}

/** A card of choice rows. */
@Composable
fun SettingsOptionGroup(content: @Composable ColumnScope.() -> Unit) = toggleGroupCard(content)

@Composable
fun GroupDivider() = HorizontalDivider(color = Color(ImeMath.currentColors().colors.onSurfaceVariant).copy(alpha = 0.15f))

/** One choice of several: the whole row selects it. */
@Composable
fun SelectionRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), fontSize = 18.sp)
        RadioButton(selected = selected, onClick = null)
    }
}

/** A page slider; a drag that ends is seen through [interactionSource]. */
@Composable
fun SettingHorizontalSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) = FidelitySlider(value = value, onValueChange = onValueChange, range = valueRange, onValueChangeFinished = null, interactionSource = interactionSource)

/** A titled slider row showing its value; [onValueChangeFinished] reports the end of a drag. */
@Composable
fun SliderRow(
    title: String,
    value: String,
    sliderValue: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
) {
    if (title.isNotEmpty() || value.isNotEmpty()) Text("$title $value".trim())
    FidelitySlider(value = sliderValue, onValueChange = onValueChange, range = valueRange, onValueChangeFinished = onValueChangeFinished, interactionSource = null)
}
