/*
 * Builds the app's root screen each time Compose runs it as a Function2 of composer and change
 * flags, reading the many states and callbacks held in its constructor fields. invoke first shows
 * two toasts driven by titleState and subtitleState. It then lays out a Scaffold whose top bar,
 * bottom bar and body come from remembered composable lambdas, and shows the consent dialogs. Next
 * it derives membership, warning and login values and passes them with cached callbacks to
 * MainContent.render. Last, it may add the member-login overlay and the update dialog. Every
 * callback is cached in the composer's slot table and rebuilt only when one of the values it
 * captures changes.
 */
package app.ui3

import android.content.Context
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScaffoldKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import app.account.AccountRepository
import app.account.FeatureState
import app.account.PermissionStatus
import app.analytics.Analytics
import app.consent.ConsentActions
import app.keyboard.KeyboardInput
import app.membership.Membership
import app.membership.MembershipDetail
import app.membership.MembershipType
import app.privacy.WithdrawConsentAction
import app.session.SessionStatus
import app.session.SessionStore
import app.state.AppSettings
import app.state.NavHostState
import app.state.PreparationViewModel
import app.state.UserState
import app.ui.actions.StateActions
import app.ui2.ButtonEmphasis
import app.ui.components.ButtonLayout
import app.ui.components.ButtonStyle
import app.ui.components.ConfigStore
import app.ui.components.DialogButton
import app.ui.components.Prompts
import app.ui.components.TopBarContent
import app.ui.handlers.CallbackActions
import app.ui.handlers.PairedStateActions
import app.ui.toggles.ToggleActions
import app.viewmodel.MainViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import kotlin.reflect.KFunction

/**
 * Root composable body of the app: the scaffold with its bars and content, the
 * ad-personalization and consent-withdrawal dialogs, the main content, the
 * member login overlay and the update prompt.
 */
