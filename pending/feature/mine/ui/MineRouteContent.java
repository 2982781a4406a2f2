/*
 * Compose content lambda for two login screens, chosen by the constructor used: kind 0 for a
 * full-screen login route and kind 1 for the page route. Both branches read the login part of the
 * current MinePageUiState. They cache function objects bound to the view model's sendSms, login,
 * onPhoneChanged, onCodeChanged and onLoginAgreementChanged in composer slots, then pass them to
 * LoginComposables.LoginPanel. extra is cast differently in each branch, so it must match the
 * constructor used. When Compose reports nothing changed, both branches skip to the group end.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.State;
import androidx.compose.ui.Modifier;

import app.ui.DispatchLambda;
import app.ui2.AnnouncementDialogs;
import com.valmetia.newime.feature.mine.MinePageViewModel;
import speech.FunctionRefDispatcher;
import speech.ReceiverAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.reflect.KFunction;

public final class MineRouteContent implements Function2 {
    /**
     * 0 comes from the constructor taking onLoggedIn, and 1 from the one taking a
     * Modifier.Companion. invoke treats any value other than 0 as the page route.
     */
    public final int kind;
    public final Function0 onBack;
    // Function1 for the login route, Modifier.Companion for the page route
    public final Object extra;
    /**
     * For kind 0 it is only combined with onLoggedIn into a remembered handler; for kind 1 it is
     * passed to LoginPanel directly.
     */
    public final Function2 content;
    public final MinePageViewModel viewModel;
    /**
     * Compose State read inside invoke, so each run sees the latest login state rather than a
     * value fixed at construction.
     */
    public final State uiState;

    /**
     * Route variant: onLoggedIn is stored in extra and later cast back to Function1.
     */
    public MineRouteContent(Function0 onBack, Function1 onLoggedIn, Function2 content, MinePageViewModel minePageViewModel, State state) {
        this.kind = 0;
        this.onBack = onBack;
        this.extra = onLoggedIn;
        this.content = content;
        this.viewModel = minePageViewModel;
        this.uiState = state;
    }

    /**
     * Page variant: the Modifier.Companion goes into extra and is handed to LoginPanel as its
     * modifier.
     */
    public MineRouteContent(Function0 onBack, Function2 content, MinePageViewModel minePageViewModel, Modifier.Companion companion, State state) {
        this.kind = 1;
        this.onBack = onBack;
        this.content = content;
        this.viewModel = minePageViewModel;
        this.extra = companion;
        this.uiState = state;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        // Compose change bits for this call; the low two bits decide whether the body can be
        // skipped.
        int intValue = ((Integer) p2).intValue();
        switch (this.kind) {
            case 0:
                // The body runs when the low two bits are not 2 or when bit 0 asks for a forced
                // run. For p2 = 2 the first argument is false and bit 0 is clear, so the composer
                // may skip to the group end. p2 = 3 passes true and 1.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    // Tracing happens only while a trace is in progress, and each start is paired
                    // with traceEventEnd after LoginPanel.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-341282091, intValue, -1, "com.valmetia.newime.feature.mine.LoginFullScreenRoute.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LoginBottomDialog.kt:71)");
                    }
                    // An announcement dialog with a fixed id and fixed texts is composed ahead of
                    // the login panel on each run of this branch.
                    AnnouncementDialogs.ShowAnnouncementDialog("dialog.login.sms", "登录账号", "输入手机号和验证码，阅读协议后登录，或关闭返回", false, composer, 438);
                    Function1 onLoggedIn = (Function1) this.extra;
                    // The handler depends on both onLoggedIn and content, so the two changed
                    // results are ORed. A different value in either forces a new DispatchLambda.
                    boolean zChanged = composer.changed(onLoggedIn);
                    Function2 content = this.content;
                    boolean zChanged2 = composer.changed(content) | zChanged;
                    Object obj3 = composer.rememberedValue();
                    Object obj4 = Composer.Companion.getEmpty();
                    // Empty marks a slot that was never written, so the first composition always
                    // builds the handler. Later runs reuse the stored one until an input changes.
                    if (zChanged2 || obj3 == obj4) {
                        obj3 = new DispatchLambda(9, onLoggedIn, content);
                        composer.updateRememberedValue(obj3);
                    }
                    // Each rememberedValue call reads the next slot in order. These remembered
                    // blocks must keep their order and count across runs, or values would be read
                    // from the wrong slots.
                    Function2 loginHandler = (Function2) obj3;
                    LoginUiState loginUiState = ((MinePageUiState) this.uiState.getValue()).login;
                    MinePageViewModel minePageViewModel = this.viewModel;
                    // changedInstance compares by identity. A new view model object rebuilds all
                    // five bound function objects, while the same instance reuses the cached ones.
                    boolean zChangedInstance = composer.changedInstance(minePageViewModel);
                    Object rememberedValue = composer.rememberedValue();
                    if (zChangedInstance || rememberedValue == obj4) {
                        // A KFunction bound to the view model's no-argument sendSms; LoginPanel
                        // receives it as a Function0.
                        rememberedValue = new ReceiverAction(0, minePageViewModel, MinePageViewModel.class, "sendSms", "sendSms()V", 0, 27);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    KFunction kFunction = (KFunction) rememberedValue;
                    Function0 sendSms = (Function0) kFunction;
                    boolean zChangedInstance2 = composer.changedInstance(minePageViewModel);
                    Object rememberedValue2 = composer.rememberedValue();
                    if (zChangedInstance2 || rememberedValue2 == obj4) {
                        rememberedValue2 = new ReceiverAction(0, minePageViewModel, MinePageViewModel.class, "login", "login()V", 0, 28);
                        composer.updateRememberedValue(rememberedValue2);
                    }
                    KFunction kFunction2 = (KFunction) rememberedValue2;
                    Function0 login = (Function0) kFunction2;
                    boolean zChangedInstance3 = composer.changedInstance(minePageViewModel);
                    Object rememberedValue3 = composer.rememberedValue();
                    if (zChangedInstance3 || rememberedValue3 == obj4) {
                        // Bound to onPhoneChanged, which takes one String, so it is used as a
                        // Function1 of the typed phone number.
                        rememberedValue3 = new FunctionRefDispatcher(1, minePageViewModel, MinePageViewModel.class, "onPhoneChanged", "onPhoneChanged(Ljava/lang/String;)V", 0, 9);
                        composer.updateRememberedValue(rememberedValue3);
                    }
                    KFunction kFunction3 = (KFunction) rememberedValue3;
                    Function1 onPhoneChanged = (Function1) kFunction3;
                    boolean zChangedInstance4 = composer.changedInstance(minePageViewModel);
                    Object rememberedValue4 = composer.rememberedValue();
                    if (zChangedInstance4 || rememberedValue4 == obj4) {
                        rememberedValue4 = new FunctionRefDispatcher(1, minePageViewModel, MinePageViewModel.class, "onCodeChanged", "onCodeChanged(Ljava/lang/String;)V", 0, 10);
                        composer.updateRememberedValue(rememberedValue4);
                    }
                    KFunction kFunction4 = (KFunction) rememberedValue4;
                    Function1 onCodeChanged = (Function1) kFunction4;
                    boolean zChangedInstance5 = composer.changedInstance(minePageViewModel);
                    Object rememberedValue5 = composer.rememberedValue();
                    if (zChangedInstance5 || rememberedValue5 == obj4) {
                        // The agreement handler takes a boolean, per its signature string, and is
                        // passed on as a Function1.
                        rememberedValue5 = new FunctionRefDispatcher(1, minePageViewModel, MinePageViewModel.class, "onLoginAgreementChanged", "onLoginAgreementChanged(Z)V", 0, 11);
                        composer.updateRememberedValue(rememberedValue5);
                    }
                    Function1 onAgreementChanged = (Function1) ((KFunction) rememberedValue5);
                    Modifier.Companion companion = Modifier.Companion;
                    // Modifier.Companion is used here rather than extra, because in this branch
                    // extra holds onLoggedIn. The last int is a fixed flag value for this call.
                    LoginComposables.LoginPanel(this.onBack, loginHandler, loginUiState, sendSms, login, onPhoneChanged, onCodeChanged, onAgreementChanged, companion, composer, 100663296);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // Skipping leaves the previous output and slot contents in place, so no
                    // callbacks are rebuilt.
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1512755314, intValue, -1, "com.valmetia.newime.feature.mine.MinePageRoute.<anonymous> (MinePageRoute.kt:67)");
                    }
                    // Read before the remembered blocks, so the panel always gets the state
                    // current at this run.
                    LoginUiState loginUiState2 = ((MinePageUiState) this.uiState.getValue()).login;
                    MinePageViewModel minePageViewModel2 = this.viewModel;
                    boolean zChangedInstance6 = composer.changedInstance(minePageViewModel2);
                    Object rememberedValue6 = composer.rememberedValue();
                    // Same caching pattern as the route branch, with ActionReference in place of
                    // ReceiverAction for the two no-argument methods.
                    Object obj5 = Composer.Companion.getEmpty();
                    if (zChangedInstance6 || rememberedValue6 == obj5) {
                        rememberedValue6 = new ActionReference(0, minePageViewModel2, MinePageViewModel.class, "sendSms", "sendSms()V", 0, 5);
                        composer.updateRememberedValue(rememberedValue6);
                    }
                    KFunction kFunction5 = (KFunction) rememberedValue6;
                    Function0 sendSms2 = (Function0) kFunction5;
                    boolean zChangedInstance7 = composer.changedInstance(minePageViewModel2);
                    Object rememberedValue7 = composer.rememberedValue();
                    if (zChangedInstance7 || rememberedValue7 == obj5) {
                        rememberedValue7 = new ActionReference(0, minePageViewModel2, MinePageViewModel.class, "login", "login()V", 0, 6);
                        composer.updateRememberedValue(rememberedValue7);
                    }
                    KFunction kFunction6 = (KFunction) rememberedValue7;
                    Function0 login2 = (Function0) kFunction6;
                    boolean zChangedInstance8 = composer.changedInstance(minePageViewModel2);
                    Object rememberedValue8 = composer.rememberedValue();
                    if (zChangedInstance8 || rememberedValue8 == obj5) {
                        rememberedValue8 = new FunctionRefDispatcher(1, minePageViewModel2, MinePageViewModel.class, "onPhoneChanged", "onPhoneChanged(Ljava/lang/String;)V", 0, 18);
                        composer.updateRememberedValue(rememberedValue8);
                    }
                    KFunction kFunction7 = (KFunction) rememberedValue8;
                    Function1 onPhoneChanged2 = (Function1) kFunction7;
                    boolean zChangedInstance9 = composer.changedInstance(minePageViewModel2);
                    Object rememberedValue9 = composer.rememberedValue();
                    if (zChangedInstance9 || rememberedValue9 == obj5) {
                        rememberedValue9 = new FunctionRefDispatcher(1, minePageViewModel2, MinePageViewModel.class, "onCodeChanged", "onCodeChanged(Ljava/lang/String;)V", 0, 19);
                        composer.updateRememberedValue(rememberedValue9);
                    }
                    KFunction kFunction8 = (KFunction) rememberedValue9;
                    Function1 onCodeChanged2 = (Function1) kFunction8;
                    boolean zChangedInstance10 = composer.changedInstance(minePageViewModel2);
                    Object rememberedValue10 = composer.rememberedValue();
                    if (zChangedInstance10 || rememberedValue10 == obj5) {
                        rememberedValue10 = new FunctionRefDispatcher(1, minePageViewModel2, MinePageViewModel.class, "onLoginAgreementChanged", "onLoginAgreementChanged(Z)V", 0, 20);
                        composer.updateRememberedValue(rememberedValue10);
                    }
                    KFunction kFunction9 = (KFunction) rememberedValue10;
                    Function1 onAgreementChanged2 = (Function1) kFunction9;
                    // content is passed straight through, and the Modifier.Companion stored in
                    // extra becomes the modifier. The flag value is 0 here, unlike in the route
                    // branch.
                    LoginComposables.LoginPanel(this.onBack, this.content, loginUiState2, sendSms2, login2, onPhoneChanged2, onCodeChanged2, onAgreementChanged2, (Modifier.Companion) this.extra, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
