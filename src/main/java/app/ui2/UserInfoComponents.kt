/*
 * Renders the signed-in user's header for the app screen and for the keyboard, both driven by a
 * ClientSession. buildUserLabel turns the session's account type into a title and an optional
 * subtitle, and maskUid shortens long identifiers before they are shown. Each header measures its
 * own texts with a TextMeasurer and places the result inside a BoxWithConstraints, so the measured
 * minimum widths can be compared with the width actually available. The keyboard header also
 * derives its status label and click target from membership state. The action buttons shrink to
 * 0.97 scale while pressed.
 */
@file:JvmMultifileClass
@file:JvmName("UserInfoComponentsKt")
package app.ui2

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.State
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

import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import androidx.compose.ui.graphics.Color
import app.remote.AccountType
import app.remote.ClientSession
import app.ui.TextStyles
import com.ggdfwl.imezmsrf.R

import java.util.TimeZone

@Composable
fun AppUserInfoHeader(
    session: ClientSession,
    textColor: Long,
    onLoginClick: () -> Unit,
    modifier: Modifier=Modifier
) {
    // The fallback "点击登录" becomes the title for any account type other than USER or GUEST.
    val displayInfo=buildUserLabel(session,"点击登录")
    val title=displayInfo.first
    val subtitle=displayInfo.second
    // The expiry is null unless ClientSession.isAllowedAt accepts the session, and also when
    // formatExpiry itself returns null.
    val expire=session.takeIf{ClientSession.isAllowedAt(it)}?.formatExpiry(TimeZone.getDefault())
    val density=LocalDensity.current
    val textMeasurer=rememberTextMeasurer()
    val baseTextStyle=LocalTextStyle.current

    val titleStyle=baseTextStyle.copy(fontSize=20.sp,fontWeight=FontWeight.Medium)
    // Measures the title on one line without wrapping, so the width is that of the full unbroken
    // string.
    val titleWidth=with(density){textMeasurer.measure(text=title,style=titleStyle,softWrap=false,maxLines=1).size.width.toDp()}
    // An expiry line adds 48dp to the room the title needs; without one, only the title width
    // counts.
    val loginMinWidth=titleWidth+if(expire==null)0.dp else 48.dp

    val loginTextStyle=LocalTextStyle.current.copy(fontSize=16.sp,fontWeight=FontWeight.SemiBold)
    val loginButtonMinWidth=with(density){
        textMeasurer.measure(text="立即登录",style=loginTextStyle,softWrap=false,maxLines=1).size.width.toDp()
    }

    BoxWithConstraints(modifier=modifier.fillMaxWidth()){
        // Hands the measured widths, texts and click handler to UserInfoHeaderContent and runs its
        // invoke inside the BoxWithConstraints content. textColor is converted from a packed Long
        // into a Color.
        with(UserInfoHeaderContent(loginMinWidth,loginButtonMinWidth,session,onLoginClick,subtitle,expire,title,Color(textColor))){invoke()}
    }
}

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
    val isLoggedIn=ClientSession.isAllowedAt(session)
    // Epoch seconds, the same unit passed as nowSeconds and compared with vipExpireAt below.
    val now=System.currentTimeMillis()/1000
    val zone=TimeZone.getDefault()
    // With membership shown to an allowed session, the label is "连续包月" for an active auto-renewing
    // VIP, otherwise the formatted expiry plus "到期". It falls back to "会员中心" when formatExpiry
    // gives null.
    val rawStatus=if(showMembership&&ClientSession.isAllowedAt(session,nowSeconds=now)){
        val membershipStatus=if(ClientSession.isAllowedAt(session,nowSeconds=now)){
            if(session.autoRenewSubscribed&&session.vipLevel>0&&now<session.vipExpireAt)"连续包月"
            else session.formatExpiry(zone)?.plus("到期")
        }else null
        membershipStatus?:"会员中心"
    }else when{
        // Outside that branch the label goes by account state: non-USER accounts get "立即登录", USER
        // accounts not allowed get "开通会员", and the rest get "会员中心".
        session.loginType!=AccountType.USER->"立即登录"
        !ClientSession.isAllowedAt(session,nowSeconds=now)->"开通会员"
        else->"会员中心"
    }
    val showMembershipExpiry=isLoggedIn&&showMembership&&rawStatus.endsWith("到期")
    // Moves the "到期" suffix onto its own line, so "X到期" becomes "X\n到期". This is why the action
    // text allows two lines.
    val statusLabel=if(showMembershipExpiry)rawStatus.substringBefore("到期")+"\n到期" else rawStatus
    // Members open the member page; everyone else goes by account type
    val fallbackAction=remember(session,onLoginClick,onMemberClick){
        {if(session.loginType==AccountType.USER)onMemberClick() else onLoginClick()}
    }
    // Logged-in sessions with membership shown always open the member page. Otherwise
    // fallbackAction picks by account type.
    val action=if(isLoggedIn&&showMembership)onMemberClick else fallbackAction
    val interactionSource=remember{MutableInteractionSource()}
    val isPressed=interactionSource.collectIsPressedAsState().value
    // The pressed state from the shared interactionSource drives the status button's scale. The
    // same source is passed to the clickable below.
    val pressScale=animateFloatAsState(targetValue=if(isPressed)0.97f else 1f,label="keyboardAccount")
    val loginClick=rememberInteractionHapticClick(ButtonEmphasis.MEDIUM,onClick=onLoginClick)
    // The two-line expiry label uses a smaller font so it fits the button height.
    val statusTextSize=if(showMembershipExpiry)14.sp else 16.sp
    val density=LocalDensity.current
    val textMeasurer=rememberTextMeasurer()
    val baseTextStyle=LocalTextStyle.current
    val nicknameStyle=baseTextStyle.copy(fontSize=18.sp,fontWeight=FontWeight.Medium)
    // Measures the masked form because that is the text the row displays.
    val nicknameWidth=with(density){textMeasurer.measure(text=maskUid(nickname),style=nicknameStyle,softWrap=false,maxLines=1).size.width.toDp()}
    // The extra 34dp is the VIP badge (28dp) plus the 6dp row spacing shown next to a logged-in
    // name.
    val compactMinWidth=nicknameWidth+if(isLoggedIn)34.dp else 0.dp
    val statusStyle=LocalTextStyle.current.copy(fontSize=statusTextSize,fontWeight=FontWeight.SemiBold)
    // Measured without maxLines, so a two-line label counts only its widest line.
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

