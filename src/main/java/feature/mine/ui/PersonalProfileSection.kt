/*
 * Renders a profile card in Compose that shows loading, guest, error or loaded states and lets the
 * user edit a nickname when the state allows it. The public PersonalProfileSection collects the
 * view model's uiState and passes it, along with view-model method references, to the internal
 * overload. That overload picks what to show from the state's type inside a section card. Editing
 * holds no local state: the draft, submitting flag, error and notice all come from
 * NicknameEditContent, and each user action is a callback into the view model. Two mapper
 * extensions build the owner from a session and the edit state from a reward profile.
 */
package feature.mine.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.remote.AccountType
import app.remote.ClientSession
import app.ui2.sectionCard
import app.ui2.ButtonEmphasis
import com.valmetia.newime.feature.mine.PersonalProfileViewModel
import reward.RewardUserProfile
import reward.RewardUserType

// Rejects control characters, angle brackets and line/paragraph separators.
val nicknamePattern = Regex("^[^\\p{C}<>\\r\\n\\u2028\\u2029]+$")

/**
 * Shows either the edit form or a read-only nickname row. The notice line below is drawn in both
 * modes.
 */
@Composable
private fun PersonalProfileContent(editState: NicknameEditContent, onStartEditing: () -> Unit, onCancelEditing: () -> Unit, onNicknameChanged: (String) -> Unit, onSubmitNickname: () -> Unit) {
    if (editState.editing) {
        // This runs again on every recomposition, so the error always matches the current draft. A
        // non-null message both marks the field as an error and becomes its supporting text.
        val nicknameError = editState.validateDraft()
        // The field is disabled while a save is in flight, so the draft cannot change under a
        // pending submit.
        OutlinedTextField(
            value = editState.draftNickname,
            onValueChange = onNicknameChanged,
            modifier = Modifier.fillMaxWidth(),
            enabled = !editState.submitting,
            label = { Text("昵称") },
            isError = nicknameError != null,
            supportingText = nicknameError?.let { { Text(it) } },
            singleLine = true,
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            // Cancel is also locked while submitting. The label of the save button switches to a
            // progress wording at the same time.
            PersonalProfileAction(label = "取消", onClick = onCancelEditing, enabled = !editState.submitting)
            PersonalProfileAction(
                label = if (editState.submitting) "保存中…" else "保存",
                onClick = onSubmitNickname,
                enabled = editState.canSubmit(),
                primary = true,
            )
        }
    } else {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(text = "昵称", style = MaterialTheme.typography.bodyLarge)
                Text(text = editState.nickname, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            // The edit button is hidden rather than disabled when editing is not allowed.
            if (editState.canEdit) {
                PersonalProfileAction(label = "修改", onClick = onStartEditing)
            }
        }
    }
    // An error notice uses the theme's error color. Any other notice takes the success color from
    // ImeMath's current colors, wrapped in a Compose Color.
    editState.notice?.let { notice ->
        Text(
            text = notice.text,
            color = if (notice.isError) {
                MaterialTheme.colorScheme.error
            } else {
                Color(ImeMath.currentColors().colors.success)
            },
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * A text button with a minimum touch target of 48 by 48 dp. It shrinks slightly while pressed
 * instead of showing a ripple.
 */
@Composable
private fun PersonalProfileAction(
    label: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    primary: Boolean = false,
) {
    // The same remembered source is passed to clickable and read for the pressed state. Without
    // remember, each recomposition would create a new source and the pressed tracking would be
    // lost.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // When pressed and enabled, the scale moves from 1 to 0.97 over 80 ms, then goes back to 1 on
    // release. A disabled button never shrinks.
    val scale by
    animateFloatAsState(
        targetValue = if (pressed && enabled) 0.97f else 1f,
        animationSpec = tween(durationMillis = 80),
        label = "personalProfileActionScale",
    )
    val containerColor = if (primary) MaterialTheme.colorScheme.primary else Color.Transparent
    // The disabled check comes first, so a disabled primary button gets 38% onSurface text instead
    // of onPrimary. Its container stays the primary color.
    val contentColor = when {
        !enabled -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
        primary -> MaterialTheme.colorScheme.onPrimary
        else -> MaterialTheme.colorScheme.primary
    }
    // graphicsLayer comes before clip and background, so the scale applies to the whole drawn
    // shape and not only the text.
    Box(
        modifier = Modifier
            .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .clip(RoundedCornerShape(8.dp))
            .background(containerColor)
            // No ripple; pressed feedback is the scale animation above.
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, enabled, onClick),
            )
            .padding(
                horizontal = 12.dp,
                vertical = 8.dp,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = label, color = contentColor, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * Loading shows a 28 dp spinner and Guest shows a login hint. ErrorInfo shows its message with a
 * retry action that calls onRefresh, and State hands its value to the edit content.
 */
@Composable
internal fun PersonalProfileSection(
    state: FlowInput,
    onRefresh: () -> Unit,
    onStartEditing: () -> Unit,
    onCancelEditing: () -> Unit,
    onNicknameChanged: (String) -> Unit,
    onSubmitNickname: () -> Unit,
    modifier: Modifier = Modifier,
) {
    sectionCard(
        modifier = modifier,
        content = {
            when (state) {
                is LoadingState -> InformationHintContent(
                    message = "正在读取个人资料",
                    leadingContent = { CircularProgressIndicator(modifier = Modifier.size(28.dp)) },
                )
                FlowInput.Guest -> InformationHintContent(message = "登录正式账号后可设置昵称")
                is ErrorInfo -> InformationHintContent(
                    message = state.message,
                    actionLabel = "重试",
                    onAction = onRefresh,
                )
                is State -> PersonalProfileContent(
                    editState = state.value,
                    onStartEditing = onStartEditing,
                    onCancelEditing = onCancelEditing,
                    onNicknameChanged = onNicknameChanged,
                    onSubmitNickname = onSubmitNickname,
                )
            }
        },
    )
}

@Composable
fun PersonalProfileSection(
    modifier: Modifier = Modifier,
    viewModel: PersonalProfileViewModel = hiltViewModel(),
) {
    // The flow is collected only while the lifecycle is at least STARTED, so a card in the
    // background stops receiving updates.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    PersonalProfileSection(
        state = state,
        onRefresh = viewModel::refresh,
        onStartEditing = viewModel::startEditing,
        onCancelEditing = viewModel::cancelEditing,
        onNicknameChanged = viewModel::changeNickname,
        onSubmitNickname = viewModel::submitNickname,
        modifier = modifier,
    )
}

/**
 * Returns an owner only for a USER login whose trimmed uid is not empty, and the trimmed uid is
 * what gets stored. For example, "  abc " gives an owner with "abc", while "   " or any other
 * login type gives null.
 */
fun ClientSession.toNickname(): PersonalProfileOwner? =
    userUid.trim()
        .takeIf { loginType == AccountType.USER && it.isNotEmpty() }
        ?.let(::PersonalProfileOwner)

/**
 * Starts outside edit mode with the draft set to the saved nickname, so cancelling or re-entering
 * edit begins from the server value. Editing is allowed only for FORMAL users.
 */
fun RewardUserProfile.toPersonalProfileState(notice: PersonalProfileNotice?): NicknameEditContent = NicknameEditContent(
    owner = PersonalProfileOwner(userUid),
    nickname = nickname,
    draftNickname = nickname,
    editing = false,
    submitting = false,
    canEdit =
        userType == RewardUserType.FORMAL,
    notice =
        if (userType == RewardUserType.FORMAL) {
            notice
        } else {
            // For any non-formal user type, the notice passed in is dropped and this fixed message
            // is shown instead.
            PersonalProfileNotice("暂不支持当前账号类型，请刷新重试", true)
        },
)
