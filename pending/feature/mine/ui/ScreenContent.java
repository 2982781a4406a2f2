/*
 * Restart body shared by three screens, picked by the constructor used: kind 0 recalls LoginPanel,
 * kind 1 LoginForm and kind 2 voiceSettingsScreen. The loosely typed fields first, second,
 * content, state and modifier hold different arguments in each kind and are cast back in invoke.
 * Each field must therefore hold the type its kind's branch expects. Every branch forces a rerun
 * by ORing 1 into the stored change bits.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.settings.backup.SpeechSpeakerCatalog;
import app.settings.backup.UserSettings;
import app.ui.settings.VoiceSettingsContent;
import app.ui3.PageCloseAction;

import java.util.List;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ScreenContent implements Function2 {
    public final int kind;
    /**
     * Function0 for kinds 0 and 1, UserSettings for kind 2.
     */
    public final Object first;
    /**
     * For kind 2 this holds the PageCloseAction, which invoke casts back.
     */
    public final Function0 action;
    /**
     * Function0 for kinds 0 and 1, SpeechSpeakerCatalog for kind 2.
     */
    public final Object second;
    public final Function content;
    public final Function1 onFirstChange;
    public final Function1 onSecondChange;
    public final Modifier modifier;
    /**
     * LoginUiState for kinds 0 and 1, a List for kind 2.
     */
    public final Object state;
    public final Function1 onThirdChange;
    public final int changed;

    /**
     * Form variant, kind 1: the login state comes first, and the two Function0 values go into
     * first and second in that order.
     */
    public ScreenContent(LoginUiState loginUiState, Function0 function0, Function0 action, Function1 onFirstChange, Function1 onSecondChange, Function1 onThirdChange, Function0 function02, Function2 content, Modifier modifier, int changed) {
        this.kind = 1;
        this.state = loginUiState;
        this.first = function0;
        this.action = action;
        this.onFirstChange = onFirstChange;
        this.onSecondChange = onSecondChange;
        this.onThirdChange = onThirdChange;
        this.second = function02;
        this.content = content;
        this.modifier = modifier;
        this.changed = changed;
    }

    /**
     * Panel variant, kind 0: the modifier must be a Modifier.Companion, since invoke casts it back
     * to that type.
     */
    public ScreenContent(Function0 function0, Function2 content, LoginUiState loginUiState, Function0 action, Function0 function02, Function1 onFirstChange, Function1 onSecondChange, Function1 onThirdChange, Modifier.Companion companion, int changed) {
        this.kind = 0;
        this.first = function0;
        this.content = content;
        this.state = loginUiState;
        this.action = action;
        this.second = function02;
        this.onFirstChange = onFirstChange;
        this.onSecondChange = onSecondChange;
        this.onThirdChange = onThirdChange;
        this.modifier = companion;
        this.changed = changed;
    }

    /**
     * Voice settings variant, kind 2: content holds a Function3 and state holds the list, and both
     * are cast back in the default branch.
     */
    public ScreenContent(UserSettings userSettings, PageCloseAction pageCloseAction, SpeechSpeakerCatalog speakerCatalog, Function3 function3, Function1 onFirstChange, Function1 onSecondChange, Modifier.Companion companion, List list, Function1 onThirdChange, int changed) {
        this.kind = 2;
        this.first = userSettings;
        this.action = pageCloseAction;
        this.second = speakerCatalog;
        this.content = function3;
        this.onFirstChange = onFirstChange;
        this.onSecondChange = onSecondChange;
        this.modifier = companion;
        this.state = list;
        this.onThirdChange = onThirdChange;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        switch (this.kind) {
            case 0:
                int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // The argument order follows LoginPanel, which differs from LoginForm's below: the
                // state goes third here but first there.
                LoginComposables.LoginPanel((Function0) this.first, (Function2) this.content, (LoginUiState) this.state, this.action, (Function0) this.second, this.onFirstChange, this.onSecondChange, this.onThirdChange, (Modifier.Companion) this.modifier, composer, iUpdateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                LoginComposables.LoginForm((LoginUiState) this.state, (Function0) this.first, this.action, this.onFirstChange, this.onSecondChange, this.onThirdChange, (Function0) this.second, (Function2) this.content, this.modifier, composer, iUpdateChangedFlags2);
                return Unit.INSTANCE;
            default:
                int iUpdateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Any kind other than 0 or 1 lands here, so these casts assume the third
                // constructor built this object.
                VoiceSettingsContent.voiceSettingsScreen((UserSettings) this.first, (PageCloseAction) this.action, (SpeechSpeakerCatalog) this.second, (Function3) this.content, this.onFirstChange, this.onSecondChange, (Modifier.Companion) this.modifier, (List) this.state, this.onThirdChange, composer, iUpdateChangedFlags3);
                return Unit.INSTANCE;
        }
    }
}