/**
 * The keyboard's account row: the avatar, the (masked) name with the VIP badge for a member, and the
 * status action (login, open membership, the expiry or the member centre); compactLayout puts the
 * action below the name where the row is too narrow for both.
 */
@Composable
private fun KeyboardUserInfoContent(
    compactLayout:Boolean,
    avatarGap:Dp,
    nickname:String,
    status:String,
    isLoggedIn:Boolean,
    showMembership:Boolean,
    statusTextSize:TextUnit,
    onStatusClick:()->Unit,
    session:ClientSession,
    interactionSource:MutableInteractionSource,
    loginClick:()->Unit,
    pressScale:State<Float>,
){
    // Colours come from ImeMath.currentColors() on every composition, so a theme change is picked
    // up on the next recomposition.
    val textColor=Color(ImeMath.currentColors().colors.textPrimary)
    val name:@Composable ()->Unit={
        Row(verticalAlignment=Alignment.CenterVertically,horizontalArrangement=Arrangement.spacedBy(6.dp)){
            // Tapping the name triggers loginClick only for non-USER accounts. For USER accounts
            // the clickable is disabled.
            Text(maskUid(nickname),color=textColor,fontSize=18.sp,fontWeight=FontWeight.Medium,maxLines=1,
                overflow=TextOverflow.Ellipsis,modifier=Modifier.weight(1f,fill=false)
                    .clickable(enabled=session.loginType!=AccountType.USER,onClick=loginClick))
            // The badge follows isLoggedIn alone, matching the 34dp reserved in the width check.
            if(isLoggedIn)Image(painterResource(R.drawable.ui_vip_badge),"VIP会员",Modifier.size(width=28.dp,height=18.dp))
        }
    }
    // The modifier order matters. Scale applies to the whole pill, the clickable covers the
    // 40dp-minimum area, and the accent background sits inside it with its padding.
    val action:@Composable ()->Unit={
        Text(status,color=Color(ImeMath.currentColors().colors.onAccent),fontSize=statusTextSize,fontWeight=FontWeight.SemiBold,
            textAlign=TextAlign.Center,maxLines=if(status.contains('\n'))2 else 1,
            modifier=Modifier.scale(pressScale.value).heightIn(min=40.dp)
                .clickable(interactionSource=interactionSource,indication=null,role=Role.Button,onClick=onStatusClick)
                .background(Color(ImeMath.currentColors().colors.accent),RoundedCornerShape(20.dp)).padding(horizontal=12.dp,vertical=6.dp))
    }
    Row(verticalAlignment=Alignment.CenterVertically){
        DefaultUserAvatar(Modifier.size(44.dp))
        Spacer(Modifier.width(avatarGap))
        if(compactLayout){
            // In the compact layout the name and action stack in one column that takes the width
            // left after the avatar.
            Column(Modifier.weight(1f),verticalArrangement=Arrangement.spacedBy(6.dp)){name();action()}
        }else{
            // In the wide layout the name takes the remaining width and the action keeps its
            // natural width at the end.
            Box(Modifier.weight(1f)){name()}
            Spacer(Modifier.width(avatarGap))
            action()
        }
    }
}

