/*
 * Draws a content area inside a Box in one of two layouts, chosen by the secondary constructor
 * that built the instance. One is a lazily scrolled list whose items come from PanelActionHandler.
 * The other is a photo preview with retake, recognize and rotate actions. Each constructor fills
 * the fields its layout does not use with null or empty lambdas. invoke branches on mode and
 * force-unwraps only the fields that branch's constructor set.
 */
package feature.mine.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ggdfwl.imezmsrf.R
import modifiers.rounded
import theme.appColors
import app.ui2.ButtonEmphasis
import app.ui2.PanelActionHandler
import ui3.photoCropCorners
import ui3.photoPreviewSideAction
import ui3.photoReadAccent
import ui3.photoReadPressClickable

/**
 * 消息通知列表（mode 0）与拍照识别预览（mode 1）的内容区。
 */
class ScreenContentLambda private constructor(
    private val mode: Int,
    private val target: LazyListState?,
    private val locked: Boolean,
    private val label: String?,
    private val items: List<*>?,
    private val others: List<*>?,
    private val target_: ImageBitmap?,
    private val onRetake: () -> Unit,
    private val onEnabledClick: () -> Unit,
    private val onRotate: () -> Unit,
) {
    /**
     * List layout (mode 0): all four list inputs are non-null here, which is what the !! unwraps
     * in invoke rely on.
     */
    constructor(
        target: LazyListState,
        locked: Boolean,
        label: String,
        items: List<*>,
        others: List<*>,
    ) : this(0, target, locked, label, items, others, null, {}, {}, {})

    /**
     * Preview layout (mode 1): the bitmap may be null, so the preview can render before an image
     * exists.
     */
    constructor(
        target_: ImageBitmap?,
        onRetake: () -> Unit,
        locked: Boolean,
        onEnabledClick: () -> Unit,
        onRotate: () -> Unit,
    ) : this(1, null, locked, null, null, null, target_, onRetake, onEnabledClick, onRotate)

    /**
     * Runs inside the caller's Box; the scope is only read by the preview branch.
     */
    @Composable
    operator fun invoke(scope: BoxScope) {
        // Any mode other than 0 falls to the preview branch.
        when (mode) {
            0 -> {
                // Keyed on the four inputs, so the same PanelActionHandler is reused across
                // recompositions until one of them changes by equality. It is then passed as the
                // LazyColumn content.
                val textCard = remember(locked, label, items, others) {
                    PanelActionHandler(locked, label!!, items!!, others!!, 2)
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = target!!,
                    contentPadding = PaddingValues(bottom = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    content = textCard
                )
            }
            else -> {
                // Precondition: the caller must invoke this from BoxWithConstraints, otherwise
                // this cast throws ClassCastException.
                val constraints = scope as BoxWithConstraintsScope
                // 预览宽度限制在 [0, 340]dp，高度按比例计算且不超过剩余可用高度
                val previewWidth = (constraints.maxWidth - 35.dp).coerceAtLeast(0.dp).coerceAtMost(340.dp)
                // Example: maxWidth 400dp gives 365dp, capped to 340dp, so the height is about
                // 604dp. With maxHeight 700dp the height cap is 536dp, so 536dp is used. A
                // maxWidth of 35dp or less yields a 0dp box.
                val previewHeight = (previewWidth * 1.7764705f)
                    .coerceAtMost((constraints.maxHeight - 164.dp).coerceAtLeast(0.dp))
                // verticalScroll keeps the action row reachable when the preview plus row are
                // taller than the screen.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 20.dp)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .width(previewWidth)
                            .height(previewHeight)
                            .background(appColors().imageBackground)
                    ) {
                        // With no bitmap, only the background colour and the corner overlay show.
                        if (target_ != null) {
                            // Fit keeps the whole image inside the box, leaving imageBackground
                            // visible on the spare sides.
                            Image(
                                bitmap = target_,
                                contentDescription = "待识别图片",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit
                            )
                        }
                        // Declared after the image so Box stacks the corners on top of it.
                        photoCropCorners()
                    }
                    Spacer(Modifier.height(12.dp))
                    // widthIn before fillMaxWidth makes the row take the full width up to 312dp.
                    // SpaceBetween pins the two side actions to the edges with the recognize
                    // button between them.
                    Row(
                        modifier = Modifier
                            .widthIn(max = 312.dp)
                            .fillMaxWidth()
                            .heightIn(min = 102.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        photoPreviewSideAction(ButtonEmphasis.MEDIUM, R.drawable.photo_design_retake, "重拍", onRetake)
                        // The enabled flag given to photoReadPressClickable is true only when not
                        // locked and a bitmap is present.
                        Box(
                            modifier = Modifier
                                .width(116.dp)
                                .heightIn(min = 52.dp)
                                .rounded(102.dp)
                                .background(appColors().buttonBackground)
                                .photoReadPressClickable(ButtonEmphasis.MEDIUM, !locked && target_ != null, onEnabledClick),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = "识别",
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 14.dp),
                                color = photoReadAccent(),
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Medium,
                                lineHeight = 24.sp
                            )
                        }
                        // Rotate uses LIGHT emphasis, while retake uses MEDIUM.
                        photoPreviewSideAction(ButtonEmphasis.LIGHT, R.drawable.photo_design_rotate, "旋转", onRotate)
                    }
                }
            }
        }
    }
}
