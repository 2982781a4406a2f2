/*
 * Compose screens for the support pages of the mine section, each wrapped in appPageScaffold with
 * a back callback. Data such as config, notifications and toggle values comes in as parameters,
 * and user actions leave through callbacks: opening a document or web page, submitting feedback,
 * refreshing and loading more. Local state covers only form fields and dialog flags. The report
 * form keeps its fields in rememberSaveable so they survive recreation, while the customer-service
 * flags use plain remember. After a submit, the report form stays locked until the caller passes a
 * new inputId, which clears the form and is acknowledged back through onSuccessConsumed.
 */
package feature.mine.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.config2.AboutConfig
import app.config2.CustomerServiceConfig
import app.config2.MessageNotification
import app.config2.AgreementRepository
import app.ime.util.ImeMath
import app.ui2.AppDialog
import app.ui2.AppDialogAction
import app.ui2.AppMessageHost
import app.ui2.appPageScaffold
import app.ui2.ButtonEmphasis
import app.ui2.DialogStyle

import com.ggdfwl.imezmsrf.R

import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Centered brand block: the logo at 100dp clipped to rounded corners, then the title and a smaller
 * subtitle whose color is read from ImeMath.currentColors() on each composition.
 */
@Composable
private fun AboutBrandHeader(title: String, subtitle: String) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.brand_logo),
            contentDescription = null,
            modifier = Modifier
                .size(100.dp)
                .clip(RoundedCornerShape(26.dp))
        )
        Text(
            text = title,
            modifier = Modifier.padding(top = 2.dp),
            fontSize = 22.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 28.sp
        )
        Text(
            text = subtitle,
            modifier = Modifier.padding(top = 2.dp),
            color = Color(ImeMath.currentColors().colors.textSecondary),
            fontSize = 12.sp,
            lineHeight = 24.sp
        )
    }
}

/**
 * About screen: app name and version, then one tappable card per agreement that resolves to a
 * document, then the personalized-ads switch. The switch is fully controlled by
 * personalizedAdsEnabled, so toggling it only calls onPersonalizedAdsEnabledChange and the switch
 * moves only once the caller passes the new value.
 */
@Composable
internal fun AboutPage(
    config: AboutConfig,
    onBack: () -> Unit,
    onOpenDocument: (String, String) -> Unit,
    modifier: Modifier,
    personalizedAdsEnabled: Boolean,
    onPersonalizedAdsEnabledChange: (Boolean) -> Unit,
    topRightText: String?
) {
    val context = LocalContext.current
    // Falls back to an empty version when the package info can't be read.
    val versionName = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }.getOrDefault("")
    // The label is remembered, so it is loaded from the package manager once per composition entry
    // rather than on every recomposition.
    val appName = remember {
        context.applicationInfo.loadLabel(context.packageManager).toString()
    }
    appPageScaffold(
        title = "关于我们",
        modifier = modifier,
        onBack = onBack,
        contentPadding = PaddingValues(start = 20.dp, top = 60.dp, end = 20.dp, bottom = 20.dp),
        titleBarEnd = {
            if (!topRightText.isNullOrBlank()) {
                // Shown only when topRightText is neither null nor blank, so an empty or
                // whitespace string leaves the title bar end empty.
                Text(
                    text = topRightText,
                    color = Color(AppColors.C9CA3AF),
                    fontSize = 12.sp
                )
            }
        },
        scrollable = true
    ) {
        AboutBrandHeader(title = appName, subtitle = versionName)
        Spacer(modifier = Modifier.height(24.dp))
        // mapNotNull drops agreement entries that findDocument cannot resolve and keeps the rest
        // in config order, so an unknown entry produces no card and no spacer.
        config.agreements.mapNotNull(AgreementRepository::findDocument).forEach { document ->
            ClickableCardContainer(onClick = { onOpenDocument(document.title, document.url) }) {
                Text(
                    text = document.title,
                    color = Color(AppColors.C111827),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "个性化广告推荐",
                modifier = Modifier.weight(1f),
                color = Color(AppColors.C111827),
                fontSize = 14.sp
            )
            Switch(
                checked = personalizedAdsEnabled,
                onCheckedChange = onPersonalizedAdsEnabledChange
            )
        }
    }
}

