/*
 * Renders the settings page. SettingsScreen keeps only the incoming SettingsItem entries whose id
 * has a navigation callback, pairs each with that callback, and passes the result to the page
 * scaffold's content. The content stacks two cards: first the filtered menus in their input order,
 * then a fixed card for personal info and subscription. Each card draws one clickable row per
 * entry, showing a title, an optional description and a trailing arrow. Colors come from
 * ImeMath.currentColors() during composition, and each tap goes through
 * rememberInteractionHapticClick before reaching the caller's callback.
 */
package app.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.config2.SettingsItem
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui.AppTextSize
import app.ui.TextStyles
import app.ui2.ButtonEmphasis
import app.ui2.appPageScaffold

/**
 * Draws the entries in their given order as rows inside one flat rounded card; an empty list still
 * produces the card, just with no rows.
 */
@Composable
fun SettingsMenuCard(
    items: List<SettingsMenuEntry>,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(ImeMath.currentColors().colors.surface),
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        items.forEach { entry ->
            SettingsMenuRow(item = entry.item, onClick = entry.onClick)
        }
    }
}

@Composable
fun SettingsMenuRow(
    item: SettingsItem,
    onClick: () -> Unit,
) {
    // Wraps onClick at MEDIUM emphasis, and the row's clickable receives this wrapper rather than
    // the raw callback.
    val targetClick = rememberInteractionHapticClick(
        level = ButtonEmphasis.MEDIUM,
        onClick = onClick,
    )
    // clickable comes before padding, so the whole row including its padding is the touch target;
    // heightIn keeps a title-only row at least 57dp tall.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 57.dp)
            .clickable(onClick = targetClick)
            .padding(start = 12.dp, top = 8.dp, end = 6.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width left after the arrow icon, so long text
        // wraps instead of pushing the arrow out.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.title,
                color = Color(ImeMath.currentColors().colors.textPrimary),
                fontSize = AppTextSize.Body,
                lineHeight = TextStyles.lineHeightFor(AppTextSize.Body),
            )
            // The second line appears only for a non-blank description, so an empty or
            // whitespace-only description leaves a single-line row.
            item.description.takeIf { it.isNotBlank() }?.let { description ->
                Text(
                    text = description,
                    color = Color(ImeMath.currentColors().colors.textSecondary),
                    fontSize = AppTextSize.Supporting,
                    lineHeight = TextStyles.lineHeightFor(AppTextSize.Supporting),
                )
            }
        }
        // The arrow is decorative and has a null content description, so the row's text carries
        // its meaning.
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
            contentDescription = null,
            tint = Color(ImeMath.currentColors().colors.textSecondary),
        )
    }
}

@Composable
fun SettingsScreen(
    pageCloseAction: () -> Unit,
    settingsMenus: List<SettingsItem>,
    onOpenKeyboardFeedback: () -> Unit,
    onOpenClipboardSettings: () -> Unit,
    onOpenSidebarSettings: () -> Unit,
    onOpenInputSettings: () -> Unit,
    onOpenHandwritingSettings: () -> Unit,
    onOpenVoiceSettings: () -> Unit,
    onOpenSubscription: () -> Unit,
    onOpenPersonalInfo: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Menu ids mapped to the action opening their page; unknown ids are left out.
    val menuActions = mapOf(
        Pair("input", onOpenInputSettings),
        Pair("handwriting", onOpenHandwritingSettings),
        Pair("voice", onOpenVoiceSettings),
        Pair("feedback", onOpenKeyboardFeedback),
        Pair("clipboard", onOpenClipboardSettings),
        Pair("sidebar", onOpenSidebarSettings),
    )
    // Keeps the order of settingsMenus; for example, ids [voice, x, input] give two entries, voice
    // then input, because x has no action.
    val menuEntries = settingsMenus.mapNotNull { item ->
        menuActions[item.id]?.let { onClick ->
            SettingsMenuEntry(
                item = item,
                onClick = onClick,
            )
        }
    }
    appPageScaffold(
        title = "设置",
        modifier = modifier,
        onBack = pageCloseAction,
    ) {
        // An empty Modifier is passed here because the caller's modifier is already applied to the
        // scaffold.
        settingsScreenContent(
            modifier = Modifier,
            settingsMenus = menuEntries,
            onOpenPersonalInfo = onOpenPersonalInfo,
            onOpenSubscription = onOpenSubscription,
        )
    }
}

/** The settings centre's body: the menu card, then personal info and subscription. */
@Composable
fun settingsScreenContent(
    modifier: Modifier,
    settingsMenus: List<SettingsMenuEntry>,
    onOpenPersonalInfo: () -> Unit,
    onOpenSubscription: () -> Unit,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SettingsMenuCard(items = settingsMenus)
        // This second card is always shown, whatever settingsMenus holds, and its items have blank
        // descriptions, so both rows show a title only.
        SettingsMenuCard(
            items = listOf(
                SettingsMenuEntry(SettingsItem("personal_info", "个人信息", ""), onOpenPersonalInfo),
                SettingsMenuEntry(SettingsItem("subscription", "会员订阅", ""), onOpenSubscription),
            ),
        )
    }
}
