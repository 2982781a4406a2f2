package app.keyboard.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.ui.graphics.vector.ImageVector

/** The keyboard's own icons where a skin gives none. */
object KeyboardIcons {
    val Broadcast: ImageVector get() = Icons.AutoMirrored.Filled.VolumeUp
}
