/*
 * Renders a photo-reading screen in Compose: PhotoReadContent shows either a preview page or a
 * result page, depending on `page`, and can add a failure dialog and an image-source dialog on
 * top. The screen holds no state of its own beyond a decoded bitmap. Everything else comes in as
 * parameters, and every user action leaves through a callback. The preview decodes the image Uri
 * into a bitmap inside an effect keyed on the Uri and rotation, and it enables recognition only
 * when a bitmap exists and no recognition is running. Recognition progress is copied into the
 * shared loading indicator, and most buttons get their press feedback from
 * photoReadPressClickable.
 */
package app.ui3

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ggdfwl.imezmsrf.R

import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui.TextStyles
import app.brand.AppColors
import app.ui2.AnnouncementDialogs
import app.ui2.AppDialog
import app.ui2.appPageTitleBar
import app.ui2.ButtonEmphasis
import app.ui2.DialogPosition
import app.ui2.LocalLoadingState
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import util.joinLines

/**
 * Replaces the default ripple with a shrink effect: while the interaction source reports a press,
 * the layer animates to a scale of 0.97, and it animates back to 1 on release. The click goes
 * through rememberInteractionHapticClick with the same emphasis and enabled flag. graphicsLayer
 * comes before clickable, so the button and its content shrink together.
 */
@Composable
internal fun Modifier.photoReadPressClickable(
    emphasis: ButtonEmphasis,
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier {
    // One remembered source must feed both collectIsPressedAsState and clickable. Otherwise the
    // pressed state would never see the taps, and a new source on each recomposition would drop a
    // press in progress.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // graphicsLayer only changes drawing, not layout. A 52dp button is drawn at about 50.4dp while
    // pressed, and its neighbours do not move.
    val scale by animateFloatAsState(if (pressed) 0.97f else 1f, label = "PhotoReadPressScale")
    return graphicsLayer {
        scaleX = scale
        scaleY = scale
    }.clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        role = Role.Button,
        onClick = rememberInteractionHapticClick(emphasis, enabled, onClick)
    )
}

/**
 * Draws four corner marks over its parent from two drawables, filling the parent so each mark sits
 * in one corner. The left art is used as is at top-start and flipped vertically at bottom-start.
 * The right art is mirrored horizontally at top-end and rotated 180 degrees at bottom-end.
 */
@Composable
private fun PhotoCropCorners() {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        Image(
            painter = painterResource(id = R.drawable.photo_design_corner_left),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopStart)
                .size(51.5f.dp))
        Image(
            painter = painterResource(id = R.drawable.photo_design_corner_left),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .size(51.5f.dp)
                .scale(1f,-1f))
        Image(
            painter = painterResource(id = R.drawable.photo_design_corner_right),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(51.5f.dp)
                .scale(-1f,1f))
        Image(
            painter = painterResource(id = R.drawable.photo_design_corner_right),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .size(51.5f.dp)
                .rotate(180f))
    }
}

/**
 * An icon over a label, from 64 to 96dp wide and at least 48dp tall. The whole column is the click
 * target, so a tap on the label counts too.
 */