class AppContent(
    val titleState: MutableState<String?>, 
    val subtitleState: MutableState<String?>, 
    val route: String, 
    val showDisablePersonalizedAdsDialog: MutableState<Boolean>, 
    val consentRepository: IdleLauncher, 
    val accountRepository: AccountRepository, 
    val showWithdrawConsentDialog: MutableState<Boolean>, 
    val onWithdrawConsent: Function0<Unit>, 
    val context: Context, 
    val isWeb: Boolean, 
    val webUrl: String, 
    val hasWebUrl: Boolean, 
    val userState: UserState, 
    val preparationViewModel: PreparationViewModel, 
    val isEnabled: Boolean, 
    val userId: Long, 
    val cancelPreparationState: MutableState<Boolean>, 
    val loginResult: LoginResult?, 
    val loginUrl: String, 
    val stateT: MutableState<Boolean>, 
    val stateU: MutableState<Boolean>, 
    val stateV: MutableState<String?>, 
    val stateW: MutableState<String?>, 
    val stateX: MutableState<Boolean>, 
    val stateY: MutableState<Boolean>, 
    val saveableStateHolder: SaveableStateHolder, 
    val onNavigate: Function1<Any?, Unit>, 
    val flagB: Boolean, 
    val flagC: Boolean, 
    val flagD: Boolean, 
    val onBack: Function0<Unit>, 
    val stateF: MutableState<Boolean?>, 
    val navController: NavHostController, 
    val onResult: Function1<Any?, Unit>, 
    val flagI: Boolean, 
    val flagJ: Boolean, 
    val stateK: MutableState<String?>, 
    val membershipState: State<Any?>, 
    val membershipDetailState: State<Any?>, 
    val stateN: MutableState<Boolean>, 
    val stateO: MutableState<Boolean>, 
    val flagQ: Boolean, 
    val flagS: Boolean, 
    val updateState: UpdateState, 
    val flagW: Boolean, 
    val onUpdate: Function1<Any?, Unit>, 
    val onUpdateDismiss: Function0<Unit>, 
    val destinationRoute: String, 
    val showMemberLogin: Boolean, 
    val destination: androidx.navigation.NavDestination?, 
    val navHostState: NavHostState,
    val stateZ: State<Any?>, 
    val onRetry: Function0<Unit>, 
    val stateC0: State<Any?>, 
    val stateD0: MutableState<Boolean>, 
    val stateE0: MutableState<Boolean>, 
    val viewModel: MainViewModel,
    val stateG0: MutableState<Boolean>, 
    val stateH0: State<Any?>, 
    val stateI0: State<Any?>, 
    val onSelect: Function1<Any?, Unit>, 
    val stateK0: MutableState<Boolean>, 
    val stateL0: MutableState<Boolean>, 
    val stateM0: MutableState<Boolean>, 
    val settings: AppSettings, 
    val flagO0: Boolean, 
    val permissionState: State<Any?>, 
    val sessionStore: SessionStore, 
    val analytics: Analytics, 
    val configStore: ConfigStore, 
    val onClose: Function0<Unit>, 
    val featureState: FeatureState, 
    val content: Function3<Any?, Any?, Any?, Unit>, 
    val onSettingsChange: Function1<Any?, Unit>, 
    val uiState: AppUiState, 
    val stateY0: MutableState<Boolean>, 
    val onDismiss: Function0<Unit>, 
    val stateA0: MutableState<Boolean>, 
    val onConfirm: Function0<Unit>, 
    val stateC0b: State<Any?>, 
    val onAction: Function1<Any?, Unit>, 
    val stateE0b: State<Any?>, 
    val keyboardState: KeyboardState, 
    val keyboardInput: KeyboardInput, 
    val stateH0b: MutableState<Boolean>, 
    val stateI0b: MutableState<Boolean>, 
    val stateJ0: MutableState<Boolean>, 
    val stateK0b: State<Any?>
) : Function2<Composer, Int, Unit> {
    // Runs once per composition or recomposition of this lambda. Its remember blocks and replace
    // groups must run in the same order on every pass, because the composer matches slots by
    // position.
    override fun invoke(o: Composer, o1: Int): Unit {
        val composer = o as Composer
        val value = (o1 as Int).toInt()
        // Skips all work only when the change bits report no changed inputs (value and 3 equal to
        // 2) and the composer lets skipping happen; otherwise the whole body runs.
        if (composer.shouldExecute((value and 3) != 2, value and 1)) {
            if (ComposerKt.isTraceInProgress()) {
                // Tracing calls come in pairs: this start is closed by traceEventEnd at the end of
                // the executed branch.
                ComposerKt.traceEventStart(1010719879, value, -1, "com.valmetia.newime.app.ValmetiaNewApp.<anonymous> (ValmetiaNewApp.kt:1006)")
            }
            val titleValue = titleState.value
            // A standard remember step: the cached callback is rebuilt when titleState changes or
            // when the slot still holds Composer.Empty on first composition. Otherwise the same
            // instance is reused, so Prompts.toast sees a stable callback.
            val changedTitle = composer.changed(titleState)
            var titleCallback = composer.rememberedValue()
            if (changedTitle || titleCallback === Composer.Empty) {
                titleCallback = StateActions(titleState, 16)
                composer.updateRememberedValue(titleCallback)
            }
            val titleCb = titleCallback as Function0<Unit>
            // Hands the current title message and its cached callback to Prompts.toast; the
            // trailing 0 and 28 are the change and default masks for the remaining parameters.
            Prompts.toast(titleValue, titleCb, null, null, null, composer, 0, 28)
            
            val subtitleValue = subtitleState.value
            // Same cache pattern as the title toast, keyed on subtitleState, which ConsentActions
            // and WithdrawConsentAction also receive below.
            val changedSubtitle = composer.changed(subtitleState)
            var subtitleCallback = composer.rememberedValue()
            if (changedSubtitle || subtitleCallback === Composer.Empty) {
                subtitleCallback = StateActions(subtitleState, 20)
                composer.updateRememberedValue(subtitleCallback)
            }
            val subtitleCb = subtitleCallback as Function0<Unit>
            Prompts.toast(subtitleValue, subtitleCb, null, null, null, composer, 0, 28)
            
            // Fills the whole available size, with the default fraction taken through the
            // default-argument mask.
            val containerModifier = SizeKt.`fillMaxSize$default`(Modifier.Companion, 0.0f, 1, null)
            // The "login" route gets a fixed white container; any other route uses the theme
            // background. For example, route "home" takes the background from
            // MaterialTheme.colorScheme.
            val containerColor = if (route == "login") {
                // Each branch opens its own replace group so that the theme read in the else
                // branch keeps its own slot group when the route switches.
                composer.startReplaceGroup(639207756)
                val white = Color.Companion.getWhite_0d7_KjU()
                composer.endReplaceGroup()
                white
            } else {
                composer.startReplaceGroup(639208945)
                val bg = MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getBackground_0d7_KjU()
                composer.endReplaceGroup()
                bg
            }
            
            // rememberComposableLambda keeps the lambda's identity stable across recompositions,
            // so the Scaffold slot can skip when its captured values are unchanged.
            val topBarLamb = ComposableLambdaKt.rememberComposableLambda(801113667, true, TopBarContent(5, webUrl, destinationRoute, route), composer, 54)
            // By position this is the Scaffold's bottom-bar slot; it captures the login-related
            // states also used below, so those states drive both the bar and the main content.
            val contentLamb = ComposableLambdaKt.rememberComposableLambda(1753450978, true, BottomBarContent(showMemberLogin, destination, navController, flagB, stateY, userId, stateU, stateV, stateW, stateT, navHostState), composer, 54)
            
            // Scaffold arguments in order: modifier, top bar, bottom bar, then defaults for the
            // snackbar host, floating button and its position, the chosen container color, a
            // default content color and insets, and the body lambda built from ScaffoldContent.
            ScaffoldKt.`Scaffold-TvnljyQ`(containerModifier, topBarLamb, contentLamb, null, null, 0, containerColor, 0L, null, 
                ComposableLambdaKt.rememberComposableLambda(-902799016, true, ScaffoldContent(navController, destinationRoute, stateZ, onRetry, stateC0, stateD0, stateE0, viewModel, stateG0, stateH0, stateI0, onSelect, stateK0, stateL0, stateM0, flagB, stateY, userId, stateU, stateV, stateW, stateT, context, accountRepository, settings, userState, flagO0, stateF, updateState, permissionState, sessionStore, analytics, configStore, onClose, featureState, content, onSettingsChange, consentRepository, subtitleState, showDisablePersonalizedAdsDialog, uiState, stateY0, onDismiss, flagS, stateA0, onConfirm, showWithdrawConsentDialog, stateC0b, onAction, stateE0b, keyboardState, keyboardInput, stateH0b, stateI0b), composer, 54),
                composer, 805306806, 440)
            
            // The personalised-ads and consent-withdrawal confirmations (AppContentDialogs.kt).
            AppContentDialogs(showDisablePersonalizedAdsDialog, ConsentActions(consentRepository, showDisablePersonalizedAdsDialog, accountRepository, subtitleState, 19), showWithdrawConsentDialog, WithdrawConsentAction(consentRepository, showWithdrawConsentDialog, accountRepository, subtitleState, onWithdrawConsent, context), composer, 0)

            // The cookie and uid values go on only while loginResult is null. Once a login result
            // exists, takeIf yields null for both, whatever the states hold.
            val cookie = stateV.value.takeIf { loginResult == null }
            val uid = stateW.value.takeIf { loginResult == null }
            // True when isWeb is set and webUrl is not "web", or whenever hasWebUrl is true. For
            // example, isWeb true with webUrl "web" and hasWebUrl false gives false.
            val webviewEnabled = if (isWeb && webUrl != "web" || hasWebUrl) true else false
            // Unchecked cast: stateH0 must hold a SessionStatus or null.
            val sessionStatus = stateH0.value as SessionStatus?
            val memberValue = membershipState.value as Membership?
            val isFreeMember = if (userState.isMember == false && memberValue != null && memberValue.enabled && memberValue.active > 0 && memberValue.type == MembershipType.FREE_MEMBERSHIP) true else false
            val memberGroup = membershipState.value as Membership?
            val membershipId = memberGroup?.membershipId
            val memberState = membershipState.value as Membership?
            var showMembership = true
            // showMembership differs from isFreeMember when no membership is loaded. A non-member
            // with a null membership keeps the default true. A member, or any isMember value other
            // than false, gets false. An enabled membership with active above 0 shows only if it
            // is FREE_MEMBERSHIP. A disabled one, or one with active 0, hides it.
            if (userState.isMember == false) {
                if (memberState != null) {
                    if (memberState.enabled && memberState.active > 0) {
                        showMembership = memberState.type == MembershipType.FREE_MEMBERSHIP
                    } else {
                        showMembership = false
                    }
                }
            } else {
                showMembership = false
            }
            val tick = stateK.value
            // All three conditions must hold: stateJ0 true, stateK0b holding true, and a granted
            // permission. The casts assume stateK0b holds a Boolean and permissionState a
            // PermissionStatus.
            val isWarning = if (stateJ0.value && (stateK0b.value as Boolean) && (permissionState.value as PermissionStatus).isGranted()) true else false
            val memberObj = membershipState.value as Membership?
            val expiration = if (memberObj != null) {
                val detailObj = membershipDetailState.value as MembershipDetail?
                if (detailObj != null) MembershipFormat.formatExpiration(memberObj.active, detailObj.label) else null
            } else {
                null
            }
            
            val changedPreparation = composer.changed(preparationViewModel)
            var cancelPreparationRef = composer.rememberedValue()
            if (changedPreparation || cancelPreparationRef === Composer.Empty) {
                // A bound reference to cancelPreparation on the current view model. It is keyed on
                // that instance, so a new view model yields a new reference rather than calling
                // into the old one.
                cancelPreparationRef = preparationViewModel::cancelPreparation
                composer.updateRememberedValue(cancelPreparationRef)
            }
            val cancelPreparationCb = cancelPreparationRef as KFunction<*>
            val changedCancelPreparation = composer.changed(cancelPreparationState)
            var onCancelPreparationState = composer.rememberedValue()
            if (changedCancelPreparation || onCancelPreparationState === Composer.Empty) {
                onCancelPreparationState = StateActions(cancelPreparationState, 18)
                composer.updateRememberedValue(onCancelPreparationState)
            }
            val onCancelPreparationStateCb = onCancelPreparationState as Function0<Unit>
            
            // Non-short-circuit or makes every changed call run on each pass, so the composer
            // records all eight keys. With ||, a true early key would leave later keys unrecorded
            // and break the slot order.
            val changedViewState = composer.changed(stateT) or composer.changed(stateU) or composer.changed(stateV) or composer.changed(stateW) or composer.changed(stateX) or composer.changed(cancelPreparationState) or composer.changed(stateY) or composer.changed(userId)
            var onViewStateCb = composer.rememberedValue()
            if (changedViewState || onViewStateCb === Composer.Empty) {
                // The callback captures userId and the seven states it is keyed on, so any change
                // to one of them builds a new LoginStateReset.
                onViewStateCb = LoginStateReset(userId, stateT, stateU, stateV, stateW, stateX, cancelPreparationState, stateY)
                composer.updateRememberedValue(onViewStateCb)
            }
            val onViewState = onViewStateCb as Function0<Unit>
            
            val changedOnReset = composer.changed(stateV) or composer.changed(stateW)
            var onResetCb = composer.rememberedValue()
            if (changedOnReset || onResetCb === Composer.Empty) {
                // Rebuilt only when stateV or stateW changes, the two states that also feed cookie
                // and uid above.
                onResetCb = PairedStateActions(4, stateV, stateW)
                composer.updateRememberedValue(onResetCb)
            }
            val onReset = onResetCb as Function0<Unit>
            
            // loginResult is keyed by its ordinal, with -1 standing for null. Switching from null
            // to the first constant changes the key from -1 to 0 and rebuilds the handler.
            val changedOnFinish = composer.changed(loginResult?.ordinal ?: -1) or composer.changed(loginUrl) or composer.changed(onNavigate) or composer.changed(stateT) or composer.changed(stateU) or composer.changed(flagB) or composer.changed(stateY) or composer.changed(userId) or composer.changed(cancelPreparationState) or composer.changed(flagC) or composer.changed(flagD) or composer.changed(onBack)
            var onFinishCb = composer.rememberedValue()
            if (changedOnFinish || onFinishCb === Composer.Empty) {
                // The handler captures the login result, URL, navigation and back callbacks, the
                // flags and four states. Any change in those twelve keys replaces it, so it never
                // acts on stale values.
                onFinishCb = LoginFinishHandler(loginResult, loginUrl, onNavigate, flagB, userId, flagC, flagD, onBack, stateT, stateU, stateY, cancelPreparationState)
                composer.updateRememberedValue(onFinishCb)
            }
            val onFinish = onFinishCb as Function1<Any?, Unit>
            
            // changedInstance compares navController by identity, so a new controller instance
            // rebuilds the navigator.
            val changedOnNavigate = composer.changed(stateF) or composer.changedInstance(navController)
            var onNavigateCb = composer.rememberedValue()
            if (changedOnNavigate || onNavigateCb === Composer.Empty) {
                onNavigateCb = RouteNavigator(navController, stateF, 0)
                composer.updateRememberedValue(onNavigateCb)
            }
            // The cached navigator is cast first to KFunction and then to a one-argument function,
            // the form MainContent.render expects.
            val onNavigateCb2 = onNavigateCb as KFunction<*> as Function1<Any?, Unit>
            
            val changedOnShowListBoard = composer.changed(stateK)
            var onShowListBoardCb = composer.rememberedValue()
            if (changedOnShowListBoard || onShowListBoardCb === Composer.Empty) {
                onShowListBoardCb = StateActions(stateK, 19)
                composer.updateRememberedValue(onShowListBoardCb)
            }
            val onShowListBoard = onShowListBoardCb as Function0<Unit>
            
            // Keyed on both membership states and the view model, so the refresh callback always
            // captures the current ones.
            val changedOnRefresh = composer.changed(membershipState) or composer.changed(membershipDetailState) or composer.changed(preparationViewModel)
            var onRefreshCb = composer.rememberedValue()
            if (changedOnRefresh || onRefreshCb === Composer.Empty) {
                onRefreshCb = MembershipRefresh(1, preparationViewModel, membershipState, membershipDetailState)
                composer.updateRememberedValue(onRefreshCb)
            }
            val onRefresh = onRefreshCb as Function0<Unit>
            
            // flagI is a plain Boolean key, so a flip between true and false rebuilds the callback
            // along with changes to the three states.
            val changedOnSync = composer.changed(flagI) or composer.changed(stateN) or composer.changed(stateK) or composer.changed(stateO)
            var onSyncCb = composer.rememberedValue()
            if (changedOnSync || onSyncCb === Composer.Empty) {
                onSyncCb = ToggleActions(flagI, stateN, stateK, stateO, 3)
                composer.updateRememberedValue(onSyncCb)
            }
            val onSync = onSyncCb as Function0<Unit>
            
            // Main screen content: the derived values from above plus every cached callback. The
            // cancelPreparation reference is cast to a no-argument function here, and the three
            // trailing zeros are the change masks.
            MainContent.render(webviewEnabled, cookie, uid, isEnabled, userId, onCancelPreparationStateCb, loginResult, loginUrl, hasWebUrl, onViewState, onReset, saveableStateHolder, onFinish, onNavigateCb2, context, sessionStatus, onResult, isFreeMember, membershipId, showMembership, flagI, flagJ, tick, onShowListBoard, isWarning, expiration, onRefresh, cancelPreparationCb as Function0<Unit>, onSync, composer, 0, 0, 0)
            val membershipPlans = MembershipFormat.plans
            
            // The member-login overlay is composed only when flagQ is true and webUrl is not
            // "web". Both branches open a group so the shared endReplaceGroup below stays
            // balanced.
            if (flagQ && !(webUrl == "web")) {
                composer.startReplaceGroup(-1645466905)
                // SaveableStateProvider keeps the overlay's saved state under the key
                // "member-login", so it comes back when the overlay leaves composition and later
                // returns under the same key.
                saveableStateHolder.SaveableStateProvider("member-login", ComposableLambdaKt.rememberComposableLambda(366962101, true, MemberLoginContent(saveableStateHolder, stateK0, stateL0, stateM0, titleState, stateF, navController, uiState, stateH0b), composer, 54) as Function2<Any?, Any?, Unit>, composer, 54)
            } else {
                // An empty group stands in for the overlay so the group structure matches in both
                // branches.
                composer.startReplaceGroup(-1703358661)
            }
            composer.endReplaceGroup()
            
            // The update dialog needs flagS true, an available update and flagW false. If any one
            // fails, only an empty group is emitted.
            if (flagS && updateState.available && !flagW) {
                composer.startReplaceGroup(-1643882309)
                // Two separate callbacks wrap onUpdate with different CallbackActions codes. Each
                // has its own remembered slot, so both are keyed on onUpdate on their own.
                val changedDismissUpdate = composer.changed(onUpdate)
                var dismissUpdateCallback = composer.rememberedValue()
                if (changedDismissUpdate || dismissUpdateCallback === Composer.Empty) {
                    dismissUpdateCallback = CallbackActions(onUpdate, 14)
                    composer.updateRememberedValue(dismissUpdateCallback)
                }
                val dismissUpdateCb = dismissUpdateCallback as Function0<Unit>
                
                val changedOnUpdateAction = composer.changed(onUpdate)
                var onUpdateActionCallback = composer.rememberedValue()
                if (changedOnUpdateAction || onUpdateActionCallback === Composer.Empty) {
                    onUpdateActionCallback = CallbackActions(onUpdate, 15)
                    composer.updateRememberedValue(onUpdateActionCallback)
                }
                val onUpdateActionCb = onUpdateActionCallback as Function0<Unit>
                
                // The dialog receives the update state, both cached callbacks and the raw
                // onUpdateDismiss, which is passed through without caching.
                UpdateDialog.show(updateState, dismissUpdateCb, onUpdateActionCb, onUpdateDismiss, composer, 0)
            } else {
                composer.startReplaceGroup(-1703358661)
            }
            composer.endReplaceGroup()
            
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            // When skipping, the composer keeps everything emitted last time for this group, and
            // none of the derived values or callbacks are recomputed.
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
