/*
 * Shows a gender picker that can run either as a standalone settings page or as an onboarding
 * step, and reports the user's choice to the caller through onSave. The current choice lives in
 * saveable state inside GenderPreferenceScreen. That state is passed down to two GenderChoice
 * tiles, which write back to it through their click lambdas. Nothing is persisted until the save
 * button calls onSave with the selection. During onboarding, the skip action calls onSave with
 * Gender.UNKNOWN, and the title bar with its back action is hidden.
 */
package feature.mine.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ggdfwl.imezmsrf.R
import app.ime.util.ImeMath
import app.settings.backup.Gender
import androidx.compose.material3.MaterialTheme
import app.ui2.appPageTitleBar

@Composable
fun GenderPreferenceScreen(
    initialPreference: Gender,
    onboarding: Boolean,
    onSave: (Gender) -> Unit,
    pageCloseAction: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The state survives configuration changes, but because initialPreference and onboarding are
    // keys, it resets to initialPreference whenever either one changes. If initialPreference is
    // UNKNOWN, neither tile starts selected.
    var selectedGender by rememberSaveable(initialPreference, onboarding) { mutableStateOf(initialPreference) }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopCenter
    ) {
        // widthIn caps the content at 600dp on wide screens, and the outer Box keeps the narrower
        // column centred at the top.
        Column(
            modifier = Modifier
                .widthIn(max = 600.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // pageCloseAction is reachable only through this title bar, so during onboarding the
            // screen offers no back action of its own.
            if (!onboarding) {
                appPageTitleBar(title = "性别设置", onBack = pageCloseAction)
            }
            // weight(1f) gives this region all height left over after the title bar and button
            // column, which keeps the button pinned at the bottom. verticalScroll lets the picker
            // scroll on short screens. The top padding is larger in onboarding (108dp versus
            // 64dp), where no title bar sits above it.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        top = if (onboarding) 108.dp else 64.dp,
                        bottom = 32.dp
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "请选择性别",
                    fontSize = 30.sp,
                    lineHeight = 38.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.height(82.dp))
                // selectableGroup marks the row as one group for accessibility services, pairing
                // with the RadioButton role that each GenderChoice declares.
                Row(
                    modifier = Modifier.selectableGroup(),
                    horizontalArrangement = Arrangement.spacedBy(48.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A tap only updates the local selection. onSave is not called here, so
                    // leaving the page without pressing save keeps the caller's previous value.
                    GenderChoice(
                        gender = Gender.MALE,
                        selected = selectedGender == Gender.MALE,
                        onClick = { selectedGender = Gender.MALE }
                    )
                    GenderChoice(
                        gender = Gender.FEMALE,
                        selected = selectedGender == Gender.FEMALE,
                        onClick = { selectedGender = Gender.FEMALE }
                    )
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 35.dp)
                    .padding(bottom = if (onboarding) 12.dp else 60.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The button stays disabled while the selection is UNKNOWN. For example, a first
                // launch with initialPreference = UNKNOWN needs a tile tap before saving is
                // possible.
                FidelityPrimaryButton(
                    enabled = selectedGender != Gender.UNKNOWN,
                    minHeight = 58.dp,
                    cornerRadius = 12.dp,
                    background = MaterialTheme.colorScheme.primary,
                    onClick = { onSave(selectedGender) }
                ) {
                    Text(text = "保存设置")
                }
                // Skip calls onSave with UNKNOWN whatever the current selection is, so a tile
                // tapped before skipping is discarded.
                if (onboarding) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .minePressClickable(onClick = { onSave(Gender.UNKNOWN) }),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "跳过",
                            color = Color(ImeMath.currentColors().colors.textSecondary),
                            fontSize = 20.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one radio-style tile, an image box with a label underneath, and hands taps to onClick; the
 * caller owns the selected state. Any gender other than MALE, including UNKNOWN, is drawn with the
 * female image and label.
 */
@Composable
fun GenderChoice(
    gender: Gender,
    selected: Boolean,
    onClick: () -> Unit
) {
    val male = gender == Gender.MALE
    Column(
        modifier = Modifier
            .width(100.dp)
            .semantics { this.selected = selected }
            .minePressClickable(role = Role.RadioButton, onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val shape = RoundedCornerShape(20.dp)
        val containerColor = if (selected) {
            Color(ImeMath.currentColors().colors.genderSelectedBackground)
        } else {
            Color(ImeMath.currentColors().colors.genderUnselectedBackground)
        }
        // An unselected tile gets a 0dp border with a transparent colour, so it shows no outline
        // while keeping the same modifier chain.
        val border = if (selected) {
            ImeMath.currentColors().styles.selectionBorderDp.dp
        } else {
            0.dp
        }
        Box(
            modifier = Modifier
                .size(100.dp)
                .background(containerColor, shape)
                .border(
                    border,
                    if (selected) Color(ImeMath.currentColors().colors.selectionBorder) else Color.Transparent,
                    shape
                ),
            contentAlignment = Alignment.Center
        ) {
            // contentDescription is null because the text label below already names the option.
            // The two drawables use different fixed sizes, 66×70dp for male and 51×74dp for
            // female, inside the same 100dp box.
            Image(
                painter = painterResource(if (male) R.drawable.gender_male else R.drawable.gender_female),
                contentDescription = null,
                modifier = Modifier.size(
                    width = if (male) 66.dp else 51.dp,
                    height = if (male) 70.dp else 74.dp
                )
            )
        }
        Text(
            text = if (male) "男" else "女",
            fontSize = 20.sp,
            lineHeight = 24.sp
        )
    }
}