@Composable
private fun PhotoPreviewSideAction(
    emphasis: ButtonEmphasis,
    iconRes: Int,
    label: String,
    onClick: () -> Unit
) {
    val textColor = Color(ImeMath.currentColors().colors.textPrimary)
    Column(
        modifier = Modifier
            .widthIn(min = 64.dp, max = 96.dp)
            .heightIn(min = 48.dp)
            .photoReadPressClickable(emphasis, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.size(30.dp)
        )
        Spacer(modifier = Modifier.height(3.dp))
        Text(
            text = label,
            color = textColor,
            fontSize = 16.sp,
            lineHeight = 22.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Holds no state: the caller owns the page, the recognition flags, the dialogs and the image.
 * Later siblings are composed after the page, so the failure dialog and then the source dialog
 * appear above the page.
 */
@Composable
internal fun PhotoReadContent(
    imageUri: Uri?,
    page: PhotoReadPage,
    previewRotation: Int,
    recognizedLines: List<String>,
    isExitAnnouncementShown: Boolean,
    isRecognizing: Boolean,
    recognitionProgress: Int,
    isSourceDialogVisible: Boolean,
    recognitionFailure: AccessState?,
    isTts: Boolean,
    onDismissRecognitionFailure: () -> Unit,
    onImageLoadError: () -> Unit,
    onDismissSource: () -> Unit,
    onTakePhoto: () -> Unit,
    onPickImage: () -> Unit,
    onRetake: () -> Unit,
    onRotate: () -> Unit,
    onRecognize: () -> Unit,
    onBack: () -> Unit,
    onClose: () -> Unit,
    onSpeak: () -> Unit,
    onCopy: () -> Unit
) {
    // Page announcements run only while the source dialog is hidden, because that dialog makes its
    // own announcement. The result announcement is skipped once isExitAnnouncementShown is true.
    // Every page other than Result uses the preview announcement.
    if (!isSourceDialogVisible) {
        when (page) {
            PhotoReadPage.Result -> {
                if (!isExitAnnouncementShown) {
                    AnnouncementDialogs.ShowAnnouncementDialog("page.photoRead.result", "识别结果", "识别已完成，可选择文字朗读或复制文字",false)
                }
            }

            else -> {
                AnnouncementDialogs.ShowAnnouncementDialog("page.photoRead.preview","拍照朗读预览", "可重拍或旋转图片，确认后点击识别", false)
            }
        }
    }
    val loadingState = LocalLoadingState.current
    // Keyed on the progress as well, so each new percentage runs the effect again and updates the
    // indicator. A progress of 45 is passed on as 0.45. When isRecognizing turns false, the
    // indicator is cleared.
    LaunchedEffect(isRecognizing, recognitionProgress, loadingState) {
        if (isRecognizing) {
            loadingState.show("", recognitionProgress / 100f)
        } else {
            loadingState.clear()
        }
    }
    // Clears the indicator when this content leaves the composition or the loading state instance
    // changes. This keeps an indicator shown during recognition from outliving the screen.
    DisposableEffect(loadingState) {
        onDispose {
            loadingState.clear()
        }
    }

    // Back is ignored while recognition is running
    BackHandler(onBack = { if (!isRecognizing) onBack() })

    val backgroundColor =
        Color((ImeMath.currentColors().colors as AppColors).page)

    // The background colour and, on the result page, the stretched background image are painted
    // before the safe-drawing padding, so they reach under the system bars. wrapContentWidth
    // before widthIn centres the content and caps it at 600dp. Ignoring insets, a 900dp-wide
    // window leaves 150dp of background on each side.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .then(
                if (page == PhotoReadPage.Result) {
                    Modifier.paint(
                        painterResource(R.drawable.photo_design_result_background),
                        sizeToIntrinsics = false,
                        contentScale = ContentScale.FillBounds
                    )
                } else {
                    Modifier
                }
            )
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .wrapContentWidth(Alignment.CenterHorizontally)
            .widthIn(max = 600.dp)
    ) {
        // The recognised lines are joined into one string for display. The result page gets onBack
        // directly, while the preview guards its back button against running recognition.
        when (page) {
            PhotoReadPage.Result -> PhotoReadResult(
                text = joinLines(recognizedLines),
                isTts = isTts,
                onBack = onBack,
                onExit = onClose,
                onReadText = onSpeak,
                onCopyText = onCopy
            )
            PhotoReadPage.Preview -> PhotoReadPreview(
                imageUri = imageUri,
                rotation = previewRotation,
                isRecognizing = isRecognizing,
                onImageLoadError = onImageLoadError,
                onBack = onBack,
                onExit = onClose,
                onRetake = onRetake,
                onRotate = onRotate,
                onRecognize = onRecognize
            )
        }
    }

    // The failure dialog stays up as long as the caller passes a non-null failure, so
    // onDismissRecognitionFailure has to clear it.
    recognitionFailure?.let { failure ->
        PhotoReadFailureDialog(failure = failure, onDismiss = onDismissRecognitionFailure)
    }

    // Composed last, so this dialog is drawn above the page and above any failure dialog.
    if (isSourceDialogVisible) {
        PhotoReadSourceDialog(
            onDismiss = onDismissSource,
            onExit = onClose,
            onTakePhoto = onTakePhoto,
            onPickImage = onPickImage
        )
    }
}

/**
 * Announces the failure title and message, then shows them in a centred rounded dialog with a
 * single main button. The button and an outside dismissal both call onDismiss.
 */
@Composable
private fun PhotoReadFailureDialog(failure: AccessState, onDismiss: () -> Unit) {
    AnnouncementDialogs.ShowAnnouncementDialog("dialog.photoRead.failure","识别失败",failure.message,false)
    AppDialog(onDismissRequest = onDismiss, position = DialogPosition.CENTER, content = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color(ImeMath.currentColors().colors.surface),
                    RoundedCornerShape(22.dp)
                )
                .padding(horizontal = 18.dp, vertical = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The spoken title and message are shown too.
            Text(text = "识别失败", color = PhotoReadTextColor, fontSize = 18.sp, fontWeight = FontWeight.Medium)
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = failure.message, color = PhotoReadTextColor, fontSize = 16.sp, textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(20.dp))
            PrimaryCommandContent(
                contentDescription = "重试",
                isMain = true,
                onClick = onDismiss
            ) {
                Text(
                    text = "好的",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(ImeMath.currentColors().colors.onAccent),
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 26.sp
                )
            }
        }
    })
}

