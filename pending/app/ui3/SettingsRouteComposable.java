/*
 * Builds the body of one of six settings destinations selected by $r8$classId. Ids 0 to 4 map to
 * the input, handwriting, keyboard feedback, candidate text size and clipboard routes, and any
 * other id maps to the sidebar symbols route. Every case runs the same steps: check the arguments,
 * start a trace if one is in progress, enable a back handler while the route check returns true
 * for its route string, show the route with the shared callbacks, end the trace and return. Only
 * the route string, trace key and route function differ.
 */
package app.ui3;

import androidx.activity.compose.BackHandlerKt;
import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavBackStackEntry;

import app.ui.settings.SettingsRoutes;
import app.util.ComposeArgs;

import kotlin.jvm.functions.Function4;

public final class SettingsRouteComposable implements Function4 {
    /**
     * Fixed at construction; any value outside 0 to 4, such as 9 or -1, shows the sidebar symbols
     * route.
     */
    public final int $r8$classId;
    /**
     * Called with a route string, and its result is unboxed to boolean, so a null result throws;
     * that value enables or disables the back handler.
     */
    public final ShouldHandleImeEntryBackRef isRouteSelected;
    /**
     * Each case uses it both as the back handler's callback and as the route's callbacks argument,
     * so both share one object.
     */
    public final TutorialDetailCallbacks callbacks;

    public SettingsRouteComposable(ShouldHandleImeEntryBackRef isRouteSelected, TutorialDetailCallbacks callbacks,
            int $r8$classId) {
        this.$r8$classId = $r8$classId;
        this.isRouteSelected = isRouteSelected;
        this.callbacks = callbacks;
    }

    @Override
    public final Object invoke(Object scopeArg, Object entryArg, Object composerArg, Object changedArg) {
        // The four arguments are cast once before the switch, so a wrong type throws
        // ClassCastException before any case runs.
        int classId = this.$r8$classId;
        AnimatedContentScope scope = (AnimatedContentScope) scopeArg;
        NavBackStackEntry entry = (NavBackStackEntry) entryArg;
        Composer composer = (Composer) composerArg;
        Integer changedFlags = (Integer) changedArg;
        switch (classId) {
            case 0:
                {
                    // The checkArgs result is used only as the dirty value for traceEventStart.
                    int $dirty = ComposeArgs.checkArgs(changedFlags, scope, "$this$composable", entry, "it");
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1377783554, $dirty, -1,
                                "com.valmetia.newime.app.homeAndSettingsDestinations.<anonymous> (AppHomeSettingsDestinations.kt:258)");
                    }
                    boolean booleanValue = (Boolean) this.isRouteSelected.invoke("settings/input");
                    TutorialDetailCallbacks callbacks = this.callbacks;
                    // Back presses go to callbacks only while the check returned true for
                    // "settings/input"; otherwise this handler does not intercept them.
                    BackHandlerKt.BackHandler(booleanValue, callbacks, composer, 0, 0);
                    // Each case passes the same two nulls and 0 flags to its route function.
                    SettingsRoutes.InputRoute(callbacks, null, null, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                    return f3.z_2.a;
                }
            case 1:
                {
                    int $dirty = ComposeArgs.checkArgs(changedFlags, scope, "$this$composable", entry, "it");
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1926632605, $dirty, -1,
                                "com.valmetia.newime.app.homeAndSettingsDestinations.<anonymous> (AppHomeSettingsDestinations.kt:262)");
                    }
                    // Same steps as case 0, gated on "settings/handwriting".
                    boolean booleanValue = (Boolean) this.isRouteSelected.invoke("settings/handwriting");
                    TutorialDetailCallbacks callbacks = this.callbacks;
                    BackHandlerKt.BackHandler(booleanValue, callbacks, composer, 0, 0);
                    SettingsRoutes.HandwritingRoute(callbacks, null, null, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                    return f3.z_2.a;
                }
            case 2:
                {
                    int $dirty = ComposeArgs.checkArgs(changedFlags, scope, "$this$composable", entry, "it");
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-54469669, $dirty, -1,
                                "com.valmetia.newime.app.homeAndSettingsDestinations.<anonymous> (AppHomeSettingsDestinations.kt:287)");
                    }
                    // Same steps, gated on "settings/keyboardFeedback".
                    boolean booleanValue = (Boolean) this.isRouteSelected.invoke("settings/keyboardFeedback");
                    TutorialDetailCallbacks callbacks = this.callbacks;
                    BackHandlerKt.BackHandler(booleanValue, callbacks, composer, 0, 0);
                    SettingsRoutes.KeyboardFeedbackRoute(callbacks, null, null, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                    return f3.z_2.a;
                }
            case 3:
                {
                    int $dirty = ComposeArgs.checkArgs(changedFlags, scope, "$this$composable", entry, "it");
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1045020806, $dirty, -1,
                                "com.valmetia.newime.app.homeAndSettingsDestinations.<anonymous> (AppHomeSettingsDestinations.kt:291)");
                    }
                    // Same steps, gated on "settings/candidateTextSize".
                    boolean booleanValue = (Boolean) this.isRouteSelected.invoke("settings/candidateTextSize");
                    TutorialDetailCallbacks callbacks = this.callbacks;
                    BackHandlerKt.BackHandler(booleanValue, callbacks, composer, 0, 0);
                    SettingsRoutes.CandidateTextSizeRoute(callbacks, null, null, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                    return f3.z_2.a;
                }
            case 4:
                {
                    int $dirty = ComposeArgs.checkArgs(changedFlags, scope, "$this$composable", entry, "it");
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-647152979, $dirty, -1,
                                "com.valmetia.newime.app.homeAndSettingsDestinations.<anonymous> (AppHomeSettingsDestinations.kt:354)");
                    }
                    // Same steps, gated on "settings/clipboard".
                    boolean booleanValue = (Boolean) this.isRouteSelected.invoke("settings/clipboard");
                    TutorialDetailCallbacks callbacks = this.callbacks;
                    BackHandlerKt.BackHandler(booleanValue, callbacks, composer, 0, 0);
                    SettingsRoutes.ClipboardRoute(callbacks, null, null, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                    return f3.z_2.a;
                }
            // Reached for id 5 and every other value not matched above.
            default:
                {
                    int $dirty = ComposeArgs.checkArgs(changedFlags, scope, "$this$composable", entry, "it");
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1637704116, $dirty, -1,
                                "com.valmetia.newime.app.homeAndSettingsDestinations.<anonymous> (AppHomeSettingsDestinations.kt:358)");
                    }
                    boolean booleanValue = (Boolean) this.isRouteSelected.invoke("settings/sidebar");
                    TutorialDetailCallbacks callbacks = this.callbacks;
                    BackHandlerKt.BackHandler(booleanValue, callbacks, composer, 0, 0);
                    SettingsRoutes.SidebarSymbolsRoute(callbacks, null, null, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                    return f3.z_2.a;
                }
        }
    }
}
