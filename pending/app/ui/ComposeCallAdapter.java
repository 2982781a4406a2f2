/*
 * Packs six composable calls into one two-argument function of a Composer and an Integer, so a
 * call can be stored and run again later. Each constructor fixes kind and fills four final payload
 * fields. invoke switches on kind, casts the payload back to the types the chosen composable
 * takes, and calls it with the given Composer. Nothing changes after construction, so every
 * invocation repeats the same call.
 */
package app.ui;

import app.config2.TutorialVideo;

import app.member.PurchaseConfirmationDialogsKt;

import app.settings.backup.UserSettings;

import app.tutorial.TutorialScreenKt;

import app.ui.settings.SidebarSymbolsContent;

import app.ui2.AppFeedbackKt;
import app.ui2.AppPageComponents;
import app.ui2.ButtonEmphasis;

import app.ui.colors.AppTextColors;

import app.ui.theme.AppTheme;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import f3.z_2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposeCallAdapter implements Function2 {

    /**
     * Kinds 0–2 hold a ComposableLambda here, kind 3 a Function0, kind 4 a Function3 and kind 5 a
     * Modifier.
     */
    public final Object lambda;
    /**
     * Kinds 0 to 5 hold, in order, an AppTheme, String, Modifier, String, UserSettings or
     * TutorialVideo.
     */
    public final Object value;
    /**
     * Kinds 0–2 use this as the changed mask; kinds 3–5 pass it as an ordinary int argument.
     */
    public final int index;
    /**
     * Any value outside 0–4 runs the default TutorialVideoCard branch.
     */
    public final int kind;
    /**
     * Kinds 3–5 use this as the changed mask; kinds 0–2 pass it through unchanged as the last
     * argument.
     */
    public final int changedBits;

    public ComposeCallAdapter(int index, UserSettings userSettings, Function3 function3, int changedBits) {
        this.kind = 4;
        this.index = index;
        this.value = userSettings;
        this.lambda = function3;
        this.changedBits = changedBits;
    }

    /**
     * Only for kinds 0–2: value and lambda must match that branch's casts, so another kind would
     * cast them to types they are not.
     */
    public ComposeCallAdapter(Object value, ComposableLambda composableLambda, int index, int changedBits, int kind) {
        this.kind = kind;
        this.value = value;
        this.lambda = composableLambda;
        this.index = index;
        this.changedBits = changedBits;
    }

    public ComposeCallAdapter(int index, int changedBits, String label, Function0 function0) {
        this.kind = 3;
        ButtonEmphasis buttonEmphasis = ButtonEmphasis.LIGHT;
        this.index = index;
        this.value = label;
        this.lambda = function0;
        this.changedBits = changedBits;
    }

    /**
     * The Modifier is kept in the lambda field, and kind 5 reads it back as a Modifier.
     */
    public ComposeCallAdapter(TutorialVideo tutorialVideo, int index, Modifier modifier, int changedBits) {
        this.kind = 5;
        this.value = tutorialVideo;
        this.index = index;
        this.lambda = modifier;
        this.changedBits = changedBits;
    }

    /**
     * The second argument is only cast, or unboxed in kinds 3 and 4, and never read further; the
     * flags come from the stored fields.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer;
        z_2 unit = z_2.a;
        Object lambda = this.lambda;
        int index = this.index;
        Object value = this.value;
        int changedBits = this.changedBits;
        switch (this.kind) {
            case 0: {
                composer = (Composer) composerArg;
                Integer changed = (Integer) changedArg;
                // The mask is ORed with 1 before updateChangedFlags, which sets its lowest bit: an
                // index of 6 becomes 7.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(index | 1);
                ComposableLambda composableLambda = (ComposableLambda) lambda;
                AppTextColors.Provide((AppTheme) value, composableLambda, composer, updateChangedFlags, changedBits);
                return unit;
            }
            case 1: {
                composer = (Composer) composerArg;
                Integer changed = (Integer) changedArg;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(index | 1);
                ComposableLambda composableLambda = (ComposableLambda) lambda;
                AppFeedbackKt.AppFeedbackCard((String) value, composableLambda, composer, updateChangedFlags, changedBits);
                return unit;
            }
            case 2: {
                composer = (Composer) composerArg;
                Integer changed = (Integer) changedArg;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(index | 1);
                ComposableLambda composableLambda = (ComposableLambda) lambda;
                AppPageComponents.sectionCard((Modifier) value, composableLambda, composer, updateChangedFlags, changedBits);
                return unit;
            }
            case 3: {
                composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                // Here the roles of the two ints swap: changedBits is ORed with 1, and index goes
                // to the composable as its first argument.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                ButtonEmphasis buttonEmphasis = ButtonEmphasis.LIGHT;
                PurchaseConfirmationDialogsKt.ConfirmationButton(index, (String) value, (Function0) lambda, composer, updateChangedFlags);
                return unit;
            }
            case 4: {
                composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                UserSettings userSettings = (UserSettings) value;
                Function3 function3 = (Function3) lambda;
                SidebarSymbolsContent.sideSymbolTabView(index, userSettings, function3, composer, updateChangedFlags);
                return unit;
            }
            default: {
                composer = (Composer) composerArg;
                Integer changed = (Integer) changedArg;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                Modifier modifier = (Modifier) lambda;
                TutorialScreenKt.TutorialVideoCard((TutorialVideo) value, index, modifier, composer, updateChangedFlags);
                return unit;
            }
        }
    }
}
