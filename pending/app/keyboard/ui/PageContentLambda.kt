/*
 * Renders one of three screen bodies from a single object that Compose can call as a composable
 * lambda: a keyboard settings panel, a pull-to-refresh notification list, or an about page with an
 * ads switch and agreement links. Each secondary constructor sets kind to 0, 1 or 2 and stores its
 * arguments in the shared fields primary, secondary, tertiary, extra, flag and callback. invoke
 * dispatches on kind, and the matching private composable casts those fields back to the types
 * that constructor stored, so what a field means depends entirely on kind. invoke must receive a
 * Composer, an Int change mask and a receiver of the scope type that kind's branch expects.
 */
package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.action.ActionInvoker
import app.config2.AboutConfig
import app.config2.KeyboardSettingsMenuItem
import app.home.state.StateSetterAction
import app.remote.ClientSession
import app.settings.backup.InputPreferences
import app.ui.scaledLineHeight
import app.ui.theme.appTheme
import app.ui2.ButtonEmphasis
import app.ui2.FidelitySwitch
import app.ui2.LabeledValueRow
import app.ui2.ToolbarActionRow
import com.ggdfwl.imezmsrf.R
import feature.mine.ui.AboutHeader
import feature.mine.ui.MessageNotificationList
import feature.mine.ui.SemanticsLoadingDescription
import feature.mine.ui.settingsItemClickable

/**
 * Arguments live in untyped fields so the three layouts can share one class. The unchecked casts
 * in the composables hold only while each read matches what the constructor for that kind stored.
 * Nothing else checks this pairing, so a mismatched read throws ClassCastException during
 * composition.
 */
