/*
 * Builds the voice-reading settings page. On each composition, the reading state's ordinal sets
 * canEnable. That value, the feature flag and membership then choose a VoiceReadingGate. The
 * state's ordinal picks the hint text and the gate's ordinal picks the button label. The button
 * runs openVoiceReadingFromSettings with that gate. Per-app switches go through
 * togglePointReadingInAccessibilityService.
 */
package app.ui3

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.ads.AppAdUiState
import app.config2.NordeVexAppConfig
import app.home.state.AccessibilityReadingState
import app.settings.backup.SettingsRepository
import app.settings.backup.UserSettings
import app.ui2.LocalToastState
import app.misc.SystemSettings
import app.settings.backup.SettingsBackupCodec
import app.ui2.ToastState
import feature.mine.ui.VoiceReadingSettingsScreen

/**
 * 语音点读二级页，把点读入口映射到会员、权限或开关状态。
 */
class VoiceReadingDestination(
    private val settingsReader: (String) -> Boolean,
    private val onBackPressed: TutorialDetailCallbacks,
    private val ttsStatus: AccessibilityReadingState,
    private val capabilities: NordeVexAppConfig,
    private val permissionState: AppAdUiState,
    private val appInfo: UserSettings,
    private val actions: SettingsRepository,
    private val callbacks: () -> Unit,
    private val context: Context,
    private val showOtherApps: Boolean,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The reader's value for this route enables BackHandler; when it is false, back presses
        // are not intercepted here.
        val swipeEnabled =
            settingsReader("settings/voiceReading")
        BackHandler(swipeEnabled, onBack = onBackPressed)
        val toast = LocalToastState.current
        val readingAvailable = capabilities.featureFlags.voiceReadingEnabled
        // 前三种状态不决定开关；第四种可开启；其余状态下点读服务已在运行
        val canEnable: Boolean? = when (ttsStatus.ordinal) {
            0, 1, 2 -> null
            3 -> true
            4, 5, 6, 7 -> false
            else -> throw NoWhenBranchMatchedException()
        }
        // Checks run in this order: DISABLE, then the flag and UNSUPPORTED, then membership,
        // consent and the disabled service, with ENABLE last. For example, ordinal 3 with the flag
        // off yields UNAVAILABLE.
        val readingGate = if (canEnable == false) {
            VoiceReadingGate.DISABLE
        } else if (readingAvailable && ttsStatus != AccessibilityReadingState.UNSUPPORTED) {
            // When requiresMember is true, the purchase path wins even if consent or the system
            // service is still missing.
            if (requiresMember(permissionState.isVip, appInfo.pointReadingEnabled, true)) {
                VoiceReadingGate.REQUIRE_MEMBER
            } else if (ttsStatus == AccessibilityReadingState.CONSENT_REQUIRED) {
                VoiceReadingGate.ACCEPT_CONSENT
            } else if (ttsStatus == AccessibilityReadingState.SERVICE_DISABLED) {
                VoiceReadingGate.OPEN_SETTINGS
            } else {
                VoiceReadingGate.ENABLE
            }
        } else {
            VoiceReadingGate.UNAVAILABLE
        }
        // Ordinals 0 to 3 share the authorization hint; 4 to 7 each have their own text.
        val status = when (ttsStatus.ordinal) {
            4 -> "语音点读已开启"
            5 -> "系统读屏开启时，点读暂时停用"
            6 -> "正在准备朗读服务"
            7 -> "朗读服务暂不可用，请稍后重试"
            else -> "请完成授权后使用语音点读"
        }
        // Matched by position in VoiceReadingGate: 0 is DISABLE, 1 ENABLE and 5 UNAVAILABLE. The
        // other three gates share the authorization label, so reordering the enum changes the
        // labels.
        val actionLabel = when (readingGate.ordinal) {
            0 -> "关闭点读"
            1 -> "开启点读"
            5 -> "点读暂不可用"
            else -> "开启点读授权"
        }
        // When showOtherApps is false, "other" is added only to the set passed to the screen; the
        // stored settings are not changed here.
        val blockedApps = appInfo.disabledPointReadingAppIds.let { appIds ->
            if (showOtherApps) appIds else appIds + "other"
        }
        VoiceReadingSettingsScreen(
            appEnabled = appInfo.pointReadingEnabled,
            hintText = status,
            description = actionLabel,
            onPrimaryAction = { context.openVoiceReadingFromSettings(readingGate, actions, callbacks, toast) },
            selected = blockedApps,
            onAppEnabledChange = { appId, enabled ->
                actions.togglePointReadingInAccessibilityService(context, appId as String, enabled as Boolean)
            },
            onOpenTutorial = { navController.navigate("settings/voiceReadingApps") },
            callbacks = onBackPressed,
        )
    }
}

/** What the voice-reading page's action does; the labels follow this order. */
enum class VoiceReadingGate { DISABLE, ENABLE, REQUIRE_MEMBER, ACCEPT_CONSENT, OPEN_SETTINGS, UNAVAILABLE }

/** Runs the page's action for [gate]: switch reading, open the member purchase, accept consent or open the system's accessibility settings. */
fun Context.openVoiceReadingFromSettings(gate: VoiceReadingGate, settings: SettingsRepository, openMember: () -> Unit, toast: ToastState) {
    // The when covers every gate, so adding an enum value without a branch fails to compile.
    when (gate) {
        VoiceReadingGate.DISABLE -> settings.setPointReadingEnabled(false)
        VoiceReadingGate.ENABLE -> settings.setPointReadingEnabled(true)
        VoiceReadingGate.REQUIRE_MEMBER -> openMember()
        VoiceReadingGate.ACCEPT_CONSENT -> settings.setPointReadingConsent(true)
        VoiceReadingGate.OPEN_SETTINGS -> SystemSettings.openAccessibilitySettings(this)
        VoiceReadingGate.UNAVAILABLE -> toast.show("点读暂不可用")
    }
}

/**
 * Switches point reading for one source platform: the platforms where it is off are stored, and
 * the accessibility service reads them from the settings on each screen it reads.
 */
fun SettingsRepository.togglePointReadingInAccessibilityService(context: Context, appId: String, enabled: Boolean) {
    // Example: with {a, b} stored, disabling c gives {a, b, c} and enabling a gives {b}. The
    // filter then drops any id not in SettingsBackupCodec.sourcePlatforms, including ids already
    // stored.
    val off = settings.value.disabledPointReadingAppIds.let { if (enabled) it - appId else it + appId }
        .filter { it in SettingsBackupCodec.sourcePlatforms }.toSet()
    // The comma-joined preference and the state copy get the same set, so the stored string and
    // the in-memory settings agree.
    update({ putString("disabled_point_reading_apps", off.joinToString(",")) }) { it.copy(disabledPointReadingAppIds = off) }
}
