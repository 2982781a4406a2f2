/*
 * Mutable holder pairing a resolved skin with images keyed by string; both fields start null.
 */
package app.keyboard.ui;

import androidx.compose.ui.graphics.ImageBitmap;
import app.skin.ResolvedKeyboardSkin;

import java.util.Map;

public final class StateHolder {
   public ResolvedKeyboardSkin skin;
   public Map<String, ImageBitmap> page;
}