@Suppress("UNCHECKED_CAST")
class PageContentLambda private constructor(
    val kind: Int,
    val flag: Boolean,
    val primary: Any?,
    val callback: Function<*>,
    val secondary: Any?,
    val tertiary: Any?,
    val extra: Any?,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * About page, kind 2: flag holds the personalized-ads state, primary the title, secondary the
     * version, tertiary the AboutConfig, extra the agreement click handler and callback the switch
     * handler.
     */
    constructor(
        title: String,
        version: String,
        aboutConfig: AboutConfig,
        personalizedAds: Boolean,
        onPersonalizedAdsChange: Function1<*, *>,
        onAgreementClick: Function2<*, *, *>,
    ) : this(2, personalizedAds, title, onPersonalizedAdsChange, version, aboutConfig, onAgreementClick)

    /**
     * Settings panel, kind 0: flag holds enabled, primary the menu items, secondary the
     * ClientSession, tertiary the IME picker state, extra the InputPreferences and callback the
     * action handler.
     */
    constructor(
        settingsItems: ArrayList<*>,
        onAction: Function1<*, *>,
        clientSession: ClientSession,
        enabled: Boolean,
        imePickerState: MutableState<*>,
        inputPreferences: InputPreferences,
    ) : this(0, enabled, settingsItems, onAction, clientSession, imePickerState, inputPreferences)

    /**
     * Notification list, kind 1: flag holds loading, primary the notifications, secondary the list
     * state, tertiary the status text, extra the extra items and callback the refresh handler.
     */
    constructor(
        loading: Boolean,
        notifications: List<*>,
        onRefresh: Function0<*>,
        listState: LazyListState,
        statusText: String,
        extraItems: List<*>,
    ) : this(1, loading, notifications, onRefresh, listState, statusText, extraItems)

    /**
     * Kind 0 needs a BoxWithConstraintsScope receiver because the panel sizes its grid from
     * maxWidth, while kinds 1 and 2 need a ColumnScope. Any kind other than 0 or 1 falls through
     * to the about page.
     */
    override fun invoke(receiver: Any?, composer: Any?, changed: Any?): Any? {
        val content: @Composable (Any?) -> Unit = { scope ->
            when (kind) {
                0 -> SettingsPanel(scope as BoxWithConstraintsScope)
                1 -> MessageNotificationContent(scope as ColumnScope)
                else -> AboutContent(scope as ColumnScope)
            }
        }
        // A composable lambda compiles to (receiver, Composer, changed); it is called in that form here.
        val body = content as Function3<Any?, Composer, Int, Unit>
        // composer must be a Composer and changed an Int, or these casts throw before anything is
        // composed.
        body(receiver, composer as Composer, changed as Int)
        return Unit
    }

    /**
     * Lays out a header with a back button and a toolbar, then a scrolling column. That column
     * holds a default-input-method card and a grid of menu items whose column count follows the
     * available width and the font scale.
     */
    @Composable
    private fun SettingsPanel(scope: BoxWithConstraintsScope) {
        val onAction = callback as Function1<*, *>
        // The 64dp removed here matches the 32dp start and end padding of the scrolling column
        // below, so the grid is sized to the width it actually gets.
        val availableWidth = scope.maxWidth - 64.dp
        // Converting 18sp to dp folds in the user's font scale, so larger text gives wider cells
        // and fewer columns.
        val labelSize = with(LocalDensity.current) { 18.sp.toDp() }
        // A cell is four label widths plus 8dp wide and cells are 24dp apart, so n cells fit when
        // n*cell + (n-1)*24 <= width, that is n <= (width + 24)/(cell + 24). At maxWidth 360dp and
        // font scale 1: width 296, cell 80, 320/104 = 3.07, giving 3. At font scale 1.3 the cell
        // is 101.6 and 320/125.6 = 2.55, giving 2. The result is then clamped to 1..3.
        val columns = ((24.dp + availableWidth) / (24.dp + (8.dp + labelSize * 4))).toInt().coerceIn(1, 3)
        // An empty item list from the caller falls back to menuItems, so the grid is not left
        // blank.
        val source: List<KeyboardSettingsMenuItem> =
            (primary as ArrayList<KeyboardSettingsMenuItem>).ifEmpty { menuItems }
        // Items whose action is customer_service or clipboard are dropped. Each remaining item is
        // paired with its title and split into rows of columns items, and the last row may be
        // shorter.
        val rows = source
            .filter { it.action !in setOf("customer_service", "clipboard") }
            .map { it.title to it }
            .chunked(columns.coerceAtLeast(1))

        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A fixed 30x60dp tap target holding the back icon; tapping it runs onAction
                // through TaskRunner.
                Box(
                    modifier = Modifier
                        .width(30.dp)
                        .height(60.dp)
                        .feedbackClickable(onClick = remember(onAction) { TaskRunner(onAction, 3) }),
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        painter = painterResource(R.drawable.redesign_keyboard_back),
                        contentDescription = "返回键盘",
                        modifier = Modifier.size(30.dp),
                    )
                }
                // Weight 1 gives the toolbar all the header width left after the back button and
                // the 6dp gap.
                Box(modifier = Modifier.weight(1f)) {
                    val onOpen = remember(onAction) { TaskRunner(onAction, 4) }
                    val enabled = flag
                    // Keyed on enabled as well as onAction, so the toggle callback is rebuilt
                    // whenever the enabled state changes rather than keeping an old value.
                    val onToggle = remember(onAction, enabled) { BooleanCallback(2, enabled, onAction) }
                    ToolbarActionRow(
                        secondary as ClientSession,
                        onOpen,
                        onToggle,
                        null,
                        true,
                        PaddingValues(0.dp),
                        6.dp,
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // Weight 1 lets this column take all the height below the header, and verticalScroll
            // lets the grid overflow it. Padding comes after the scroll modifier, so it sits
            // inside the scrolled content.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(start = 32.dp, end = 32.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A card at least 48dp tall that shows the default input method; tapping it goes
                // through StateSetterAction on the IME picker state held in tertiary.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .background(Color(appTheme().colors.cardBackground), RoundedCornerShape(12.dp))
                        .feedbackClickable(
                            role = Role.Button,
                            onClick = remember { StateSetterAction(tertiary as MutableState<*>, 12) },
                        )
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    LabeledValueRow("默认输入法", ImeStateUtils.defaultImeLabel(extra as InputPreferences))
                }
                // One Row per chunk; each cell has weight 1, so the cells in a full row share the
                // width equally.
                for (row in rows) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                    ) {
                        for ((title, item) in row) {
                            // Each cell is at least 112dp tall: a 72dp icon box, an 8dp gap and up
                            // to two lines of title. Tapping runs ActionInvoker with this item and
                            // onAction, remembered per item.
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .heightIn(min = 112.dp)
                                    .feedbackClickable(
                                        role = Role.Button,
                                        emphasis = ButtonEmphasis.MEDIUM,
                                        onClick = remember(item, onAction) { ActionInvoker(29, item, onAction) },
                                    )
                                    .padding(vertical = 8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(72.dp)
                                        .background(Color(appTheme().colors.cardBackground), RoundedCornerShape(12.dp)),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // Maps the item's action to its icon; any action not listed
                                    // here uses the all-settings icon.
                                    val icon = when (item.action) {
                                        "clipboard" -> R.drawable.figma_keyboard_settings_clipboard
                                        "gender_settings" -> R.drawable.redesign_keyboard_gender
                                        "keyboard_feedback" -> R.drawable.redesign_keyboard_feedback
                                        "photo_read" -> R.drawable.figma_keyboard_settings_photo_read
                                        "upgrade" -> R.drawable.figma_keyboard_settings_upgrade
                                        "customer_service" -> R.drawable.figma_keyboard_settings_customer_service
                                        "voice_settings" -> R.drawable.redesign_keyboard_voice_settings
                                        "skin" -> R.drawable.redesign_keyboard_skin
                                        "tutorial" -> R.drawable.redesign_keyboard_tutorial
                                        "all_settings" -> R.drawable.redesign_keyboard_all_settings
                                        "point_read" -> R.drawable.redesign_keyboard_point_read
                                        else -> R.drawable.redesign_keyboard_all_settings
                                    }
                                    // The gender icon is drawn at 30x26dp and every other icon at
                                    // 40dp square, all scaled to fit.
                                    Image(
                                        painter = painterResource(icon),
                                        contentDescription = null,
                                        modifier = if (item.action == "gender_settings") {
                                            Modifier.size(30.dp, 26.dp)
                                        } else {
                                            Modifier.size(40.dp)
                                        },
                                        contentScale = ContentScale.Fit,
                                    )
                                }
                                Spacer(modifier = Modifier.height(8.dp))
                                // The title is capped at two lines. Its line height is 18sp times
                                // 1.3888888, about 25sp, the same line height the about page sets
                                // directly.
                                Text(
                                    text = title,
                                    color = appTheme().textPrimary,
                                    fontSize = 18.sp,
                                    textAlign = TextAlign.Center,
                                    lineHeight = scaledLineHeight(18.sp, 1.3888888f),
                                    maxLines = 2,
                                )
                            }
                        }
                        // Fill the rest of a short last row so cells keep their width.
                        repeat(columns - row.size) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the notification list in a pull-to-refresh box that fills the width and the remaining
     * height of the parent column.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun MessageNotificationContent(scope: ColumnScope) {
        val notifications = primary as List<*>
        val loading = flag
        // The pull indicator spins only while a list that already has entries is reloading. For
        // example, loading true with an empty list gives false here, and the loading state reaches
        // only MessageNotificationList.
        val isRefreshing = loading && notifications.isNotEmpty()
        // weight is only available inside ColumnScope, so the modifier is built with the passed
        // scope.
        val modifier = with(scope) { Modifier.fillMaxWidth().weight(1f) }
        // Rebuilt only when loading or the list changes, so the semantics description follows the
        // current load state.
        val loadingSemantics = remember(loading, notifications) {
            SemanticsLoadingDescription(0, notifications, loading)
        }
        val statusText = tertiary as String
        val extraItems = extra as List<*>
        val listState = secondary as LazyListState
        // Pulling down calls the stored callback, cast to a function with no arguments.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = callback as () -> Unit,
            modifier = modifier.semantics(properties = loadingSemantics),
        ) {
            MessageNotificationList(listState, loading, statusText, notifications, extraItems)
        }
    }

    /**
     * Shows the title and version header, the personalized-ads switch with its explanation, and
     * one clickable row for each agreement in the AboutConfig.
     */
    @Composable
    private fun AboutContent(scope: ColumnScope) {
        val version = secondary as String
        // A blank or whitespace-only version string is replaced by a fixed placeholder label.
        AboutHeader(primary as String, if (version.isBlank()) "未知" else version)
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "个性化广告",
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 25.sp,
            )
            // Remembered without keys, so the same semantics setter is reused across
            // recompositions.
            val switchSemantics = remember { SemanticsSetter(12) }
            // The switch shows flag and reports changes through callback. flag is immutable here,
            // so the new position appears only once the caller supplies the updated value again.
            FidelitySwitch(
                flag,
                callback as (Boolean) -> Unit,
                Modifier.semantics(properties = switchSemantics),
            )
        }
        Text(
            text = "关闭后，广告服务商将不再基于您的设备、应用及广告互动信息进行个性化推荐。您仍可能看到非个性化广告。",
            color = appTheme().textSecondary,
            fontSize = 15.sp,
            lineHeight = 24.sp,
        )
        // Rows follow the order of agreements in the AboutConfig; if that list is empty, no rows
        // appear below the explanation.
        for (agreement in (tertiary as AboutConfig).agreements) {
            val onAgreementClick = extra as Function2<*, *, *>
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .settingsItemClickable(
                        ButtonEmphasis.MEDIUM,
                        role = Role.Button,
                        onClick = remember(agreement, onAgreementClick) {
                            // Keyed on the agreement and the handler, so each row keeps its own
                            // ClickCallback bound to its own agreement.
                            ClickCallback(7, agreement, onAgreementClick)
                        },
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // removeSurrounding strips the 《 and 》 brackets only when both are present; a
                // title with only one of them is shown unchanged.
                Text(
                    text = agreement.title.removeSurrounding("《", "》"),
                    modifier = Modifier.weight(1f),
                    color = appTheme().textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 25.sp,
                )
                // The arrow drawable is rotated 180 degrees before it is drawn.
                Image(
                    painter = painterResource(R.drawable.figma_mine_arrow),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp).rotate(180f),
                )
            }
        }
    }
}
