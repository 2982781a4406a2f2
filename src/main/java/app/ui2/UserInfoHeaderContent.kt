/*
 * Renders a user header made of a 60 dp avatar, the name with an optional VIP badge, an optional
 * subtitle, an optional expiry line, and a login action for sessions whose loginType is not USER.
 * It runs as a BoxWithConstraintsScope extension so it can compare an estimated width against
 * maxWidth. When the estimate exceeds maxWidth, the login action leaves the end of the row and
 * appears on its own end-aligned line below. All text shares textColor, with the subtitle and
 * expiry line faded.
 */
package app.ui2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.AppTextSize as TutorialHelpers
import app.ui.TextStyles
import com.ggdfwl.imezmsrf.R

/**
 * leadingSpace and trailingSpace feed only the width estimate below; no padding or spacer in the
 * layout uses them.
 */
internal class UserInfoHeaderContent(
    private val leadingSpace: Dp,
    private val trailingSpace: Dp,
    private val userInfo: app.remote.ClientSession,
    private val onLoginClick: () -> Unit,
    private val subtitle: String?,
    private val expireDate: String?,
    private val name: String,
    private val textColor: Color,
) {
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        val avatarSize = 60.dp
        val loginGap = 14.dp
        val infoGap = 8.dp
        val contentHorizontalPadding = 24.dp
        // Example with leadingSpace and trailingSpace of 16 dp: the inset is 14 + 60 + 16 = 90 dp.
        val contentStartInset = loginGap + avatarSize + leadingSpace
        // Continuing the example, this is 8 + 90 + 16 = 114 dp.
        val availableTextSpace = infoGap + contentStartInset + trailingSpace
        // Continuing the example, this is 24 + 114 = 138 dp, so a maxWidth of 120 dp moves the
        // button below. The sum never includes the name's or the button's measured width.
        val requiredWidth = contentHorizontalPadding + availableTextSpace
        // When the row does not fit, the login button moves below it
        val loginButtonWouldOverlap = requiredWidth > maxWidth

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DefaultUserAvatar(modifier = Modifier.size(avatarSize))

                Spacer(modifier = Modifier.width(loginGap))

                // Weight 1f gives the text column whatever width remains after the avatar, the gap
                // and any inline login action, so long text shrinks instead of pushing the action
                // out.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With fill = false, a long name shrinks and ellipsizes to leave room for
                        // the badge, but a short name does not stretch.
                        Text(
                            modifier = Modifier.weight(1f, fill = false),
                            text = name,
                            fontWeight = FontWeight.Medium,
                            fontSize = TutorialHelpers.Title,
                            lineHeight = TextStyles.lineHeightFor(TutorialHelpers.Title),
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis,
                            color = textColor
                        )

                        // The badge depends on the same non-null expireDate as the expiry line, so
                        // the two always appear together.
                        if (expireDate != null) {
                            Image(
                                painter = painterResource(id = R.drawable.ui_vip_badge),
                                contentDescription = "VIP会员",
                                modifier = Modifier.size(width = 40.dp, height = 25.263157894736842.dp),
                                contentScale = ContentScale.Fit
                            )
                        }
                    }

                    if (subtitle != null) {
                        Text(
                            text = subtitle,
                            fontSize = TutorialHelpers.Label,
                            lineHeight = TextStyles.lineHeightFor(TutorialHelpers.Label),
                            color = textColor.copy(alpha = 0.6f)
                        )
                    }

                    if (expireDate != null) {
                        Text(
                            text = "${expireDate}过期",
                            fontSize = TutorialHelpers.Supporting,
                            lineHeight = TextStyles.lineHeightFor(TutorialHelpers.Supporting),
                            color = textColor.copy(alpha = 0.8f)
                        )
                    }
                }

                // For a non-USER session exactly one of this inline placement and the one below is
                // rendered, selected by loginButtonWouldOverlap.
                if (userInfo.loginType != app.remote.AccountType.USER && !loginButtonWouldOverlap) {
                    Spacer(modifier = Modifier.width(infoGap))
                    UserInfoAction(
                        text = "立即登录",
                        onClick = onLoginClick
                    )
                }
            }

            // This is the fallback placement on its own line, aligned to the end of the outer
            // column and spaced 8 dp below the row.
            if (userInfo.loginType != app.remote.AccountType.USER && loginButtonWouldOverlap) {
                UserInfoAction(
                    text = "立即登录",
                    onClick = onLoginClick,
                    modifier = Modifier.align(Alignment.End)
                )
            }
        }
    }
}