/**
 * Decodes the chosen image into a bitmap, and shows it under a title bar whose back action is
 * blocked while recognition runs, matching the screen-wide BackHandler.
 */
@Composable
private fun PhotoReadPreview(
    imageUri: Uri?,
    rotation: Int,
    isRecognizing: Boolean,
    onImageLoadError: () -> Unit,
    onBack: () -> Unit,
    onExit: () -> Unit,
    onRetake: () -> Unit,
    onRotate: () -> Unit,
    onRecognize: () -> Unit
) {
    // The bitmap resets whenever the image or its rotation changes
    val imageBitmap: ImageBitmap? = if (imageUri == null) {
        null
    } else {
        val context = LocalContext.current
        // Keyed on uri and rotation, so a new image starts as null and the preview is empty
        // until the new decode finishes.
        val bitmapState = remember(imageUri, rotation) { mutableStateOf<ImageBitmap?>(null) }
        LaunchedEffect(imageUri, rotation) {
            // Any exception from decoding is reported through onImageLoadError and leaves the
            // bitmap null. With a null bitmap, the preview stays on its placeholder and the
            // recognise button stays disabled.
            bitmapState.value = try {
                // Zero quarter turns or less uses the loader's default orientation.
                if (rotation > 0) {
                    photoUriToImageBitmap(
                        context = context,
                        uri = imageUri,
                        quarterTurns = rotation
                    )
                } else {
                    photoUriToImageBitmap(context = context, uri = imageUri)
                }
            } catch (_: Exception) {
                onImageLoadError()
                null
            }
        }
        // The state is read during composition, so the assignment made by the effect triggers a
        // recomposition that shows the decoded bitmap.
        bitmapState.value
    }
    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        // Title bar with back and close actions
        appPageTitleBar(
            title = "拍照朗读",
            onBack = { if (!isRecognizing) onBack() },
            end = { CloseButtonContent(onExit) }
        )
        // weight(1f) gives this box the height left below the title bar, and PhotoPreviewContent
        // reads that height as maxHeight to size the picture.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            PhotoPreviewContent(imageBitmap, onRetake, isRecognizing, onRecognize, onRotate)
        }
    }
}

/**
 * Shows the recognised text in a scrolling area that takes all the height between the title bar
 * and the action buttons, so the buttons stay visible however long the text is.
 */
@Composable
private fun PhotoReadResult(
    text: String,
    isTts: Boolean,
    onBack: () -> Unit,
    onExit: () -> Unit,
    onReadText: () -> Unit,
    onCopyText: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        appPageTitleBar(
            title = "识别结果",
            onBack = onBack,
            end = { CloseButtonContent(onExit) }
        )
        // The bottom padding sits outside verticalScroll, so the scroll viewport stops 24dp above
        // the actions. The start, top and end padding sit inside it, so they scroll along with the
        // text.
        Text(
            text = text,
            color = PhotoReadTextColor,
            fontSize = 18.sp,
            lineHeight = TextStyles.lineHeight(18.sp, 1.5555556f),
            textAlign = TextAlign.Justify,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(bottom = 24.dp)
                .verticalScroll(rememberScrollState())
                .padding(start = 18.dp, top = 16.dp, end = 18.dp)
        )
        // Horizontal padding is applied before the 304dp cap and fillMaxWidth. On a 360dp column
        // the actions get 324dp, which is capped to 304dp, and they are centred by align.
        PhotoReadResultActions(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 18.dp)
                .widthIn(max = 304.dp)
                .fillMaxWidth()
                .padding(bottom = 23.dp),
            isTts = isTts,
            onReadText = onReadText,
            onCopyText = onCopyText
        )
    }
}

