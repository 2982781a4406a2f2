/*
 * Captures the arguments of one of six composable calls and replays the chosen one when invoked
 * with a Composer, which lets a single class serve as the restart block for several screens. The
 * kind field, set by the constructor, picks the target: title bar, network error, video screen,
 * theme skin grid, phrases page, or verification code action. Because firstArg, secondArg and
 * callback are stored untyped, each branch casts them back, so a constructor must be paired with
 * the kind whose casts match what it stored.
 */
package app.ui2;

import app.keyboard.ui.KeyboardTextPanelsKt;
import app.home.state.HomeThemeContentKt;
import app.home.state.HomeUiState;
import app.config2.PhraseGroupConfig;
import feature.mine.ui.LoginUiState;
import feature.mine.ui.MineAccountScreensKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableCall implements Function2 {
    /**
     * Selects the branch in invoke: 0 title bar, 1 network error, 2 video screen, 3 theme grid, 4
     * phrases page, and 5 or any unmatched value the verification code action.
     */
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;
    public final int changedFlags;
    public final f3.e_2 callback;
    public final Modifier modifier;
    public final int changedFlags2;

    /**
     * Fixes kind to 3. Here changedFlags is an ordinary int argument for ThemeSkinGrid and
     * changedFlags2 holds the composer flags, the reverse of every other kind.
     */
    public ComposableCall(HomeUiState homeUiState, int changedFlags, Function1 secondArg, Function0 callback, Modifier modifier, int changedFlags2) {
        this.kind = 3;
        this.firstArg = homeUiState;
        this.changedFlags = changedFlags;
        this.secondArg = secondArg;
        this.callback = callback;
        this.modifier = modifier;
        this.changedFlags2 = changedFlags2;
    }

    /**
     * Fixes kind to 5 and stores the text in firstArg and the login state in secondArg, the order
     * the default branch reads them back in.
     */
    public ComposableCall(LoginUiState loginUiState, String text, Function0 callback, Modifier modifier, int changedFlags, int changedFlags2) {
        this.kind = 5;
        this.secondArg = loginUiState;
        this.firstArg = text;
        this.callback = callback;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    /**
     * Generic form with callers choosing kind; used for kind 4, where invoke casts both callback
     * and secondArg to Function1.
     */
    public ComposableCall(Object firstArg, f3.e_2 callback, f3.e_2 secondArg, Modifier modifier, int changedFlags, int changedFlags2, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.callback = callback;
        this.secondArg = secondArg;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    /**
     * Generic form for the two-string calls, kinds 1 and 2, where both texts are read back as
     * String.
     */
    public ComposableCall(String firstText, String secondText, Function0 callback, Modifier modifier, int changedFlags, int changedFlags2, int kind) {
        this.kind = kind;
        this.firstArg = firstText;
        this.secondArg = secondText;
        this.callback = callback;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                int intValue = ((Integer)changedArg).intValue();
                Composer composer = (Composer)composerArg;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                // Casting to Modifier.Companion means kind 0 works only when the stored modifier
                // is the bare Modifier companion; any chained modifier would throw
                // ClassCastException here.
                Modifier.Companion modifier = (Modifier.Companion)this.modifier;
                int changedFlags2 = this.changedFlags2;
                AppPageComponentsKt.AppPageTitleBar((String)this.firstArg, (Function0)this.callback, (ComposableLambda)this.secondArg, modifier, composer, updateChangedFlags, changedFlags2);
                return f3.z_2.a;
            }
            case 1: {
                int intValue = ((Integer)changedArg).intValue();
                Composer composer = (Composer)composerArg;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                String firstText = (String)this.firstArg;
                String secondText = (String)this.secondArg;
                Modifier modifier = this.modifier;
                int changedFlags2 = this.changedFlags2;
                NetworkErrorContentKt.NetworkErrorContent(firstText, secondText, (Function0)this.callback, modifier, composer, updateChangedFlags, changedFlags2);
                return f3.z_2.a;
            }
            case 2: {
                int intValue = ((Integer)changedArg).intValue();
                Composer composer = (Composer)composerArg;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                String firstText = (String)this.firstArg;
                String secondText = (String)this.secondArg;
                Function0 callback = (Function0)this.callback;
                // Kind 2 carries the same precondition as kind 0: only the bare Modifier companion
                // passes this cast.
                Modifier.Companion modifier = (Modifier.Companion)this.modifier;
                int changedFlags2 = this.changedFlags2;
                SharedContentKt.VideoContentScreen(firstText, secondText, callback, modifier, composer, updateChangedFlags, changedFlags2);
                return f3.z_2.a;
            }
            case 3: {
                int intValue = ((Integer)changedArg).intValue();
                Composer composer = (Composer)composerArg;
                // Unlike the other branches, the lowest bit is ORed into changedFlags2, because
                // the theme constructor stores the composer flags there and passes changedFlags on
                // as the grid's own int argument.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2 | 1);
                HomeUiState homeUiState = (HomeUiState)this.firstArg;
                int changedFlags = this.changedFlags;
                Function1 secondArg = (Function1)this.secondArg;
                Function0 callback = (Function0)this.callback;
                Modifier modifier = this.modifier;
                HomeThemeContentKt.ThemeSkinGrid(homeUiState, changedFlags, secondArg, callback, modifier, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            case 4: {
                int intValue = ((Integer)changedArg).intValue();
                Composer composer = (Composer)composerArg;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                Modifier modifier = this.modifier;
                int changedFlags2 = this.changedFlags2;
                KeyboardTextPanelsKt.PhrasesPage((PhraseGroupConfig)this.firstArg, (Function1)this.callback, (Function1)this.secondArg, modifier, composer, updateChangedFlags, changedFlags2);
                return f3.z_2.a;
            }
            default: {
                int intValue = ((Integer)changedArg).intValue();
                Composer composer = (Composer)composerArg;
                // Reached for kind 5 and for any kind outside 0 to 4, so an unexpected kind fails
                // with a ClassCastException rather than being ignored, unless its fields happen to
                // match these casts.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                String text = (String)this.firstArg;
                Modifier modifier = this.modifier;
                int changedFlags2 = this.changedFlags2;
                MineAccountScreensKt.VerificationCodeAction((LoginUiState)this.secondArg, text, (Function0)this.callback, modifier, composer, updateChangedFlags, changedFlags2);
                return f3.z_2.a;
            }
        }
    }
}
