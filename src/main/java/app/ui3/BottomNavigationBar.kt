/*
 * Draws the app's bottom navigation as a full-width surface-coloured strip holding a centred row
 * capped at 600.dp. Each item from getNavItems is marked selected when its route appears in the
 * current destination's hierarchy. That flag picks the icon, sets the tab semantics and decides
 * whether a switch target is built. Taps go through a light haptic wrapper into
 * dispatchTopLevelSwitchAction, which gets the target along with the controller, the member
 * callback and the current destination.
 */
package app.ui3

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui2.ButtonEmphasis
import com.ggdfwl.imezmsrf.R

/**
 * 底部导航：内部容器居中（最大 600.dp），背景全宽。
 */
@Composable
internal fun AppBottomNavigationBar(
    visible: Boolean,
    destination: NavDestination?,
    navController: NavHostController,
    onOpenMember: () -> Unit,
    navigateTopLevel: ((String) -> Unit)?
) {
    // When not visible nothing is emitted, so the bar takes no space at all.
    if (visible) {
        // 外层全宽负责背景铺满
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(ImeMath.currentColors().colors.surface)),
            contentAlignment = Alignment.Center
        ) {
            // 内层居中，最大 600.dp
            Row(
                Modifier
                    .widthIn(max = 600.dp)
                    .fillMaxWidth()
                    .navigationBarsPadding(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A null destination, or one whose hierarchy has no matching route, leaves the
                // item unselected; matching against the hierarchy keeps a tab selected on nested
                // destinations beneath it.
                getNavItems().forEach { item ->
                    val selected = destination?.hierarchy?.any { it.route == item.route } == true
                    // 已选中的项不需要切换目标
                    val familyDecision = if (selected) null else TopLevelSwitchTarget(item.route)
                    // The interaction source is remembered per loop position and shared with
                    // selectable, so the press state read below reflects only this item's touches.
                    val interactionSource = remember { MutableInteractionSource() }
                    val isPressed by interactionSource.collectIsPressedAsState()
                    // Pressed items shrink to 97% and animate back to full size on release; with
                    // indication set to null, this scale is the only press feedback.
                    val pressScale by animateFloatAsState(
                        targetValue = if (isPressed) 0.97f else 1f,
                        label = "bottomNavPress"
                    )
                    // Only home, mine and tutorial have selected variants; any other route,
                    // selected or not, falls back to the member icon.
                    val iconResId = when (item.route) {
                        "home" -> if (selected) R.drawable.nav_design_home_selected else R.drawable.nav_design_home
                        "mine" -> if (selected) R.drawable.nav_design_mine_selected else R.drawable.nav_design_mine
                        "tutorial" -> if (selected) R.drawable.nav_design_tutorial_selected else R.drawable.nav_design_tutorial
                        else -> R.drawable.nav_design_member
                    }
                    // The click lambda is rebuilt whenever a key changes, so it never dispatches
                    // with a stale destination, controller or callback; a selected item passes a
                    // null target.
                    val itemClick = remember(familyDecision, item, onOpenMember, navController, navigateTopLevel, destination) {
                        {
                            dispatchTopLevelSwitchAction(
                                target = familyDecision,
                                membershipRoute = item.route,
                                openMemberCenter = onOpenMember,
                                navController = navController,
                                navigateTopLevel = navigateTopLevel,
                                currentDestination = destination
                            )
                        }
                    }
                    // Equal weights split the row evenly, e.g. with four items at the 600.dp cap
                    // each column gets 150.dp; the 68.dp minimum height keeps short content
                    // tappable.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 68.dp)
                            .scale(pressScale)
                            .selectable(
                                selected = selected,
                                interactionSource = interactionSource,
                                indication = null,
                                role = Role.Tab,
                                onClick = rememberInteractionHapticClick(
                                    ButtonEmphasis.LIGHT,
                                    onClick = itemClick
                                )
                            )
                            .padding(horizontal = 4.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The icon has no content description because the label text below names
                        // the item.
                        Image(
                            painter = painterResource(iconResId),
                            contentDescription = null,
                            modifier = Modifier.size(32.dp)
                        )
                        // The label colour does not depend on selection; only the icon changes
                        // between selected and unselected.
                        Text(
                            text = item.label,
                            color = Color(ImeMath.currentColors().colors.navigationText),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = 14.483.sp
                        )
                    }
                }
            }
        }
    }
}