/**
 * Feedback/complaint form whose fields and submitting flag are held in rememberSaveable.
 * Validation is recomputed from the current text on every recomposition, and submitting stays true
 * after onSubmit until the user edits a field or the caller signals success with a new inputId.
 */
@Composable
internal fun ReportPage(
    contactRequired: Boolean,
    inputId: Long?,
    onSubmit: (String, String) -> Unit,
    onSuccessConsumed: (Long) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier
) {
    var mode by rememberSaveable { mutableStateOf(FeedbackType.COMPLAINT) }
    var content by rememberSaveable { mutableStateOf("") }
    var contact by rememberSaveable { mutableStateOf("") }
    var submitting by rememberSaveable { mutableStateOf(false) }
    // A non-blank contact must be 11 digits starting with 1 whose second digit is 3 to 9:
    // "13912345678" passes, "12345678901" fails on its second digit, and "1391234567" fails for
    // having only 10 digits. A blank contact raises no format error here; whether blank is allowed
    // is decided below.
    val contactMessage = when {
        contact.isBlank() -> null
        contact.matches(Regex("^1[3-9]\\d{9}$")) -> null
        else -> "请输入正确的手机号"
    }
    // Checks run in order and only the first failure is reported. With content "abc": FEEDBACK
    // mode and a blank contact give null, so submit is allowed; COMPLAINT mode with a blank
    // contact gives the contact-required message; any mode with "123" gives the phone-format
    // message.
    val submitDisabledMessage = when {
        content.isBlank() -> "请输入反馈内容"
        mode == FeedbackType.COMPLAINT && contact.isBlank() -> "请填写联系方式"
        contactMessage != null -> contactMessage
        else -> null
    }
    // Runs whenever inputId changes. A non-null value clears both fields, unlocks submit and hands
    // the same id back through onSuccessConsumed, while null does nothing. Because the effect is
    // keyed on the value, passing the same id twice in a row does not clear the form a second
    // time.
    LaunchedEffect(inputId) {
        if (inputId != null) {
            content = ""
            contact = ""
            submitting = false
            onSuccessConsumed(inputId)
        }
    }
    val backTitle = if (mode == FeedbackType.FEEDBACK) "投诉举报" else "投诉"
    appPageScaffold(
        title = backTitle,
        titleBarTitle = backTitle,
        modifier = modifier.imePadding(),
        onBack = onBack,
        scrollable = false,
        contentPadding = PaddingValues(start = 15.dp, top = 16.dp, end = 15.dp, bottom = 20.dp),
        titleBarEnd = {
            TextButton(
                enabled = !submitting,
                onClick = {
                    if (submitDisabledMessage != null || contactRequired && contact.isBlank()) {
                        // A tap is ignored when validation failed, or when contactRequired is set
                        // and the contact is blank, even in FEEDBACK mode. Otherwise submitting is
                        // set before onSubmit, which disables the button, and the content is sent
                        // trimmed while the contact is sent as typed.
                        return@TextButton
                    }
                    submitting = true
                    onSubmit(content.trim(), contact)
                }
            ) {
                Text(
                    text = "提交",
                    color = Color(if (submitting) AppColors.C6B7280 else AppColors.C111827),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One chip per FeedbackType entry, in declaration order. Selecting a chip changes
            // mode, which changes whether a blank contact blocks submit and which contact label is
            // shown.
            FeedbackType.entries.forEach { item ->
                FilterChip(
                    selected = mode == item,
                    onClick = { mode = item },
                    label = { Text(item.label, fontSize = 13.sp) },
                    shape = RoundedCornerShape(12.dp),
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = Color(AppColors.C6366F1),
                        selectedLabelColor = Color(0xFFFFFFFF)
                    )
                )
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = Color(AppColors.CFFFFFF))
        ) {
            Column(modifier = Modifier.padding(12.dp)) {
                Text(
                    text = "反馈内容",
                    color = Color(AppColors.C111827),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(6.dp))
                // Input longer than 200 characters is cut to its first 200, so pasting 250
                // characters keeps 200 and the counter reads 200/200. Length is counted in UTF-16
                // chars. Any edit also clears submitting, which lets the user resubmit after
                // changing the text.
                OutlinedTextField(
                    value = content,
                    onValueChange = { next ->
                        content = if (next.length > 200) next.take(200) else next
                        submitting = false
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(176.dp),
                    shape = RoundedCornerShape(10.dp),
                    placeholder = { Text("请输入您的反馈内容", fontSize = 14.sp) },
                    supportingText = {
                        Text(
                            text = "${content.length}/200",
                            color = Color(AppColors.C9CA3AF),
                            fontSize = 11.sp
                        )
                    }
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = if (mode == FeedbackType.COMPLAINT) "联系方式（必填）" else "联系方式（选填）",
                    color = Color(AppColors.C9CA3AF),
                    fontSize = 11.sp
                )
                Spacer(modifier = Modifier.height(6.dp))
                OutlinedTextField(
                    value = contact,
                    onValueChange = {
                        contact = it
                        submitting = false
                    },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    placeholder = { Text("输入手机号", fontSize = 14.sp) }
                )
            }
        }
        // Because content starts blank, the content-required hint is visible from first display
        // until something is typed.
        if (submitDisabledMessage != null) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = submitDisabledMessage,
                modifier = Modifier.fillMaxWidth(),
                color = Color(AppColors.CDC2626),
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Paged notification list. Only the first startIndex notifications are shown, and onLoadMore fires
 * with the shown count each time the list is scrolled to its last item.
 */
@Composable
internal fun MessageNotificationPage(
    notifications: List<MessageNotification>,
    reverseLayout: Boolean,
    emptyHint: String?,
    startIndex: Int,
    onRefresh: () -> Unit,
    onLoadMore: (Int) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier
) {
    val listState = rememberLazyListState()
    // Negative startIndex shows nothing, and a value beyond the list size shows everything. With
    // 25 notifications and startIndex 10, the first 10 are shown.
    val visibleNotifications = notifications.take(if (startIndex < 0) 0 else startIndex)
    // The keys restart the collector whenever either list size or reverseLayout changes. This
    // resets distinctUntilChanged, so reaching the end again after new items arrive can trigger
    // another load.
    LaunchedEffect(listState, visibleNotifications.size, notifications.size, reverseLayout) {
        snapshotFlow {
            // lastVisibleIndex is -1 when nothing is laid out. With a total of 10 items and item 9
            // visible, atEnd becomes true and onLoadMore(10) is called, once per false-to-true
            // change.
            val lastVisibleIndex = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            lastVisibleIndex >= listState.layoutInfo.totalItemsCount - 1
        }.distinctUntilChanged().collect { atEnd ->
            if (atEnd && visibleNotifications.isNotEmpty() && visibleNotifications.size <= notifications.size) {
                onLoadMore(visibleNotifications.size)
            }
        }
    }
    appPageScaffold(
        title = "消息通知",
        titleBarTitle = "消息通知",
        modifier = modifier,
        onBack = onBack,
        scrollable = false,
        contentPadding = PaddingValues(start = 15.dp, top = 12.dp, end = 15.dp, bottom = 20.dp)
    ) {
        // reverseLayout is passed as the loading flag, and emptyHint is passed as the empty-state
        // text.
        RefreshableLazyList(
            items = visibleNotifications,
            listState = listState,
            onRefresh = onRefresh,
            verticalSpacing = 10.dp,
            loading = reverseLayout,
            emptyText = emptyHint
        ) { item ->
            MessageNotificationCard(notification = item)
        }
    }
}

/**
 * Blank title, content or time fields are replaced with fixed placeholder text. The content is
 * capped at three lines with an ellipsis.
 */
@Composable
private fun MessageNotificationCard(notification: MessageNotification) {
    FidelityMessageCard {
        Text(
            text = notification.title.ifBlank { "未命名消息" },
            color = Color(AppColors.C111827),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
        Text(
            text = notification.content.ifBlank { "消息内容为空" },
            color = Color(AppColors.C64748B),
            fontSize = 12.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = notification.time.ifBlank { "未知时间" },
            color = Color(AppColors.C94A3B8),
            fontSize = 10.sp
        )
    }
}

/**
 * Contact list built from config.support, with one dialog flag and two message slots.
 */
@Composable
internal fun CustomerServicePage(
    config: CustomerServiceConfig,
    onBack: () -> Unit,
    onOpenWeb: (String, String) -> Unit,
    modifier: Modifier
) {
    // pendingLink holds a message text, not a link. It is passed to AppMessageHost together with a
    // callback that sets it back to null, and pendingLinkTitle is handled the same way in DIALOG
    // style.
    var pendingLink by remember { mutableStateOf<String?>(null) }
    var pendingLinkTitle by remember { mutableStateOf<String?>(null) }
    var showOnlineService by remember { mutableStateOf(false) }
    AppMessageHost(pendingLink, { pendingLink = null })
    AppMessageHost(pendingLinkTitle, { pendingLinkTitle = null }, DialogStyle.DIALOG)
    appPageScaffold(
        title = "联系客服",
        titleBarTitle = "联系客服",
        modifier = modifier,
        onBack = onBack,
        scrollable = false
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                SectionTitle("客服支持")
            }
            item {
                // The complaint entry always has an empty link, so tapping it always sets the
                // not-configured message.
                val contacts = listOf(
                    ServiceLinkItem("在线客服", config.support.url),
                    ServiceLinkItem("微信客服", config.support.wechat),
                    ServiceLinkItem("投诉举报", ""),
                    ServiceLinkItem("电话客服", config.support.phone)
                )
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    contacts.forEach { contact ->
                        ClickableCardContainer(onClick = {
                            if (contact.label == "在线客服") {
                                showOnlineService = true
                            } else if (contact.link.isBlank()) {
                                pendingLink = "该联系信息暂未配置"
                            } else {
                                onOpenWeb(contact.label, contact.link)
                            }
                        }) {
                            Text(
                                text = contact.label,
                                color = Color(AppColors.C111827),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                            // For the online-service entry this shows config.support.url, even
                            // though a tap opens the dialog instead.
                            Text(
                                text = contact.link.ifBlank { "未配置" },
                                color = Color(AppColors.C9CA3AF),
                                fontSize = 11.sp,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
        }
    }
    // Composed after the scaffold. Its message is config.support.phone, or fallback text when that
    // is blank, and both dismissing and confirming clear the flag.
    if (showOnlineService) {
        AppDialog(
            onDismissRequest = { showOnlineService = false },
            title = "在线客服",
            message = config.support.phone.ifBlank { "客服电话暂未配置" },
            confirmAction = AppDialogAction(
                text = "我知道了",
                onClick = { showOnlineService = false },
                hapticLevel = ButtonEmphasis.LIGHT
            )
        )
    }
}

/**
 * Generic non-scrollable page with a fixed title that places the caller's content inside
 * appPageScaffold.
 */
@Composable
internal fun SimpleMinePage(
    onBack: () -> Unit,
    modifier: Modifier,
    content: @Composable () -> Unit
) {
    appPageScaffold(
        title = "页面",
        modifier = modifier,
        onBack = onBack,
        scrollable = false
    ) {
        content()
    }
}
