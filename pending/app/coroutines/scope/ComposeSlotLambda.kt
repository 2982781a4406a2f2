/*
 * Packs seventeen unrelated three-argument callbacks into one class, choosing the body by the
 * integer kind fixed at construction and casting the single captured object to whatever that
 * branch needs. Composable branches take the Composer from the second argument and hand it to
 * composeWith, which invokes the body as a plain function with that composer and a changed-flags
 * value of zero. The measure branch reads the arguments as scope, measurable and constraints,
 * while the data branches read them as remote results and write them into the captured service,
 * manager or sync object. Any kind other than 0 through 16 runs the phrase-group merge.
 */
package app.coroutines.scope

import android.widget.VideoView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavType
import androidx.navigation.serialization.RouteBuilder
import androidx.navigation.serialization.RouteSerializerKt
import app.config2.PhraseGroup
import app.config2.PhraseGroupsSnapshot
import app.config2.RemoteMemberContent
import app.config2.isUserGroup
import app.config2.normalizeGroups
import app.config2.phraseJson
import app.ui3.TapGestureHandler
import app.dialog.UpdateDialogUiState
import app.dispatch.PanelType
import app.home.state.AccessibilityReadingState
import app.home.state.VideoViewFunction
import app.keyboard.ui.CallbackLambda
import app.keyboard.ui.KeyboardRuntimeCallbacks
import app.keyboard.ui.PlaceableLayout
import app.keyboard.ui.ReplyAction
import app.remote.MemberPurchaseManager
import app.remote.PersonaCatalog
import app.remote.PhraseSyncManager
import app.remote.ReplyService
import app.ui.lineHeightFor
import app.ui.settings.HandwritingPreview
import app.ui.settings.SettingsMenuEntry
import app.ui.settings.SliderValueHandler
import app.ui.settings.settingsMenuRow
import app.ui.theme.appColors
import app.ui2.FidelitySlider
import app.ui2.IntStateWatcher
import app.ui2.StateCallback
import com.valmetia.newime.app.SkinTrialDraftViewModel
import kotlin.math.roundToInt

