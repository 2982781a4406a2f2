/*
 * Builds the profile ("mine") screen in Jetpack Compose. The screen is a pull-to-refresh,
 * vertically scrolling column holding a top action row, the account header, an optional VIP card
 * followed by a caller-supplied slot, a menu card and a legal footer. MineScreen takes its data
 * from MineUiState and its parameters and passes clicks out through the caller's callbacks.
 * Besides the scroll position, its only remembered state is the root-coordinate bounds of the
 * "voice_reading" menu row: MineMenuCard reports them after layout, and the voice reading guide
 * overlay uses them as its target. Colors are read from ImeMath.currentColors() each time a
 * composable runs.
 */
package feature.mine.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ggdfwl.imezmsrf.R

import app.config2.MineMenu
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import app.ime.util.ImeMath
import app.ui.TextStyles
import app.ui2.AppUserInfoHeader
import app.config2.ConfigDefaults
import app.ui2.ButtonEmphasis
import app.ui2.VoiceReadingGuideOverlay
import app.ui2.getAppPageBackground

/**
 * Fixed list of menu identifier strings. MineMenuCard does not read this list; it matches
 * "voice_reading", "candidate_text_size" and "update" as literals, so renaming an id here does not
 * change the special handling below.
 */
internal val menuIds: List<String> = listOf(
    "voice_reading",
    "customer",
    "voice_settings",
    "keyboard_feedback",
    "handwriting",
    "candidate_text_size",
    "gender",
    "subscription",
    "report",
    "about",
    "privacy",
    "update",
)

/**
 * Root composable of the screen. Changing uiState.isRefreshing, showVoiceReadingGuide or the menus
 * recomposes the whole column, and the guide bounds survive that because they are remembered.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MineScreen(
    showUpdateBadge: Boolean,
    showDescription: Boolean,
    title: String,
    showVoiceReadingGuide: Boolean,
    onGuideConfirm: () -> Unit,
    onGuideDismiss: () -> Unit,
    onAction: (String) -> Unit,
    uiState: MineUiState,
    onOpenSettings: () -> Unit,
    onOpenMenu: (MineMenu) -> Unit,
    icpRecordText: String,
    onOpenPrivacyPolicy: () -> Unit,
    onOpenPersonalInformationList: () -> Unit,
    onRefresh: () -> Unit,
    vipCardContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Bounds of the menu item the voice reading guide points at.
    var guideTargetBounds by remember { mutableStateOf<Rect?>(null) }
    // The caller sets this flag. PullToRefreshBox calls onRefresh when the user pulls, and the
    // indicator keeps spinning until the caller sets uiState.isRefreshing back to false.
    val isRefreshing = uiState.isRefreshing
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        modifier = modifier
            .fillMaxSize()
            .background(getAppPageBackground())
            .background(Color(ImeMath.currentColors().colors.page)),
    ) {
        // The pull gesture is detected from nested scroll events, which verticalScroll supplies.
        // Without it the pull would not trigger, and content taller than the screen could not be
        // reached.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
        ) {
            // This row holds only a single right-aligned image button.
            MineTopActions(onOpenSettings = onOpenSettings, onOpenMessage = onOpenSettings)
            // The account header (the session's name, UID and membership expiry); its login button opens the login entry.
            AppUserInfoHeader(uiState.session, ImeMath.currentColors().colors.textPrimary.toLong(), { ConfigDefaults.visibleItems.firstOrNull { it.id == "login" }?.let(onOpenMenu) }, Modifier.padding(horizontal = 16.dp))
            // The VIP card opens the member overlay through the menu handler, as the bottom bar's "member" item does.
            if (uiState.showMembershipCard) MineVipCard(uiState.memberBenefitCount, uiState.isVip, { onOpenMenu(MineMenu("member", "会员", "")) })
            // The slot is composed after the built-in card, so when showMembershipCard is true
            // both appear one above the other.
            vipCardContent()
            // The version text is read from the package manager for this app's own package on
            // every recomposition. A null versionName becomes an empty string.
            MineMenuCard(
                menus = uiState.menus,
                showUpdateBadge = showUpdateBadge,
                onMenuClick = onOpenMenu,
                onMenuPositioned = { bounds -> guideTargetBounds = bounds },
                showDescription = showDescription,
                versionText = LocalContext.current.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName.orEmpty() },
            )
            // The footer sits last in the scrolling column, so it is only visible after scrolling
            // to the bottom on short screens.
            MineLegalFooter(icpRecordText, onOpenPrivacyPolicy, onOpenPersonalInformationList)
        }
    }
    // The overlay appears only when the flag is set and the "voice_reading" row has been laid out
    // at least once. If the menu list has no such row, the bounds stay null and no guide is shown.
    // Because onGloballyPositioned fires again when the row moves, scrolling keeps the bounds
    // current.
    if (showVoiceReadingGuide) {
        guideTargetBounds?.let { bounds ->
            VoiceReadingGuideOverlay(bounds, onDismiss = onGuideDismiss, onAction = onGuideConfirm)
        }
    }
}

/**
 * Both callbacks are parameters, but the body wires only onOpenMessage; onOpenSettings is not used
 * here.
 */
