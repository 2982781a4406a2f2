/*
 * Builds the body of a dialog card inside a caller's column: a padded, vertically scrolling column
 * that holds a title, a body box and, in the unweighted case, the action row. The title and the
 * body each use a composable supplied by the caller when one is given, and fall back to styled
 * text when it is null. The weighted flag decides three things together: whether the column takes
 * a weight in the parent, how much bottom padding it gets, and whether the actions sit inside the
 * column or in their own padded box after it. Layout nodes are emitted by hand, so each
 * startReusableNode must be closed by an endNode in matching order.
 */
package app.ui2

import androidx.compose.foundation.ScrollKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.compose.NodeHelpers
import app.ime.util.ImeMath
import app.layout.ColumnLayouts
import app.ui.TextStyles

/**
 * Holds everything one dialog card needs and is invoked as a composable with a ColumnScope
 * receiver. titleText and bodyText are shown only when the matching slot is null, and maxHeight
 * only matters when weighted is false.
 */
class AppDialogCardContent2(
    val weighted: Boolean,
    val titleSlot: Function2<Composer, Int, Unit>?,
    val titleText: String,
    val maxHeight: Dp,
    val leftAction: AppDialogAction,
    val rightAction: AppDialogAction,
    val actionState: ActionLayout,
    val bodySlot: ComposableLambda?,
    val bodyText: String,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Composes the card's content inside the caller's column, or skips it when the composer
     * reports that nothing relevant changed.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        var param = changed
        if (param and 0x6 == 0) {
            // When the caller has not already classified the scope, this asks the composer and
            // records bit 0x4 for a changed scope or 0x2 for an unchanged one, so the skip test
            // below has bits to read.
            param = param or if (composer.changed(columnScope)) 0x4 else 0x2
        }
        // With the mask 0x13, any value other than 18 (for example 0x4 for a changed scope) makes
        // the content compose. At 18 the composer may skip, and the else branch then jumps to the
        // group end.
        if (composer.shouldExecute((param and 0x13) != 18, param and 1)) {
            if (ComposerKt.isTraceInProgress())
                ComposerKt.traceEventStart(
                    -146979567,
                    param,
                    -1,
                    "com.valmetia.newime.core.ui.AppDialogCard.<anonymous>.<anonymous> (AppDialog.kt:354)"
                )
            val baseModifier = Modifier.Companion
            val layoutMode = this.weighted
            // A weighted card takes weight 1f without fill from the parent column, so it gets at
            // most the space left over. The column scrolls vertically in both modes, with a
            // remembered state that starts at position 0.
            val scrollModifier = baseModifier.then(
                if (layoutMode) with(columnScope) { baseModifier.weight(1f, false) } else baseModifier
            ).verticalScroll(
                ScrollKt.rememberScrollState(0, composer, 0, 1)
            )
            // Padding is 15dp at the start, 24dp at the top, 15dp at the end, and 16dp at the
            // bottom when weighted or 24dp otherwise. In the weighted case the separate actions
            // box adds its own 24dp of bottom padding.
            val paddedModifier = PaddingKt.padding_qDBjuR0(
                scrollModifier, 15.dp, 24.dp, 15.dp, if (layoutMode) 16.dp else 24.dp
            )
            // Children of the column are centred horizontally.
            val columnPolicy = ColumnLayouts.columnMeasurePolicy(16, Arrangement, Alignment.Companion.CenterHorizontally, composer, 54)
            val columnKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val columnLocalMap = composer.currentCompositionLocalMap
            val columnModifier = ComposedModifierKt.materializeModifier(composer, paddedModifier)
            val columnFactory = ComposeUiNode.Companion.Constructor
            // Emitting a node needs an applier; without one, the composition is reported invalid
            // before any node is created.
            if (composer.applier == null) {
                ComposablesKt.invalidApplier()
            }
            // Opens the column node. A new node is created while inserting, and otherwise the
            // existing node at this position is reused. The node stays open until the endNode that
            // follows the in-column actions.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(columnFactory)
            } else {
                composer.useNode()
            }
            val columnUpdater = Updater.constructor_impl(composer)
            // The measure policy and the composition-local map are written to the node first, and
            // the returned value is passed on when the composite key hash is applied.
            val columnSetHash = NodeHelpers.applyPolicyAndLocals(
                ComposeUiNode.Companion,
                columnUpdater,
                columnPolicy,
                columnUpdater,
                columnLocalMap
            )
            // The key hash is rewritten only on first insertion or when it differs from the
            // remembered one, so recompositions at the same position skip that write.
            if (columnUpdater.inserting || columnUpdater.rememberedValue() != columnKeyHash) {
                NodeHelpers.applyCompositeKeyHash(
                    columnKeyHash,
                    columnUpdater,
                    columnKeyHash,
                    columnSetHash
                )
            }
            // The modifier, materialized against the current composer, is set last.
            Updater.set_impl_2(columnUpdater, columnModifier, ComposeUiNode.Companion.SetModifier)
            val columnScopeInstance = ColumnScopeInstance
            val titleSlot = this.titleSlot
            // A null titleSlot yields null here, which selects the default title text below. A
            // present slot is invoked and yields Unit.
            val titleResult = if (titleSlot == null) {
                // Each branch opens a replace group with its own key, so the slot table keeps the
                // two cases apart when titleSlot switches between null and non-null.
                composer.startReplaceGroup(1656766)
                composer.endReplaceGroup()
                null
            } else {
                composer.startReplaceGroup(-1108325213)
                titleSlot.invoke(composer, 0)
                composer.endReplaceGroup()
                Unit
            }
            // The default title fills the width and is centred, semibold and 24sp in the theme's
            // title colour. Its line height is derived from 24sp with a 1.4166666 factor.
            if (titleResult == null) {
                composer.startReplaceGroup(1681722)
                val titleModifier = SizeKt.fillMaxWidth(baseModifier, 1f)
                val titleColor = ImeMath.currentColors(composer, 0).titleTextColor()
                // These trace start and end pairs only bracket reading the text size, and they do
                // nothing unless tracing is active.
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(
                        162523487,
                        0,
                        -1,
                        "com.valmetia.newime.core.designsystem.AppTextSize.<get-DialogTitle> (AppTypography.kt:46)"
                    )
                }
                val titleFontSize = 24.sp
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(
                        162523487,
                        0,
                        -1,
                        "com.valmetia.newime.core.designsystem.AppTextSize.<get-DialogTitle> (AppTypography.kt:46)"
                    )
                }
                val titleLineBase = 24.sp
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
                val titleLineHeight = TextStyles.lineHeight(titleLineBase, 1.4166666f, composer, 0x30, 0)
                val titleAlign = TextAlign.Companion.Center
                TextKt.Text__4IGK_g(
                    titleText,
                    titleModifier,
                    titleColor,
                    titleFontSize,
                    null,
                    androidx.compose.ui.text.font.FontWeight.Companion.SemiBold,
                    null,
                    0L,
                    null,
                    titleAlign,
                    titleLineHeight,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    196656,
                    0,
                    129488
                )
            } else {
                // The slot branch opens an empty group, so the shared endReplaceGroup below always
                // has exactly one group to close.
                composer.startReplaceGroup(-1108325214)
            }
            composer.endReplaceGroup()
            val bodyWidth = SizeKt.fillMaxWidth(baseModifier, 1f)
            // In a weighted card the body box only fills the width. In an unweighted card the body
            // also gets a height cap and a scroll of its own.
            val heightModifier = if (layoutMode) {
                composer.startReplaceGroup(2279743)
                composer.endReplaceGroup()
                baseModifier
            } else {
                composer.startReplaceGroup(2361583)
                // Unweighted dialogs cap the body height and let it scroll on its own
                val cappedHeight = baseModifier.heightIn(max = this.maxHeight)
                // This scroll state is separate from the column's, so the body keeps its own
                // scroll position.
                val bodyScrollState = ScrollKt.rememberScrollState(0, composer, 0, 1)
                val scrollingBody = cappedHeight.verticalScroll(bodyScrollState)
                composer.endReplaceGroup()
                scrollingBody
            }
            val bodyContainer = bodyWidth.then(heightModifier)
            // The body box places its children from the top-start corner and does not pass minimum
            // constraints down to them.
            val contentMeasure = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
            val contentKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val contentLocalMap = composer.currentCompositionLocalMap
            val contentContainer = ComposedModifierKt.materializeModifier(composer, bodyContainer)
            val bodyFactory = ComposeUiNode.Companion.Constructor
            if (composer.applier == null) {
                ComposablesKt.invalidApplier()
            }
            // Opens the body box node inside the column. It is closed by the first endNode after
            // the body content.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(bodyFactory)
            } else {
                composer.useNode()
            }
            val bodyUpdater = Updater.constructor_impl(composer)
            val bodySetHash = NodeHelpers.applyPolicyAndLocals(
                ComposeUiNode.Companion,
                bodyUpdater,
                contentMeasure,
                bodyUpdater,
                contentLocalMap
            )
            if (bodyUpdater.inserting || bodyUpdater.rememberedValue() != contentKeyHash) {
                NodeHelpers.applyCompositeKeyHash(
                    contentKeyHash,
                    bodyUpdater,
                    contentKeyHash,
                    bodySetHash
                )
            }
            Updater.set_impl_2(bodyUpdater, contentContainer, ComposeUiNode.Companion.SetModifier)
            val boxScope = BoxScopeInstance
            val bodySlot = this.bodySlot
            // Same pattern as the title: null selects the default text, and a present slot is
            // invoked in its own keyed group.
            val bodyResult = if (bodySlot == null) {
                composer.startReplaceGroup(341800420)
                composer.endReplaceGroup()
                null
            } else {
                composer.startReplaceGroup(1119404477)
                bodySlot.invoke(composer, 0)
                composer.endReplaceGroup()
                Unit
            }
            // The default body fills the width and is 18sp in the theme's body colour. No
            // alignment or weight is set, so the text keeps the default start alignment.
            if (bodyResult == null) {
                composer.startReplaceGroup(1119405166)
                val bodyModifier = SizeKt.fillMaxWidth(baseModifier, 1f)
                val bodyColor = ImeMath.currentColors(composer, 0).bodyTextColor()
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(
                        1045914143,
                        0,
                        -1,
                        "com.valmetia.newime.core.designsystem.AppTextSize.<get-Body> (AppTypography.kt:40)"
                    )
                }
                val bodyFontSize = 18.sp
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(
                        1045914143,
                        0,
                        -1,
                        "com.valmetia.newime.core.designsystem.AppTextSize.<get-Body> (AppTypography.kt:40)"
                    )
                }
                val bodyLineBase = 18.sp
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
                val bodyLineHeight = TextStyles.lineHeight(bodyLineBase, 0f, composer, 0, 2)
                TextKt.Text__4IGK_g(
                    bodyText,
                    bodyModifier,
                    bodyColor,
                    bodyFontSize,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    bodyLineHeight,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    0x30,
                    0,
                    130032
                )
            } else {
                // An empty group here again keeps the following endReplaceGroup balanced.
                composer.startReplaceGroup(1119404515)
            }
            composer.endReplaceGroup()
            // Closes the body box; the column is still open.
            composer.endNode()
            val localWeighted = this.leftAction
            val actionRowStyle = this.rightAction
            val dialogActionLayout = this.actionState
            // An unweighted card places the actions as the last child of the scrolling column, so
            // they scroll together with the title and body.
            if (!layoutMode) {
                composer.startReplaceGroup(3031617)
                AlertComposables.DialogActions(localWeighted, actionRowStyle, dialogActionLayout, composer, 0)
            } else {
                composer.startReplaceGroup(-12546937)
            }
            composer.endReplaceGroup()
            // Closes the column node. Anything emitted after this point becomes a sibling of the
            // column in the caller's column.
            composer.endNode()
            if (layoutMode) {
                composer.startReplaceGroup(-2094396098)
                // Weighted dialogs keep the actions pinned below the scrolling column
                val actionsPadding = PaddingKt.padding_qDBjuR0(baseModifier, 15.dp, 0.dp, 15.dp, 24.dp)
                // The actions box uses the same top-start box policy as the body and goes through
                // the same create-or-reuse node sequence. Its padding is 15dp at the sides,
                // nothing at the top and 24dp at the bottom.
                val actionsMeasure = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                val actionsKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                val actionsLocalMap = composer.currentCompositionLocalMap
                val actionsModifier = ComposedModifierKt.materializeModifier(composer, actionsPadding)
                val actionsFactory = ComposeUiNode.Companion.Constructor
                if (composer.applier == null) {
                    ComposablesKt.invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(actionsFactory)
                } else {
                    composer.useNode()
                }
                val actionsUpdater = Updater.constructor_impl(composer)
                val actionsSetHash = NodeHelpers.applyPolicyAndLocals(
                    ComposeUiNode.Companion,
                    actionsUpdater,
                    actionsMeasure,
                    actionsUpdater,
                    actionsLocalMap
                )
                if (actionsUpdater.inserting || actionsUpdater.rememberedValue() != actionsKeyHash) {
                    NodeHelpers.applyCompositeKeyHash(
                        actionsKeyHash,
                        actionsUpdater,
                        actionsKeyHash,
                        actionsSetHash
                    )
                }
                Updater.set_impl_2(actionsUpdater, actionsModifier, ComposeUiNode.Companion.SetModifier)
                // This passes the same three action values as the unweighted path, so both layouts
                // render the same buttons.
                AlertComposables.DialogActions(localWeighted, actionRowStyle, dialogActionLayout, composer, 0)
                composer.endNode()
            } else {
                composer.startReplaceGroup(-2110129807)
            }
            composer.endReplaceGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            // Skipping leaves the nodes composed earlier in place.
            composer.skipToGroupEnd()
        }
    }
}
