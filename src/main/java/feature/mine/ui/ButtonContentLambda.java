/*
 * Content body for the two button composables. It wraps a caller's row content lambda and, when
 * the runtime says to run, calls it with the stored RowScopeInstance. caseIndex 0 is the primary
 * button's body and any other value the outline button's. The two differ only in the trace key and
 * label they report, and trace calls are made only while a trace is in progress.
 */
package feature.mine.ui;

import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ButtonContentLambda implements Function2 {
    public final int caseIndex;
    public final ComposableLambda content;
    public final RowScopeInstance rowScope;

    public ButtonContentLambda(ComposableLambda content, RowScopeInstance rowScope, int caseIndex) {
        this.caseIndex = caseIndex;
        this.content = content;
        this.rowScope = rowScope;
    }

    public final Object invoke(Object p1, Object p2) {
        Composer $composer;
        switch (this.caseIndex) {
            case 0:
                $composer = (Composer) p1;
                int $changed = (Integer) p2;
                // The low two bits of the changed word decide whether this body may be skipped. A
                // value of 2 means nothing changed, and shouldExecute then decides using bit 0 as
                // the force flag. For example, a changed value of 2 allows a skip, while 3 or 0
                // makes the body run.
                if (!$composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
                    $composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1041857704, $changed, -1, "com.valmetia.newime.feature.mine.FidelityPrimaryButton.<anonymous>.<anonymous> (MinePageComponents.kt:230)");
                    }

                    ComposableLambda composableLambda = this.content;
                    Composer await = $composer;
                    Integer skip = 0;
                    // The content receives the row scope, the same composer and a changed value of
                    // 0, so it gets no skip hints from here and decides on its own.
                    Object invoke = composableLambda.invoke(this.rowScope, await, skip);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }

                return Unit.INSTANCE;
            default:
                $composer = (Composer) p1;
                int $changed1 = (Integer) p2;
                if (!$composer.shouldExecute(($changed1 & 3) != 2, $changed1 & 1)) {
                    $composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1782485489, $changed1, -1, "com.valmetia.newime.feature.mine.FidelityOutlineButton.<anonymous>.<anonymous> (MinePageComponents.kt:257)");
                    }

                    ComposableLambda composableLambda = this.content;
                    Composer await = $composer;
                    Integer skip = 0;
                    Object invoke = composableLambda.invoke(this.rowScope, await, skip);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }

                return Unit.INSTANCE;
        }
    }
}