/**
 * Chooses the layout for the two result actions. They sit side by side when the width is
 * unspecified, wider than 720dp, or when isTts is true. Otherwise they stack full-width with 18dp
 * between them.
 */
@Composable
private fun PhotoReadResultActions(
    modifier: Modifier,
    isTts: Boolean,
    onReadText: () -> Unit,
    onCopyText: () -> Unit
) {
    BoxWithConstraints(modifier = modifier) {
        if (maxWidth == Dp.Unspecified || maxWidth > 720.dp || isTts) {
            // Both actions have weight 1 around a fixed 48dp gap, so a 304dp width gives each one
            // 128dp.
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                PhotoReadResultAction(
                    icon = R.drawable.photo_design_tts_white,
                    label = "文字朗读",
                    modifier = Modifier.weight(1f),
                    onClick = onReadText
                )
                Spacer(modifier = Modifier.width(48.dp))
                PhotoReadResultAction(
                    icon = R.drawable.photo_design_copy_white,
                    label = "复制文字",
                    modifier = Modifier.weight(1f),
                    onClick = onCopyText
                )
            }
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                PhotoReadResultAction(
                    icon = R.drawable.photo_design_tts_white,
                    label = "文字朗读",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onReadText
                )
                PhotoReadResultAction(
                    icon = R.drawable.photo_design_copy_white,
                    label = "复制文字",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onCopyText
                )
            }
        }
    }
}

/**
 * A tinted icon and a label in the accent colour, at least 48dp tall. The label takes the width
 * left after the icon and the 6dp gap, and the whole row is the click target at medium emphasis.
 */
@Composable
private fun PhotoReadResultAction(
    modifier: Modifier,
    icon: Int,
    label: String,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .heightIn(min = 48.dp)
            .photoReadPressClickable(ButtonEmphasis.MEDIUM, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            colorFilter = ColorFilter.tint(PhotoReadAccent)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = label,
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 8.dp),
            color = PhotoReadAccent,
            fontSize = 18.sp,
            lineHeight = TextStyles.lineHeight(18.sp, 1.4444444f),
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * A bottom sheet that announces itself and offers two sources. Taking a photo is the main command,
 * and picking from the album is the secondary one. The dialog's own dismissal calls onDismiss; the
 * onExit parameter is never used here.
 */
@Composable
private fun PhotoReadSourceDialog(
    onDismiss: () -> Unit,
    onExit: () -> Unit,
    onTakePhoto: () -> Unit,
    onPickImage: () -> Unit
) {
    AnnouncementDialogs.ShowAnnouncementDialog("dialog.photoRead.source","拍照朗读","请选择拍照或从相册选择图片",false)
    // The top corners are rounded to sit against the screen's bottom edge, and the 40dp bottom
    // padding lifts the buttons clear of that edge.
    AppDialog(onDismiss, position = DialogPosition.BOTTOM, content = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color(ImeMath.currentColors().colors.surface),
                    RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
                )
                .padding(start = 18.dp, end = 18.dp, top = 18.dp, bottom = 40.dp)
        ) {
            // The two sources, one above the other: the camera first, then the album.
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                PrimaryCommandContent(
                    contentDescription = "拍照",
                    modifier = Modifier
                        .fillMaxWidth(),
                    isMain = true,
                    onClick = { onTakePhoto() }
                ) {
                    Text(text = "拍照", color = Color(ImeMath.currentColors().colors.onAccent), fontSize = 18.sp, fontWeight = FontWeight.Medium)
                }
                PrimaryCommandContent(
                    contentDescription = "选择图片",
                    modifier = Modifier.fillMaxWidth(),
                    isMain = false,
                    onClick = { onPickImage() }
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(painterResource(R.drawable.photo_design_album), contentDescription = null, modifier = Modifier.size(22.dp))
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(text = "从相册选择", color = PhotoReadTextColor, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                    }
                }
            }
        }
    })
}

/**
 * A composable getter rather than a stored value, so each read picks up the current colour set
 * instead of keeping the first one.
 */
