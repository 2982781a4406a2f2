package app.keyboard.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.Dimens

/** A key's corner size where its skin style gives none: the design's corner radius. */
val DefaultKeyCornerRadius: Dp = Dimens.cornerRadius.dp