@Composable
fun MineTopActions(onOpenSettings: () -> Unit, onOpenMessage: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 48×44 dp touch area minus the 10 dp and 8 dp padding leaves a 28×28 dp image. The 10
        // dp offset moves only the drawing, not the layout, so the image's right edge lines up
        // with the row's end. The clickable comes before the padding, so the whole 48×44 area
        // reacts to touches.
        Image(
            painter = painterResource(R.drawable.figma_mine_message),
            contentDescription = "消息",
            modifier = Modifier.offset(x = 10.dp).size(48.dp, 44.dp)
                .minePressClickable(
                    style = ButtonEmphasis.MEDIUM,
                    role = Role.Button,
                    onClick = { onOpenMessage() },
                )
                .padding(horizontal = 10.dp, vertical = 8.dp),
        )
    }
}

/**
 * Chooses between a one-row and a two-line layout by measuring both texts before layout and
 * comparing them with the width the card receives.
 */
@Composable
fun MineVipCard(count: Int, isVip: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Density converts the measured pixel widths to dp so they can be compared with maxWidth.
    val density = LocalDensity.current
    // The texts are measured with the same styles they are drawn with, so the measured widths
    // match what Text lays out.
    val textMeasurer = rememberTextMeasurer()
    val baseTextStyle = LocalTextStyle.current
    val titleStyle = baseTextStyle.copy(
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 28.sp,
    )
    val buttonStyle = baseTextStyle.copy(
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
    )
    // Members see a different label and a narrower button padding: 12 dp instead of 20 dp.
    val label = if (isVip) "会员中心" else "去开通"
    val horizontalPadding = if (isVip) 12.dp else 20.dp
    val titleMeasuredWidth = with(density) {
        textMeasurer.measure(AnnotatedString("会员语音点读"), titleStyle).size.width.toDp()
    }

    // This is only the text width. The button's 2 × horizontalPadding is added in the fit test,
    // because buttonContent pads its Text by that amount on each side.
    val buttonMeasuredWidth = with(density) {
        textMeasurer.measure(AnnotatedString(label), buttonStyle).size.width.toDp()
    }

    val titleContent: @Composable () -> Unit = { Text(text = "会员语音点读", style = titleStyle) }
    val buttonContent: @Composable () -> Unit = {
        Text(
            text = label,
            style = buttonStyle,
            modifier = Modifier.padding(horizontal = horizontalPadding),
        )
    }

    // One shape is used for the clip and the border so their corners match. Because the clip comes
    // first, anything drawn by later modifiers, including the press effect, stays inside the
    // rounded corners.
    val cardShape = RoundedCornerShape(16.dp)

    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 100.dp)
            .clip(cardShape)
            .background(Color(ImeMath.currentColors().colors.memberBackground))
            .border(1.dp, Color(ImeMath.currentColors().colors.memberBorder), cardShape)
            .minePressClickable(
                style = ButtonEmphasis.MEDIUM,
                role = Role.Button,
                onClick = onClick,
            ),
    ) {
        // Stack title and button when they don't fit side by side.
        val fitsInOneRow = titleMeasuredWidth + buttonMeasuredWidth + horizontalPadding * 2 <= maxWidth
        // Worked example: a non-member with a 130 dp title and a 54 dp label needs 130 + 54 + 2 ×
        // 20 = 224 dp. In a 328 dp card that fits, so the Row is used; in a 200 dp card the Column
        // is used.
        if (fitsInOneRow) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                titleContent()
                // The weighted spacer takes up the leftover width and pushes the button to the end
                // of the row.
                Spacer(Modifier.weight(1f))
                buttonContent()
            }
        } else {
            Column {
                titleContent()
                buttonContent()
            }
        }
    }
}