/** 按 [kind] 分派的三参数回调，[captured] 为各分支捕获的对象。 */
class ComposeSlotLambda(private val kind: Int, private val captured: Any?) : (Any?, Any?, Any?) -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        // Each branch casts its arguments itself, so a kind paired with the wrong captured type or
        // argument types fails with ClassCastException when invoked, not when constructed.
        return when (kind) {
            // Forwards the first argument as a Throwable to the captured handler and returns Unit,
            // because the declared return type is non-null Any.
            0 -> {
                (captured as (Throwable) -> Unit).invoke(p1 as Throwable)
                Unit
            }
            // Ordinal 0 and any ordinal above 3 fall to the else label, so ordinal 4 would show
            // the same text as ordinal 0.
            1 -> composeWith(p2 as Composer) {
                val label = when ((captured as AccessibilityReadingState).ordinal) {
                    1 -> "开启语音点读"
                    2 -> "前往系统设置"
                    3 -> "打开应用点读"
                    else -> "关闭应用点读"
                }
                Text(label, fontSize = 18.sp, lineHeight = lineHeightFor(18.sp))
            }
            // The reload action passes onReloadTones from the captured callbacks as read when this
            // slot composes.
            2 -> composeWith(p2 as Composer) {
                Text("暂无可用语气", modifier = Modifier.padding(12.dp), fontSize = 16.sp)
                ReplyAction("重新加载", onClick = (captured as KeyboardRuntimeCallbacks).onReloadTones)
            }
            // Ordinal 0 gives an empty title, and an ordinal above 6 throws
            // NoWhenBranchMatchedException, so a new panel type needs its own branch here.
            3 -> composeWith(p2 as Composer) {
                val title = when ((captured as PanelType).ordinal) {
                    0 -> ""
                    1 -> "系统设置"
                    2 -> "语音面板"
                    3 -> "剪贴板"
                    4 -> "常用语"
                    5 -> "人设回复"
                    6 -> "开通会员"
                    else -> throw NoWhenBranchMatchedException()
                }
                Text(
                    title,
                    color = appColors().titleText,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = lineHeightFor(18.sp, 1.4f)
                )
            }
            // The child is measured with minHeight relaxed to 0, so a fraction below 1 can report
            // a height smaller than the child's own minimum.
            4 -> {
                val scope = p1 as MeasureScope
                val placeable = (p2 as Measurable).measure((p3 as Constraints).copy(minHeight = 0))
                // Height is the measured height scaled by the current fraction.
                val height = ((captured as () -> Float).invoke() * placeable.height).roundToInt()
                // For example, a fraction of 0.25 and a child 200 px tall report 50 px, while the
                // reported width stays the child's measured width.
                scope.layout(placeable.width, height, placementBlock = PlaceableLayout(placeable, 1))
            }
            5 -> composeWith(p2 as Composer) {
                Text(
                    captured as AnnotatedString,
                    modifier = Modifier.fillMaxWidth(),
                    color = appColors().bodyText,
                    fontSize = 16.sp,
                    lineHeight = 30.sp
                )
            }
            // Returns a new CallbackLambda built from the captured value and the second argument;
            // the first and third arguments are ignored and nothing is composed.
            6 -> CallbackLambda(6, captured as P3.f, p2)
            // Calls b on the captured value and discards its result.
            7 -> {
                (captured as P3.k).b()
                Unit
            }
            // The preview and the slider both read the same strokeWidth value, so any change to it
            // redraws both on the next composition.
            8 -> composeWith(p2 as Composer) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    val state = captured as IntStateWatcher
                    HandwritingPreview(state.strokeWidth.intValue)
                    // The change handler is remembered per state object so recompositions reuse
                    // it, and commit runs through onValueChangeFinished once the drag ends.
                    FidelitySlider(
                        value = state.strokeWidth.intValue.toFloat(),
                        onValueChange = remember(state) { SliderValueHandler(state, 1) },
                        valueRange = 0f..100f,
                        steps = 3,
                        labels = listOf("细", "中", "粗"),
                        labelFractions = listOf(0.3110465f, 0.68604654f),
                        onValueChangeFinished = state::commit,
                        style = state.sliderStyle
                    )
                }
                // This hint sits outside the Column, so the 12 dp spacing does not apply to it and
                // its placement comes from whatever layout hosts this slot.
                Text(
                    "在预览区域试写，查看当前笔迹效果",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                    lineHeight = lineHeightFor(14.sp)
                )
            }
            // Emits one row per entry in list order; an empty list emits nothing.
            9 -> composeWith(p2 as Composer) {
                for (entry in captured as List<SettingsMenuEntry>) {
                    settingsMenuRow(entry.item, entry.onClick)
                }
            }
            // Passes the captured route builder and the three arguments, cast to Int, String and
            // NavType, straight to RouteSerializerKt.d and returns its result.
            10 -> RouteSerializerKt.d(captured as RouteBuilder<*>, p1 as Int, p2 as String, p3 as NavType<*>)
            11 -> {
                // The BoxWithConstraints scope supplies both maximum width and height, so the
                // video can be bounded by either.
                val scope = p1 as BoxWithConstraintsScope
                composeWith(p2 as Composer) {
                    val videoView = captured as VideoView
                    // For example, a 400 by 200 dp box gives a width of min(400, 200 × 1.7777778 ≈
                    // 355.6), about 355.6 dp, and a height of 200 dp.
                    AndroidView(
                        factory = remember(videoView) { VideoViewFunction(videoView, 2) },
                        // 16:9 video, no wider than the available width or height allow.
                        modifier = Modifier
                            .width(minOf(scope.maxWidth, scope.maxHeight * 1.7777778f))
                            .aspectRatio(1.7777778f)
                            .pointerInput(Unit, TapGestureHandler)
                    )
                }
            }
            12 -> {
                // This is a text-field decoration: the first argument is the field's inner content
                // and is called once inside the Box.
                val innerTextField = p1 as @Composable () -> Unit
                composeWith(p2 as Composer) {
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The placeholder shows only while the draft text is empty and is emitted
                        // before innerTextField, so the field content is laid out over it in the
                        // same CenterStart Box.
                        if ((captured as SkinTrialDraftViewModel).draftText.value.text.isEmpty()) {
                            Text(
                                "皮肤已启用，赶紧试试吧",
                                color = Color.Black.copy(alpha = 0.7f),
                                fontSize = 15.sp,
                                lineHeight = 22.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        innerTextField()
                    }
                }
            }
            13 -> composeWith(p2 as Composer) {
                // Uses the same 1.4 line-height factor as the panel title in kind 3, at 24 sp.
                Text(
                    (captured as UpdateDialogUiState).confirmLabel,
                    fontSize = 24.sp,
                    lineHeight = lineHeightFor(24.sp, 1.4f)
                )
            }
            14 -> {
                val scope = p1 as BoxScope
                composeWith(p2 as Composer) {
                    // matchParentSize exists only in BoxScope, so the scope from the first
                    // argument is entered to build it; the view then takes the Box's size without
                    // enlarging the Box.
                    val modifier = with(scope) { Modifier.matchParentSize() }
                    val state = captured as MutableState<*>
                    AndroidView(
                        factory = remember { StateCallback(state, 25) },
                        modifier = modifier,
                        update = remember { StateCallback(state, 26) }
                    )
                }
            }
            // Replaces the cached persona catalog wholesale, reading the arguments in reverse: the
            // third as String, the second as Long and the first as the list.
            15 -> {
                (captured as ReplyService).cachedPersonas =
                    PersonaCatalog(p3 as String, p2 as Long, p1 as List<Nothing>)
                Unit
            }
            // Pushes plans and then benefits from the remote content into the manager's two sinks,
            // in that order.
            16 -> {
                val content = p1 as RemoteMemberContent
                val manager = captured as MemberPurchaseManager
                manager.memberPlansSink(content.plans)
                manager.memberBenefitsSink(content.benefits)
                Unit
            }
            else -> {
                // The first argument is the remote group list, the second its version and the
                // third the owner it was fetched for.
                val groups = p1 as List<PhraseGroup>
                val version = p2 as Long
                val owner = p3 as String
                val sync = captured as PhraseSyncManager
                // The owner is switched only when it already matches, so the check below skips the
                // merge for a reply meant for another owner. The store is then read again rather
                // than reusing the value above.
                if (sync.store?.owner == owner) sync.store?.switchOwner(owner)
                // Reading the store once into a local makes the null check and the lock use the
                // same instance.
                val store = sync.store
                if (store != null) {
                    // Locking on the store serializes this merge with other code that locks the
                    // same store, and the owner is checked again inside the lock.
                    synchronized(store) {
                        if (store.owner == owner) {
                            // Keep the user's own groups and take everything else from the remote list.
                            val kept = store.groups.value.filter { isUserGroup(it) }
                            val remote = groups.filter { !isUserGroup(it) }
                            // For example, with U marking user groups, stored [U1, R1] and remote
                            // [R2, U2] give kept [U1] and remote [R2], so normalizeGroups receives
                            // [U1, R2]; user groups in the remote list are dropped.
                            val merged = normalizeGroups(kept + remote)
                            store.groups.value = merged
                            val snapshot = PhraseGroupsSnapshot(owner, version, merged)
                            // The snapshot is stored under its own key and the older phrase_groups
                            // key is removed in the same edit; apply writes in the background,
                            // while the in-memory groups and snapshot change at once.
                            store.preferences.sharedPreferences.edit()
                                .putString(
                                    "phrase_groups_snapshot_v1",
                                    phraseJson.encodeToString(PhraseGroupsSnapshot.serializer(), snapshot)
                                )
                                .remove("phrase_groups")
                                .apply()
                            store.snapshot = snapshot
                            // remoteLoaded is set only when the merge ran, so a reply for another
                            // owner or a missing store leaves it unchanged.
                            store.remoteLoaded = true
                        }
                    }
                }
                // onGroupsLoaded receives the raw remote list even when the merge was skipped.
                sync.onGroupsLoaded(groups)
                Unit
            }
        }
    }

    /** Runs a composable body with the composer this callback was invoked with. */
    @Suppress("UNCHECKED_CAST")
    private fun composeWith(composer: Composer, body: @Composable () -> Unit) {
        (body as (Composer, Int) -> Unit).invoke(composer, 0)
    }
}
