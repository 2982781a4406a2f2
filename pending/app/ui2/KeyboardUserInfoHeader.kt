// The rest of the first commit's UserInfoComponents.kt: the keyboard's account row, which waits for
// KeyboardUserInfoContent and the session's renewal fields (autoRenew, renewCycle, renewUntil).
@file:JvmMultifileClass
@file:JvmName("UserInfoComponentsKt")
package app.ui2

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.accent.onAccentColor
import app.haptic.rememberInteractionHapticClick
import app.palette.appPalette
import app.remote.AccountType
import app.remote.ClientSession
import app.ui.TextStyles
import app.ui.ThemeLocals
import com.ggdfwl.imezmsrf.R

import java.util.TimeZone

@Composable
fun KeyboardUserInfoHeader(
    session:ClientSession,
    onLoginClick:()->Unit,
    onMemberClick:()->Unit,
    modifier:Modifier=Modifier,
    showMembership:Boolean,
    avatarPadding:PaddingValues,
    avatarGap:Dp,
    ) {
    val nickname=buildUserLabel(session,"登录/注册").first
    val isLoggedIn=session.isAllowedAt()
    // Sampled once so every isAllowedAt check below judges the same instant.
    val now=System.currentTimeMillis()/1000
    val zone=TimeZone.getDefault()
    val rawStatus=if(showMembership&&session.isAllowedAt(nowSeconds=now)){
        val membershipStatus=if(session.isAllowedAt(nowSeconds=now)){
            // The renewal label applies only while auto-renew is on, the cycle is positive and the
            // renewal end is still ahead. Otherwise the expiry date is shown. If no date can be
            // formatted, the label falls back to "会员中心".
            if(session.autoRenew&&session.renewCycle>0&&now<session.renewUntil)"连续包月"
            else session.formatExpiry(zone)?.plus("到期")
        }else null
        membershipStatus?:"会员中心"
    }else when{
        session.loginType!=AccountType.USER->"立即登录"
        !session.isAllowedAt(nowSeconds=now)->"开通会员"
        else->"会员中心"
    }
    val showMembershipExpiry=isLoggedIn&&showMembership&&rawStatus.endsWith("到期")
    // Splits an "X到期" label so the suffix sits on its own line. UserInfoAction allows two lines
    // only when the text contains a newline.
    val statusLabel=if(showMembershipExpiry)rawStatus.substringBefore("到期")+"\n到期" else rawStatus
    // Members open the member page; everyone else goes by account type
    val fallbackAction=remember(session,onLoginClick,onMemberClick){
        {if(session.loginType==AccountType.USER)onMemberClick() else onLoginClick()}
    }
    // Logged-in users with membership shown always go to the member page. The fallback applies
    // only otherwise.
    val action=if(isLoggedIn&&showMembership)onMemberClick else fallbackAction
    val interactionSource=remember{MutableInteractionSource()}
    val isPressed=interactionSource.collectIsPressedAsState().value
    val pressScale=animateFloatAsState(targetValue=if(isPressed)0.97f else 1f,label="keyboardAccount")
    val loginClick=rememberInteractionHapticClick(HapticLevel.MEDIUM,onClick=onLoginClick)
    val statusTextSize=if(showMembershipExpiry)14.sp else 16.sp
    val density=LocalDensity.current
    val textMeasurer=rememberTextMeasurer()
    val baseTextStyle=LocalTextStyle.current
    val nicknameStyle=baseTextStyle.copy(fontSize=18.sp,fontWeight=FontWeight.Medium)
    val nicknameWidth=with(density){textMeasurer.measure(text=maskUid(nickname),style=nicknameStyle,softWrap=false,maxLines=1).size.width.toDp()}
    val compactMinWidth=nicknameWidth+if(isLoggedIn)34.dp else 0.dp
    val statusStyle=LocalTextStyle.current.copy(fontSize=statusTextSize,fontWeight=FontWeight.SemiBold)
    // No maxLines here, so a two-line label is measured by its wider line rather than the whole
    // string.
    val actionMinWidth=with(density){textMeasurer.measure(text=statusLabel,style=statusStyle,softWrap=false).size.width.toDp()}
    BoxWithConstraints(modifier=modifier.fillMaxWidth().padding(avatarPadding)){
        KeyboardUserInfoContent(
            compactLayout=maxWidth<compactMinWidth+avatarGap+actionMinWidth,
            avatarGap=avatarGap,
            nickname=nickname,
            status=statusLabel,
            isLoggedIn=isLoggedIn,
            showMembership=showMembership,
            statusTextSize=statusTextSize,
            onStatusClick=action,
            session=session,
            interactionSource=interactionSource,
            loginClick=loginClick,
            pressScale=pressScale,
        )
    }
}

