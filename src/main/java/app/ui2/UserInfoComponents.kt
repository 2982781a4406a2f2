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
    val displayInfo=buildUserLabel(session,"点击登录")
    val title=displayInfo.first
    val subtitle=displayInfo.second
    // Null unless the session is allowed now, so no 48dp is reserved for the expiry in the width
    // check below.
    val expire=session.takeIf{ClientSession.isAllowedAt(it)}?.formatExpiry(TimeZone.getDefault())
    val density=LocalDensity.current
    val textMeasurer=rememberTextMeasurer()
    val baseTextStyle=LocalTextStyle.current

    val titleStyle=baseTextStyle.copy(fontSize=20.sp,fontWeight=FontWeight.Medium)
    val titleWidth=with(density){textMeasurer.measure(text=title,style=titleStyle,softWrap=false,maxLines=1).size.width.toDp()}
    val loginMinWidth=titleWidth+if(expire==null)0.dp else 48.dp

    val loginTextStyle=LocalTextStyle.current.copy(fontSize=16.sp,fontWeight=FontWeight.SemiBold)
    val loginButtonMinWidth=with(density){
        textMeasurer.measure(text="立即登录",style=loginTextStyle,softWrap=false,maxLines=1).size.width.toDp()
    }

    BoxWithConstraints(modifier=modifier.fillMaxWidth()){
        with(UserInfoHeaderContent(loginMinWidth,loginButtonMinWidth,session,onLoginClick,subtitle,expire,title,Color(textColor))){invoke()}
    }
}

@Composable
internal fun DefaultUserAvatar(modifier:Modifier){
    Image(painter=painterResource(id=R.drawable.brand_default_avatar),contentDescription=null,modifier=modifier.clip(CircleShape),contentScale=ContentScale.Fit)
}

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
    // The 48dp minimum height keeps the touch target usable. The default indication is off, and
    // the 0.97 press scale is the only press feedback.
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
 * Returns the title and an optional subtitle. A user is titled by phone and a guest by a fixed
 * label. Any other account type gets the fallback and no subtitle. A blank UID yields no subtitle.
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
 * Trimmed IDs of 10 characters or fewer are shown whole. Longer ones keep the first 3 and last 4
 * characters around "****", so "123456789012" becomes "123****9012".
 */
internal fun maskUid(uid:String):String{
    return uid.trim().let{uid1->
        if(uid1.length<=10)uid1 else"${uid1.take(3)}****${uid1.takeLast(4)}"
    }
}