/**
 * Shows the record text centered above two legal links that wrap onto further lines when the width
 * is too small for both.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MineLegalFooter(icpRecordText: String, onOpenPrivacyPolicy: () -> Unit, onOpenPersonalInformationList: () -> Unit) {
    // Trimming means a blank or whitespace-only record hides the line completely instead of
    // leaving an empty gap.
    val record = icpRecordText.trim()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier =
            Modifier.fillMaxWidth()
                .padding(top = 20.dp, bottom = 24.dp),
    ) {
        if (record.isNotEmpty()) {
            // The explicit fontSize takes precedence over the one in the style, so the size stays
            // 14 sp whatever TextStyles.supporting returns.
            Text(
                text = record,
                color = Color(ImeMath.currentColors().colors.textMuted),
                fontSize = 14.sp,
                style = TextStyles.supporting(14.sp),
            )
        }
        // Centered arrangement keeps the links centered when they share a line, and also when the
        // second one wraps onto its own line.
        FlowRow(
            horizontalArrangement = Arrangement.Center,
            content = {
                MineLegalLink("隐私政策", onOpenPrivacyPolicy)
                MineLegalLink("个人信息收集清单", onOpenPersonalInformationList)
            },
        )
    }
}

@Composable
internal fun MineLegalLink(text: String, onClick: () -> Unit) {
    // The minimum height of 48 dp gives each link a full touch target. The padding comes after the
    // clickable, so the padded area also reacts to touches.
    Box(
        modifier =
            Modifier.heightIn(min = 48.dp)
                .minePressClickable(
                    style = ButtonEmphasis.LIGHT,
                    role = Role.Button,
                    onClick = onClick,
                )
                .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = Color(ImeMath.currentColors().colors.textSecondary),
            fontSize = 14.sp,
            style = TextStyles.supporting(14.sp),
        )
    }
}

/**
 * Draws one tappable row per menu, in list order; an empty list gives an empty column. Rows with
 * ids "voice_reading", "candidate_text_size" and "update" get extra behavior or text.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MineMenuCard(menus: List<MineMenu>, showUpdateBadge: Boolean, onMenuClick: (MineMenu) -> Unit, modifier: Modifier = Modifier, onMenuPositioned: (Rect) -> Unit, showDescription: Boolean, versionText: String,) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Every row's click passes that row's own MineMenu to onMenuClick.
        menus.forEach { menu ->
            Row(
                modifier =
                        Modifier.fillMaxWidth()
                            .onGloballyPositioned { coordinates ->
                                if (menu.id == "voice_reading") {
                                    // The position modifier comes before the background and
                                    // padding, so the reported rect covers the whole row. If
                                    // several menus share this id, the one positioned last
                                    // overwrites the bounds.
                                    onMenuPositioned(coordinates.boundsInRoot())
                                }
                            }
                        .background(Color(ImeMath.currentColors().colors.surface), RoundedCornerShape(10.dp))
                        .heightIn(min = 49.dp)
                        .minePressClickable(
                            style = ButtonEmphasis.MEDIUM,
                            role = Role.Button,
                            onClick = { onMenuClick(menu) },
                        )
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // FlowRow lets the title and its extra texts wrap onto further lines. weight(1f)
                // keeps room for the badge and the arrow; "update" shows versionText.
                FlowRow(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    content = {
                        Text(
                            text = menu.title,
                            style =
                                TextStyle(
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.SemiBold,
                                ),
                        )
                        if (menu.id == "candidate_text_size") {
                            // showDescription only switches which of the two description strings
                            // is shown; the row's title and size stay the same.
                            Text(
                                text = if (showDescription) "大号选项，文字更清晰" else "小号选项，词语多显示几个",
                                color = Color(ImeMath.currentColors().colors.textSecondary),
                                style =
                                    TextStyle(
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Normal,
                                    ),
                            )
                        }
                        if (menu.id == "update") {
                            Text(
                                text = versionText,
                                color = Color(ImeMath.currentColors().colors.textMuted),
                                style =
                                    TextStyle(
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Normal,
                                    ),
                            )
                        }
                    },
                )
                // The dot appears only on the update row and only while the caller reports a new
                // version. Its weight-free 8 dp size sits between the text and the arrow.
                if (menu.id == "update" && showUpdateBadge) {
                    Box(
                        modifier =
                            Modifier.size(8.dp)
                                .background(
                                    color = Color(ImeMath.currentColors().colors.notification),
                                    shape = CircleShape,
                                )
                                .semantics {
                                    // The dot has no text, so this description is what
                                    // accessibility services announce for it.
                                    contentDescription = "更新入口有新版本"
                                },
                    )
                }
                // The arrow drawable is rotated by 180° when drawn. Its null contentDescription
                // makes it decorative, so screen readers skip it.
                Image(
                    painter = painterResource(R.drawable.figma_mine_arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(20.dp)
                        .rotate(180f),
                )
            }
        }
    }
}
