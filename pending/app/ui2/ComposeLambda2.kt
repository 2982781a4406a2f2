/*
 * Runs one of twenty-two three-argument lambda bodies in a single Function3 class, chosen by the
 * index given to the constructor. Most bodies are composable content slots. Each takes a row,
 * column or lazy-item scope, the current Composer and an Int of changed flags, then either
 * composes or skips to the end of its group. When it composes, it emits a Text, an EmptyState call
 * or an inline column node, with trace events around it when tracing is on. Branches 7 and 8 are
 * measure blocks that return a layout result, and the remaining branches only cast their
 * arguments.
 */
package app.ui2

import android.os.Trace
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.coroutines.CoroutineContextHolder
import app.ime.util.ImeMath
import app.keyboard.ui.PlaceableLayout
import app.layout.PlacementLambda
import app.palette.ColorPalette
import app.ui.TextStyles

/**
 * The index fixes one branch for the life of the instance. Values 0 through 21 each have their own
 * branch, and any other value, negatives included, goes to the else branch. No other state is
 * kept, so two instances with the same index behave the same.
 */
class ComposeLambda2(private val index: Int) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * The meaning of p1, p2 and p3 depends on the branch, and every cast is unchecked, so
     * arguments of the wrong type throw ClassCastException. Branches 7 and 8 return the result of
     * MeasureScope.layout; every other branch falls through to return Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (index) {
            0 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                // The first argument to shouldExecute is false only when the changed flags masked
                // with 17 equal exactly 16. For example, changedValue 16 gives 16 and 17 = 16, so
                // it is false and the body may be skipped. Values 0 and 17 give true. The low bit
                // is passed on separately as the second argument.
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        // The fixed integer key and label name this body in composition traces.
                        // Each traceEventStart here is matched by the traceEventEnd after the
                        // content, and both are guarded by the same isTraceInProgress check.
                        traceEventStart(1240169689, changedValue, -1, "com.valmetia.newime.core.ui.ComposableSingletons\$AppDialogKt.lambda\$1240169689.<anonymous> (AppDialog.kt:568)")
                    }
                    // The text colour is looked up through ImeMath.currentColors with this
                    // composer each time the body executes, so it is not captured once. Font size
                    // and line height are fixed at 16 and 24 sp.
                    androidx.compose.material3.Text("\u4e0d\u540c\u610f", color = ImeMath.currentColors(composerValue, 0).textPrimary(), fontSize = 16.sp, lineHeight = 24.sp)
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    // On skip, the composer jumps past this group and the Text emitted earlier
                    // stays in place without being rebuilt.
                    composerValue.skipToGroupEnd()
                }
            }
            1 -> {
                val column = p1 as ColumnScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(271554399, changedValue, -1, "com.valmetia.newime.core.ui.ComposableSingletons\$SharedContentKt.lambda\$271554399.<anonymous> (SharedContent.kt:125)")
                    }
                    // The error colour is read from MaterialTheme.colorScheme when the body
                    // executes. Branch 2 follows the same pattern with a different string.
                    Text("\u5185\u5bb9\u5730\u5740\u672a\u914d\u7f6e", color = MaterialTheme.colorScheme.error)
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            2 -> {
                val column = p1 as ColumnScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(1781576224, changedValue, -1, "com.valmetia.newime.core.ui.ComposableSingletons\$SharedContentKt.lambda\$1781576224.<anonymous> (SharedContent.kt:127)")
                    }
                    Text("\u5185\u5bb9\u5730\u5740\u4e0d\u53d7\u4fe1\u4efb", color = MaterialTheme.colorScheme.error)
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            3 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (androidx.compose.runtime.isTraceInProgress()) {
                        traceEventStart(-588465667, changedValue, -1, "com.valmetia.newime.core.ui.ComposableSingletons\$SharedContentKt.lambda\$-588465667.<anonymous> (SharedContent.kt:312)")
                    }
                    // Same label as branches 4, 13, 14 and 16, but only this one sets a colour,
                    // which is textSecondary from the current colours. The others use Text
                    // defaults.
                    androidx.compose.material3.Text("\u91cd\u65b0\u52a0\u8f7d", color = ImeMath.currentColors(composerValue, 0).textSecondary())
                    if (androidx.compose.runtime.isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            4 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-1030595458, changedValue, -1, "com.valmetia.newime.feature.home.ComposableSingletons\$HomeVoiceReadingContentKt.lambda\$-1030595458.<anonymous> (HomeVoiceReadingContent.kt:153)")
                    }
                    androidx.compose.material3.Text("\u91cd\u65b0\u52a0\u8f7d")
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            5 -> {
                val item = p1 as LazyItemScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(1013724536, changedValue, -1, "com.valmetia.newime.feature.keyboard.ComposableSingletons\$KeyboardTextPanelsKt.lambda\$1013724536.<anonymous> (KeyboardTextPanels.kt:381)")
                    }
                    // From here to endNode, the code builds a column layout node by hand instead
                    // of calling a Column composable. It runs inside the same restart group as the
                    // other branches.
                    val modifier = Modifier.fillMaxWidth()
                    val centerHorizontally = Alignment.CenterHorizontally
                    // Children are stacked from the top and centred horizontally inside the
                    // full-width node.
                    val policy = columnMeasurePolicy(Arrangement.Top, centerHorizontally)
                    // The key hash and the composition locals are read before the node starts, so
                    // they describe the caller's position in the composition and not the new
                    // node's.
                    val currentCompositeKeyHash = composerValue.compoundKeyHash
                    val currentCompositionLocalMap = composerValue.currentCompositionLocalMap
                    // The modifier is materialized against this composer before the node exists.
                    // It is applied to the node last, after the measure policy and the locals.
                    val materialized = composerValue.materializeModifier(modifier)
                    val constructor = ComposeUiNode.Constructor
                    // Emitting a ComposeUiNode needs an Applier. Otherwise invalidApplier is
                    // called before any node work begins.
                    if (composerValue.applier !is Applier<*>) {
                        invalidApplier()
                    }
                    // startReusableNode must be matched by endNode below. In between, either
                    // createNode or useNode must run exactly once.
                    composerValue.startReusableNode()
                    // When inserting for the first time, a fresh node is built from
                    // ComposeUiNode.Constructor. On recomposition, useNode reuses the node already
                    // in that slot.
                    if (composerValue.inserting) {
                        composerValue.createNode(constructor)
                    } else {
                        composerValue.useNode()
                    }
                    // Inline Column node setup: policy, locals, key hash, then modifier
                    val updater = Updater<ComposeUiNode>(composerValue)
                    // The measure policy and the composition locals are set through the Updater,
                    // which writes them to the node.
                    updater.set(policy, ComposeUiNode.SetMeasurePolicy)
                    updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is stored as a remembered value and pushed to the node only on
                    // first insert or when it changed. For example, if the stored value equals the
                    // current hash during recomposition, the apply call is skipped.
                    if (composerValue.inserting || composerValue.rememberedValue() != currentCompositeKeyHash) {
                        composerValue.updateRememberedValue(currentCompositeKeyHash)
                        composerValue.apply(currentCompositeKeyHash, setCompositeKeyHash)
                    }
                    // The modifier is set after the key hash, which follows the order given by the
                    // note above.
                    updater.set(materialized, ComposeUiNode.SetModifier)
                    // EmptyState runs inside the node opened above, so anything it emits becomes a
                    // child of this column. It gets a fixed height of 160 dp and a tint taken from
                    // the palette's emptyHint value.
                    EmptyState(
                        "\u6682\u65e0\u53ef\u7528\u7684\u8bed\u5f55",
                        Modifier.fillMaxWidth().height(160.dp),
                        tint = Color((ImeMath.currentColors(composerValue, 0).palette as ColorPalette).emptyHint),
                    )
                    // endNode closes the node opened by startReusableNode. It must run before the
                    // trace end so that composer groups and trace events stay nested correctly.
                    composerValue.endNode()
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            6 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-183894917, changedValue, -1, "com.valmetia.newime.feature.keyboard.ComposableSingletons\$KeyboardToolbarPanelsKt.lambda\$-183894917.<anonymous> (KeyboardToolbarPanels.kt:294)")
                    }
                    // The colour is read before the inner size trace starts, so it sits outside
                    // that nested trace section.
                    val color = ImeMath.currentColors(composerValue, 0).textTitle()
                    if (isTraceInProgress()) {
                        // A second trace pair is nested inside the body's own pair and surrounds a
                        // constant size. The inner end closes before the Text is emitted, and the
                        // outer end follows the Text.
                        traceEventStart(1045914143, 0, -1, "com.valmetia.newime.core.designsystem.AppTextSize.<get-Body> (AppTypography.kt:40)")
                    }
                    // The size is the constant 18 sp, not a value read from any style object.
                    val size = 18.sp
                    if (isTraceInProgress()) traceEventEnd()
                    Text("\u9ed8\u8ba4\u8f93\u5165\u6cd5", color = color, fontSize = size)
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            7 -> {
                val measureScope = p1 as MeasureScope
                val measurable = p2 as Measurable
                val constraints = p3 as Constraints
                // The measurable is never measured. The node takes the minimum width and height
                // from the constraints, so with constraints of width 0..1080 and height 0..200 it
                // reports 0 by 0. Placement is handed to PlacementLambda(23).
                return measureScope.layout(constraints.minWidth, constraints.minHeight, placementBlock = PlacementLambda(23))
            }
            8 -> {
                val measureScope = p1 as MeasureScope
                val measurable = p2 as Measurable
                val constraints = p3 as Constraints
                // android.os.Trace sections must be ended on the thread that began them. The
                // finally block ends this one even if measuring throws.
                Trace.beginSection("IME.RootMeasure")
                try {
                    // The child is measured with the incoming constraints unchanged.
                    val placeable = measurable.measure(constraints)
                    // This node reports exactly the child's measured size. For example, a child
                    // measured at 1080 by 640 gives a 1080 by 640 layout, placed through
                    // PlaceableLayout with the placeable and 0.
                    return measureScope.layout(placeable.width, placeable.height, placementBlock = PlaceableLayout(placeable, 0))
                } finally {
                    // This line runs after layout has returned or after measure has thrown, so the
                    // section is always closed before control leaves this branch.
                    Trace.endSection()
                }
            }
            9 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(144943692, changedValue, -1, "com.valmetia.newime.feature.mine.ComposableSingletons\$MineAccountScreensKt.lambda\$144943692.<anonymous> (MineAccountScreens.kt:112)")
                    }
                    // Uses Text defaults for colour, size and weight.
                    Text("\u9000\u51fa\u767b\u5f55")
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            10 -> {
                val item = p1 as LazyItemScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-1269354242, changedValue, -1, "com.valmetia.newime.feature.mine.ComposableSingletons\$MineSupportScreensKt.lambda\$-1269354242.<anonymous> (MineSupportScreens.kt:136)")
                    }
                    // The EmptyState gets a minimum height of 240 dp instead of a fixed one, so it
                    // can grow. A second string is passed as its third argument.
                    EmptyState(
                        "\u6682\u65e0\u6d88\u606f",
                        Modifier.fillMaxWidth().heightIn(min = 240.dp),
                        "\u7cfb\u7edf\u901a\u77e5\u548c\u6d3b\u52a8\u6d88\u606f\u4f1a\u663e\u793a\u5728\u8fd9\u91cc\u3002",
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            11 -> {
                val item = p1 as LazyItemScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-1834681372, changedValue, -1, "com.valmetia.newime.feature.mine.ComposableSingletons\$MineSupportScreensKt.lambda\$-1834681372.<anonymous> (MineSupportScreens.kt:147)")
                    }
                    val modifier = Modifier.fillMaxWidth()
                    // The footer colour comes from the palette's listFooterText value after the
                    // same ColorPalette cast used in branch 5.
                    val color = Color((ImeMath.currentColors(composerValue, 0).palette as ColorPalette).listFooterText)
                    if (isTraceInProgress()) {
                        traceEventStart(1907050749, 0, -1, "com.valmetia.newime.core.designsystem.AppTextSize.<get-Supporting> (AppTypography.kt:42)")
                    }
                    val size = 14.sp
                    if (isTraceInProgress()) traceEventEnd()
                    // The same size-getter trace pair is recorded twice, once for the font size
                    // and once for the value used to build the line height. Both values are the
                    // constant 14 sp.
                    if (isTraceInProgress()) {
                        traceEventStart(1907050749, 0, -1, "com.valmetia.newime.core.designsystem.AppTextSize.<get-Supporting> (AppTypography.kt:42)")
                    }
                    val lineSize = 14.sp
                    if (isTraceInProgress()) traceEventEnd()
                    // The line height is derived from the font size through TextStyles.lineHeight
                    // with no explicit factor. Compare branch 20, which passes 1.4f.
                    val lineHeight = TextStyles.lineHeight(lineSize)
                    // Full width together with TextAlign.Center centres the footer text across the
                    // lazy item.
                    Text("\u6ca1\u6709\u66f4\u591a\u6d88\u606f\u4e86", modifier, color = color, fontSize = size, textAlign = TextAlign.Center, lineHeight = lineHeight)
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            12 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-1068643362, changedValue, -1, "com.valmetia.newime.feature.mine.ComposableSingletons\$SubscriptionManageScreenKt.lambda\$-1068643362.<anonymous> (SubscriptionManageScreen.kt:164)")
                    }
                    // Only the font size is overridden here, and it is set to 18 sp.
                    Text("\u67e5\u770b\u8ba2\u9605\u4e0e\u8ba2\u5355\u8be6\u60c5", fontSize = 18.sp)
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            13 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-759994937, changedValue, -1, "com.valmetia.newime.feature.mine.ComposableSingletons\$SubscriptionManageScreenKt.lambda\$-759994937.<anonymous> (SubscriptionManageScreen.kt:168)")
                    }
                    Text("\u91cd\u65b0\u52a0\u8f7d")
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            14 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-431607906, changedValue, -1, "com.valmetia.newime.feature.mine.ComposableSingletons\$SubscriptionManageScreenKt.lambda\$-431607906.<anonymous> (SubscriptionManageScreen.kt:290)")
                    }
                    Text("\u91cd\u65b0\u52a0\u8f7d")
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            15 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(1358317253, changedValue, -1, "com.valmetia.newime.feature.mine.ComposableSingletons\$SubscriptionManageScreenKt.lambda\$1358317253.<anonymous> (SubscriptionManageScreen.kt:351)")
                    }
                    // Two nested trace pairs each surround the constant 18 sp. One value feeds
                    // fontSize and the other feeds the line height calculation.
                    if (isTraceInProgress()) {
                        traceEventStart(1045914143, 0, -1, "com.valmetia.newime.core.designsystem.AppTextSize.<get-Body> (AppTypography.kt:40)")
                    }
                    val size = 18.sp
                    if (isTraceInProgress()) traceEventEnd()
                    if (isTraceInProgress()) {
                        traceEventStart(1045914143, 0, -1, "com.valmetia.newime.core.designsystem.AppTextSize.<get-Body> (AppTypography.kt:40)")
                    }
                    val lineSize = 18.sp
                    if (isTraceInProgress()) traceEventEnd()
                    val lineHeight = TextStyles.lineHeight(lineSize)
                    // The medium weight and the derived line height set this label apart from the
                    // plain reload labels in the nearby branches.
                    Text("\u53d6\u6d88\u8ba2\u9605", fontSize = size, fontWeight = FontWeight.Medium, lineHeight = lineHeight)
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            16 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-285153065, changedValue, -1, "com.valmetia.newime.feature.mine.ComposableSingletons\$SubscriptionManageScreenKt.lambda\$-285153065.<anonymous> (SubscriptionManageScreen.kt:393)")
                    }
                    Text("\u91cd\u65b0\u52a0\u8f7d")
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            17 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(1554416138, changedValue, -1, "com.valmetia.newime.feature.mine.ComposableSingletons\$SubscriptionManageScreenKt.lambda\$1554416138.<anonymous> (SubscriptionManageScreen.kt:558)")
                    }
                    // Uses Text defaults, like the reload labels in branches 13, 14 and 16.
                    Text("\u5237\u65b0")
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            18 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-1653299302, changedValue, -1, "com.valmetia.newime.feature.settings.ComposableSingletons\$SidebarSymbolsContentKt.lambda\$-1653299302.<anonymous> (SidebarSymbolsContent.kt:221)")
                    }
                    Text("\uff0b \u65b0\u589e")
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            19 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(437093572, changedValue, -1, "com.valmetia.newime.feature.settings.ComposableSingletons\$SidebarSymbolsContentKt.lambda\$437093572.<anonymous> (SidebarSymbolsContent.kt:292)")
                    }
                    // Uses the error colour, like branches 1 and 2.
                    Text("\u5220\u9664", color = MaterialTheme.colorScheme.error)
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            20 -> {
                val row = p1 as RowScope
                val composerValue = p2 as Composer
                val changedValue = p3 as Int
                if (composerValue.shouldExecute((changedValue and 17) != 16, changedValue and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(192844977, changedValue, -1, "com.valmetia.newime.app.ComposableSingletons\$UpdateDialogKt.lambda\$192844977.<anonymous> (UpdateDialog.kt:315)")
                    }
                    if (isTraceInProgress()) {
                        // Both button-size trace pairs surround the constant 24 sp. The nested
                        // events close before the Text, and the outer body event closes after it.
                        traceEventStart(-1295487617, 0, -1, "com.valmetia.newime.core.designsystem.AppTextSize.<get-Button> (AppTypography.kt:44)")
                    }
                    val size = 24.sp
                    if (isTraceInProgress()) traceEventEnd()
                    if (isTraceInProgress()) {
                        traceEventStart(-1295487617, 0, -1, "com.valmetia.newime.core.designsystem.AppTextSize.<get-Button> (AppTypography.kt:44)")
                    }
                    val lineSize = 24.sp
                    if (isTraceInProgress()) traceEventEnd()
                    // The line height is computed from 24 sp with an explicit factor of 1.4f,
                    // passed directly to TextStyles.lineHeight.
                    Text("\u7a0d\u540e\u66f4\u65b0", fontSize = size, lineHeight = TextStyles.lineHeight(lineSize, 1.4f))
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composerValue.skipToGroupEnd()
                }
            }
            21 -> {
                // This branch only checks types: p1 must be a Throwable and p3 a
                // CoroutineContextHolder, while p2 is not cast at all. It then returns Unit.
                val cause = p1 as Throwable
                val context = p3 as CoroutineContextHolder
            }
            else -> {
                // Any index outside 0 to 21 lands here. p2 must be a Long and p3 a String,
                // otherwise the cast throws, and p1 is ignored before Unit is returned.
                p2 as Long
                p3 as String
            }
        }
        return Unit
    }
}
