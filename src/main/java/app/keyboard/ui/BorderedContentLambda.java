/*
 * Captures the thirteen arguments of a SkinKeySurface call, covering modifier, shape, color,
 * border, elevation, skin styling, two images, enabled state, label, alpha and child content, and
 * replays that call with a Composer. It keeps two changed masks, since SkinKeySurface takes two.
 */
package app.keyboard.ui;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ImageBitmap;
import androidx.compose.ui.graphics.Shape;

import app.skin.SkinKeyStyle;
import app.skin.SkinKeyVisualOverride;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class BorderedContentLambda implements Function2 {
   public final Modifier modifier;
   public final Shape shape;
   /**
    * Packed color value, forwarded as the raw long without conversion.
    */
   public final long color;
   public final BorderStroke border;
   public final float elevation;
   public final SkinKeyStyle colors;
   public final SkinKeyVisualOverride contentPadding;
   public final ImageBitmap image;
   public final ImageBitmap overlayImage;
   public final boolean enabled;
   public final String label;
   public final float alpha;
   public final ComposableLambda content;
   /**
    * First changed mask; invoke sets its lowest bit before updating it, so 0 becomes 1.
    */
   public final int flags;
   /**
    * Second changed mask, updated without the extra bit.
    */
   public final int changedFlags;

   public BorderedContentLambda(Modifier modifier, Shape shape, long color, BorderStroke border, float elevation,
         SkinKeyStyle colors, SkinKeyVisualOverride contentPadding, ImageBitmap image, ImageBitmap overlayImage,
         boolean enabled, String label, float alpha, ComposableLambda content, int flags, int changedFlags) {
      this.modifier = modifier;
      this.shape = shape;
      this.color = color;
      this.border = border;
      this.elevation = elevation;
      this.colors = colors;
      this.contentPadding = contentPadding;
      this.image = image;
      this.overlayImage = overlayImage;
      this.enabled = enabled;
      this.label = label;
      this.alpha = alpha;
      this.content = content;
      this.flags = flags;
      this.changedFlags = changedFlags;
   }

   @Override
   public final Object invoke(Object value, Object changed) {
      // The second argument must be a non-null Integer for the cast and getClass call; its value
      // is not used.
      Composer composer = (Composer) value;
      ((Integer) changed).getClass();
      // Restarts the composable with the captured arguments on recomposition.
      int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
      int updateChangedFlags1 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags);
      float alpha = this.alpha;
      ComposableLambda content = this.content;
      // content is passed as a two-argument function; a value not implementing Function2 would
      // make the cast throw ClassCastException.
      SkinKeyVisuals.SkinKeySurface(
            modifier, shape, this.color, border, elevation, colors, contentPadding, image, overlayImage, enabled,
            label, alpha, (kotlin.jvm.functions.Function2) content, composer, updateChangedFlags, updateChangedFlags1
      );
      return Unit.INSTANCE;
   }
}
