/*
 * Builds a centered dialog with a reward card above a row holding a round close button and a claim
 * button that fills the rest of the row. MemberExitRewardDialog first calls
 * AnnouncementDialogs.ShowAnnouncementDialog, then places the card and both buttons inside
 * AppDialog. Each button keeps its own interaction source, so a press shrinks it slightly instead
 * of drawing a ripple. Taps pass through rememberInteractionHapticClick before the supplied
 * callback runs. Colors are read from ImeMath.currentColors() each time a composable runs.
 */
package app.member

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui.TextStyles.lineHeight
import app.ui2.AnnouncementDialogs
import app.ui2.AppDialog
import app.ui2.ButtonEmphasis
import app.ui2.DialogPosition
import com.ggdfwl.imezmsrf.R

@Composable
public fun MemberExitClaimButton(
  enabled: Boolean,
  onClaim: () -> Unit,
) {
  // One remembered source feeds both clickable and collectIsPressedAsState, so the pressed flag
  // reflects this button's own touches and survives recomposition.
  val interactionSource = remember { MutableInteractionSource() }
  val pressed by interactionSource.collectIsPressedAsState()
  val colors = ImeMath.currentColors().colors
  // Passing enabled here as well as to clickable keeps the haptic wrapper in step with the
  // button's disabled state.
  val rewardInteractionHapticClick = rememberInteractionHapticClick(
    level = ButtonEmphasis.MEDIUM,
    enabled = enabled,
    onClick = onClaim,
  )
  // Modifier order matters: scale and alpha come before background, so the whole pill shrinks and
  // fades together. Padding comes after clickable, so the touch area includes the padding. A
  // disabled button stays at scale 1 even while pressed and draws at 45% opacity.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .heightIn(min = 58.dp)
      .scale(if (pressed && enabled) 0.97f else 1f)
      .alpha(if (enabled) 1f else 0.45f)
      .background(Color(colors.surfaceVariant), RoundedCornerShape(12.dp))
      .clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        role = Role.Button,
        onClick = rewardInteractionHapticClick,
      )
      .padding(horizontal = 16.dp, vertical = 12.dp),
    horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Image(
      painter = painterResource(R.drawable.figma_member_exit_video),
      contentDescription = null,
      modifier = Modifier.size(24.dp),
    )
    Text(
      text = "立即领取",
      color = Color(colors.onSurfaceVariant),
      fontSize = 20.sp,
      fontWeight = FontWeight.Medium,
      textAlign = TextAlign.Center,
      lineHeight = lineHeight(20.sp, 1.2f),
    )
  }
}

/**
 * This button has no enabled flag, so it always accepts taps and gives light haptic feedback
 * before calling onClose.
 */
@Composable
public fun MemberExitCloseButton(
  onClose: () -> Unit,
) {
  val interactionSource = remember { MutableInteractionSource() }
  val pressed by interactionSource.collectIsPressedAsState()
  val appColors = ImeMath.currentColors().colors
  val rewardInteractionHapticClick = rememberInteractionHapticClick(
    level = ButtonEmphasis.LIGHT,
    onClick = onClose,
  )
  // The circle is fixed at 48dp and always drawn at 80% opacity, and it shrinks to 96% while
  // pressed.
  Box(
    modifier = Modifier
      .size(48.dp)
      .alpha(0.8f)
      .scale(if (pressed) 0.96f else 1f)
      .background(Color(appColors.scrim), CircleShape)
      .clickable(
        interactionSource = interactionSource,
        indication = null,
        role = Role.Button,
        onClick = rewardInteractionHapticClick,
      )
      .semantics { },
    contentAlignment = Alignment.Center,
  ) {
    Image(
      painter = painterResource(R.drawable.member_dialog_close),
      contentDescription = null,
      modifier = Modifier.size(24.dp),
    )
  }
}

/**
 * The card is a fixed 145dp wide. The badge Box is the second child of the outer Box, so it is
 * drawn over the top-start corner of the centered column.
 */
@Composable
public fun MemberExitRewardCard(
  text: String,
) {
  val appColors = ImeMath.currentColors().colors
  Box(
    modifier = Modifier
      .width(145.dp)
      .background(Color(appColors.memberBackground), RoundedCornerShape(12.dp)),
    contentAlignment = Alignment.TopStart,
  ) {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(top = 9.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Image(
        painter = painterResource(R.drawable.figma_member_exit_gift),
        contentDescription = null,
        modifier = Modifier.size(52.dp, 61.dp),
        contentScale = ContentScale.Crop,
      )
      Spacer(Modifier.height(2.dp))
      Text(
        text = text,
        color = Color(appColors.textPrimary),
        fontSize = 18.sp,
        lineHeight = lineHeight(18.sp, 1.5555556f),
        textAlign = TextAlign.Center,
      )
    }
    Box(
      modifier = Modifier
        .size(width = 38.dp, height = 24.dp)
        .background(Color(appColors.vipBadgeBackground), RoundedCornerShape(6.dp)),
      contentAlignment = Alignment.TopStart,
    ) {
      // With a 5dp x offset and a 28.357dp width, the image ends near 33.4dp, leaving about 4.6dp
      // of badge background to its right inside the 38dp badge.
      Image(
        painter = painterResource(R.drawable.figma_member_exit_vip),
        contentDescription = null,
        modifier = Modifier
          .offset(x = 5.dp, y = 5.54.dp)
          .size(width = 28.357.dp, height = 13.182.dp),
        contentScale = ContentScale.FillBounds,
      )
    }
  }
}

@Composable
public fun MemberExitRewardDialog(
  rewardId: Long?,
  onClaim: () -> Unit,
  onDismiss: () -> Unit,
  enabled: Boolean,
) {
  // This call sits in the composable body, so it runs again on every recomposition of the dialog,
  // always with the same key and texts.
  AnnouncementDialogs.ShowAnnouncementDialog(
    "dialog.memberExitReward",
    "免费领取",
    "看视频广告，免费领会员",
    false,
  )
  AppDialog(
    onDismissRequest = onDismiss,
    position = DialogPosition.CENTER,
    content = {
      Column(
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        Box(
          modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
          contentAlignment = Alignment.Center,
        ) {
          // A null rewardId shows "--" and any other value shows its decimal form, for example 42
          // shows "42".
          MemberExitRewardCard(rewardId?.toString() ?: "--")
        }
        Spacer(Modifier.height(24.dp))
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.spacedBy(16.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // The close button and the dialog's own dismiss request both call onDismiss, so either
          // path closes the dialog the same way.
          MemberExitCloseButton(onClose = onDismiss)
          // The weight gives the claim button whatever width is left after the 48dp close button
          // and the 16dp gap.
          Box(Modifier.weight(1f)) {
            MemberExitClaimButton(
              enabled = enabled,
              onClaim = onClaim,
            )
          }
        }
      }
    },
  )
}