private val PhotoReadTextColor: Color
    @Composable
    get() = Color(ImeMath.currentColors().colors.textPrimary)

/**
 * Reads the accent through AppColors on each access, so it follows the current colour set just as
 * PhotoReadTextColor does.
 */
private val PhotoReadAccent: Color
    @Composable
    get() = Color((ImeMath.currentColors().colors as AppColors).accent)

/** A rounded command of the photo pages: the main one on the accent colour, the other on the page's surface. */
@Composable
private fun PrimaryCommandContent(
    contentDescription: String,
    isMain: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // isMain selects both the fill colour and the press emphasis, so the main command uses the
    // accent and MEDIUM, and the other uses surfaceVariant and LIGHT.
    val colors = ImeMath.currentColors().colors
    // The order of modifiers matters here. clip comes before background so the fill is rounded to
    // a 26dp radius, giving a full pill at the 52dp minimum height. semantics sets the spoken
    // description. The inner padding comes last so it lies inside the click area.
    Box(
        modifier = modifier
            .heightIn(min = 52.dp)
            .clip(RoundedCornerShape(26.dp))
            .background(Color(if (isMain) colors.accent else colors.surfaceVariant))
            .semantics { this.contentDescription = contentDescription }
            .photoReadPressClickable(if (isMain) ButtonEmphasis.MEDIUM else ButtonEmphasis.LIGHT, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) { content() }
}

/** The picture to read inside the crop corners, with retake, recognise and rotate below it. */
@Composable
private fun BoxWithConstraintsScope.PhotoPreviewContent(
    imageBitmap: ImageBitmap?,
    onRetake: () -> Unit,
    locked: Boolean,
    onRecognize: () -> Unit,
    onRotate: () -> Unit
) {
    // 预览宽度限制在 [0, 340]dp，高度按比例计算且不超过剩余可用高度
    val previewWidth = (maxWidth - 35.dp).coerceAtLeast(0.dp).coerceAtMost(340.dp)
    // For a 360dp maxWidth, the width is 325dp and the scaled height is about 577dp. With a
    // maxHeight of 600dp, the cap of 436dp applies. With both widths clamped at zero, a tiny box
    // yields a 0dp preview rather than a negative size.
    val previewHeight = (previewWidth * 1.7764705f)
        .coerceAtMost((maxHeight - 164.dp).coerceAtLeast(0.dp))
    val colors = ImeMath.currentColors().colors
    // Vertical scroll lets the buttons be reached even when the 164dp left below the picture is
    // not enough for them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 20.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The placeholder colour shows while the bitmap is null and around a letterboxed image.
        // The corners are composed after the image, so they are drawn on top of it.
        Box(
            modifier = Modifier
                .width(previewWidth)
                .height(previewHeight)
                .background(Color(colors.photoPlaceholderBackground))
        ) {
            if (imageBitmap != null) {
                // Fit keeps the whole picture visible at its own aspect ratio inside the fixed
                // preview box.
                Image(
                    bitmap = imageBitmap,
                    contentDescription = "待识别图片",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
            PhotoCropCorners()
        }
        Spacer(Modifier.height(12.dp))
        // The row is capped at 312dp, and space-between puts retake and rotate at its ends with
        // recognise centred between them.
        Row(
            modifier = Modifier
                .widthIn(max = 312.dp)
                .fillMaxWidth()
                .heightIn(min = 102.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PhotoPreviewSideAction(ButtonEmphasis.MEDIUM, R.drawable.photo_design_retake, "重拍", onRetake)
            // Recognise can be clicked only when no recognition is locking the screen and a bitmap
            // has been decoded. When it is disabled, clickable ignores taps and no haptic click
            // runs. The side actions are always enabled.
            Box(
                modifier = Modifier
                    .width(116.dp)
                    .heightIn(min = 52.dp)
                    .clip(RoundedCornerShape(102.dp))
                    .background(Color(colors.surface))
                    .photoReadPressClickable(ButtonEmphasis.MEDIUM, !locked && imageBitmap != null, onRecognize),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "识别",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 14.dp),
                    color = PhotoReadAccent,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 24.sp
                )
            }
            PhotoPreviewSideAction(ButtonEmphasis.LIGHT, R.drawable.photo_design_rotate, "旋转", onRotate)
        }
    }
}
