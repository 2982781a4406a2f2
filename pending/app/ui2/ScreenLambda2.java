/*
 * Captures three object values and two int masks so that one of eight composable calls can be
 * repeated, with kind choosing the call. The three object fields are typed Object and reused
 * across kinds, so each branch casts them to what its call needs. Each constructor fills them in
 * an order tied to the kind it builds. Which of $changed and $changed1 gets bit 0 differs by
 * branch, and kinds 3 and 4 pass both masks unaltered, add the second invoke argument and return
 * the call's result.
 */
package app.ui2;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.ContentScale;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.compose.LifecycleEffectKt;
import androidx.navigation.NavGraph;
import androidx.navigation.NavHostController;
import androidx.navigation.compose.NavHostKt;

import app.ads.AdController;
import app.ads.AppAdUi;
import app.ui3.PhotoReadScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScreenLambda2 implements Function2 {

    // selects which composable is re-invoked; the captured values below are shared by all kinds
    public final int kind;
    /**
     * Holds a string for kinds 0, 2, 5 and 6, the confirm callback for kind 1, the lifecycle event
     * for kind 3, the NavHostController for kind 4 and the activity for kind 7.
     */
    public final Object $subject;
    public final Object $callback;
    public final Object $extra;
    public final int $changed;
    public final int $changed1;

    /**
     * General constructor; the caller must give param a kind whose casts fit subject, callback and
     * extra.
     */
    public ScreenLambda2(int changed, Object subject, int changed1, Object callback, int param, Object extra) {
        this.kind = param;
        this.$subject = subject;
        this.$callback = callback;
        this.$extra = extra;
        $changed = changed;
        $changed1 = changed1;
    }

    /**
     * Always builds kind 7, which has no case of its own and is handled by the default branch.
     * Example: with changed 0 and changed2 4, the replay calls showSplashAd(activity, controller,
     * 0, onDone, composer, updateChangedFlags(5)).
     */
    public ScreenLambda2(final ComponentActivity componentActivity, final AdController adController, final int changed, final Function0 function0,final int changed2) {
	this.kind = 7;
	$subject = componentActivity;
	$extra = adController;
	$changed = changed;
	$callback = function0;
	$changed1 = changed2;
    }

    public ScreenLambda2(final Lifecycle.Event event,final LifecycleOwner lifecycleOwner,final Function0 onEvent, final int changed,final int changed2) {
        this.kind = 3;
        this.$subject = event;
        this.$extra = lifecycleOwner;
        this.$callback = onEvent;
        $changed = changed;
        $changed1 = changed2;
    }

    /**
     * Used for kinds 5 and 6: model becomes extra, cast to ButtonEmphasis for kind 5 and to
     * Modifier for kind 6, while text becomes subject.
     */
    public ScreenLambda2(final Object model, final int changed,  final String text, final Function0 function0,final int changed2,final int param) {
        this.kind = param;
        this.$extra = model;
        $changed = changed;
        this.$subject = text;
        this.$callback = function0;
        $changed1 = changed2;
    }
    
    /**
     * dismiss goes into callback and confirm into subject, which matches the argument order of
     * showFullScreenDialog in branch 1.
     */
    public ScreenLambda2(Function0 dismiss,final Function0 confirm,final ComposableLambda content,final int changed,final int changed2) {
        this.kind = 1;
        this.$callback = dismiss;
        this.$subject = confirm;
        this.$extra = content;
        $changed = changed;
        $changed1 = changed2;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (kind) {
            case 0 -> {
                Composer $composer = (Composer) p0;
                int $changed = this.$changed | 1;
                // The title and button text here are fixed literals, not captured values; only
                // $changed gets bit 0, and $changed1 passes through as it is.
                AppDialog.MessageHost(
                        (String) $subject,
                        (Function0) $callback,
                        (DialogConfig) $extra,
                        "提示", "我知道了",
                        $composer,
                        RecomposeScopeImplKt.updateChangedFlags($changed),
                        $changed1
                );
            }
            case 1 -> {
                final Composer $composer = (Composer) p0;
	        AppDialog.showFullScreenDialog(
                        (Function0) this.$callback, (Function0) this.$subject,
                        (ComposableLambda) this.$extra,
                        $composer,
	                RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1),
                        this.$changed1
	         );
            }
            case 2 -> {
                final Composer $composer = (Composer) p0;
	        // In kinds 2, 5, 6 and 7 the roles of the masks swap: $changed goes unaltered into a
	        // regular parameter and $changed1 is the one that receives bit 0.
	        RemoteImageKt.RemoteImage(
                        (String) this.$subject,
                        (Modifier) this.$callback,
                        (ContentScale) this.$extra,
                        this.$changed,
	                $composer,
	                RecomposeScopeImplKt.updateChangedFlags(this.$changed1 | 1)
	        );
            }
            case 3 -> {
                // Returns the call's own result instead of Unit, with both masks unaltered and the
                // second invoke argument cast to Integer.
                return LifecycleEffectKt.i(
	                (Lifecycle.Event) this.$subject,
	                (LifecycleOwner) this.$extra,
	                (Function0) this.$callback,
	                this.$changed,
	                this.$changed1,
	                (Composer) p0,
	                (Integer) p1
	        );
            }
            case 4 ->{
                return NavHostKt.v(
	                (NavHostController) this.$subject,
	                (NavGraph) this.$callback,
	                (Modifier) this.$extra,
	                this.$changed,
	                this.$changed1,
	                (Composer) p0,
	                (Integer) p1
	                );
            }
            case 5 -> {
                final Composer $composer = (Composer) p0;
	        PhotoReadScreenKt.photoPreviewSideAction(
                    ((ButtonEmphasis) this.$extra),
                    this.$changed,
                    ((String) this.$subject),
                    (Function0) this.$callback,
                    $composer,
                    RecomposeScopeImplKt.updateChangedFlags(this.$changed1 | 1)
	        );
            }
            case 6 -> {
                final Composer $composer = (Composer) p0;
	        PhotoReadScreenKt.photoReadResultAction(
                        this.$changed,
                        RecomposeScopeImplKt.updateChangedFlags(this.$changed1 | 1),
                        $composer,
	                 (Modifier) this.$extra,
	                 (String) this.$subject,
		         (Function0) this.$callback);
            }
            default -> {
	        final Composer $composer = (Composer) p0;
                AppAdUi.showSplashAd((ComponentActivity) this.$subject, (AdController) this.$extra, this.$changed, (Function0) this.$callback, $composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed1 | 1));
            }
        }
        return Unit.INSTANCE;
    }
 
}