/**
 * Shows the bundled default avatar clipped to a circle. It has no content description, so
 * accessibility services treat it as decorative.
 */
@Composable
internal fun DefaultUserAvatar(modifier:Modifier){
    Image(painter=painterResource(id=R.drawable.brand_default_avatar),contentDescription=null,modifier=modifier.clip(CircleShape),contentScale=ContentScale.Fit)
}

/**
 * A pill-shaped action with a haptic click that scales to 0.97 while pressed. The visual
 * indication is turned off, and the scale is the only press feedback.
 */
@Composable
fun UserInfoAction(
    text:String,
    onClick:()->Unit,
    modifier:Modifier=Modifier,
    textSize:TextUnit=16.sp,
    filled:Boolean=true,
    ) {
    val interactionSource=remember{MutableInteractionSource()}
    val isPressed=interactionSource.collectIsPressedAsState().value
    val pressScale=animateFloatAsState(targetValue=if(isPressed)0.97f else 1f,label="userInfoAction").value
    Box(
        modifier=modifier.scale(pressScale).heightIn(min=48.dp).clickable(
            interactionSource=interactionSource,
            indication=null,
            role=Role.Button,
            onClick=rememberInteractionHapticClick(ButtonEmphasis.MEDIUM,onClick=onClick)
        ),
        contentAlignment=Alignment.Center
    ){
        Text(
            text,
            modifier=Modifier.then(if(filled)Modifier.background(Color(ImeMath.currentColors().colors.accent),RoundedCornerShape(25.dp)) else Modifier)
                .padding(horizontal=12.dp,vertical=8.dp),
            color=Color(if(filled)ImeMath.currentColors().colors.onAccent else ImeMath.currentColors().colors.textPrimary),
            fontSize=textSize,
            lineHeight=TextStyles.lineHeightFor(textSize,1.375f),
            fontWeight=FontWeight.SemiBold,
            textAlign=TextAlign.Center,
            overflow=TextOverflow.Ellipsis,
            softWrap=false,
            maxLines=if(text.contains('\n'))2 else 1
        )
    }
}

/**
 * Returns a title and an optional subtitle. USER shows the phone over a masked UID, and GUEST
 * shows "游客用户" over a masked user code. A blank UID leaves the subtitle null, and any other type
 * gets the fallback with no subtitle.
 */
internal fun buildUserLabel(session:ClientSession,fallback:String):Pair<String,String?>{
    return when(session.loginType){
        AccountType.USER->{
            val sub=session.userUid.takeUnless(String::isNullOrBlank)?.let{"UID：${maskUid(it)}"}
            session.phone to sub
        }
        AccountType.GUEST->{
            val sub=session.userUid.takeUnless(String::isNullOrBlank)?.let{"用户码：${maskUid(it)}"}
            "游客用户" to sub
        }
        else->fallback to null
    }
}

/**
 * Trims first, then keeps strings of 10 characters or fewer unchanged. Longer strings keep the
 * first 3 and last 4 characters around "****", so "12345678901" becomes "123****8901". An empty
 * string stays empty.
 */
internal fun maskUid(uid:String):String{
    return uid.trim().let{uid1->
        if(uid1.length<=10)uid1 else"${uid1.take(3)}****${uid1.takeLast(4)}"
    }
}
