/*
 * Captures the nine arguments of a VoiceHoldButton call, among them the label, image and three
 * click handlers, and replays that call when invoked with a Composer, returning Unit.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ImageBitmap;

import app.ui.KeyboardLayoutSpec;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ImageContentLambda implements Function2 {
   public final KeyboardLayoutSpec state;
   public final KeyVisuals modelState;
   public final ImageBitmap image;
   public final float alpha;
   public final String label;
   public final Function0 onClick;
   public final Function0 onLongClick;
   public final Function0 onDoubleClick;
   public final Modifier modifier;
   /**
    * Changed mask from the call site; invoke sets its lowest bit before passing it through
    * updateChangedFlags.
    */
   public final int changedFlags;

   public ImageContentLambda(KeyboardLayoutSpec state, KeyVisuals modelState, ImageBitmap image, float alpha,
         String label, Function0 onClick, Function0 onLongClick, Function0 onDoubleClick, Modifier modifier,
         int changedFlags) {
      this.state = state;
      this.modelState = modelState;
      this.image = image;
      this.alpha = alpha;
      this.label = label;
      this.onClick = onClick;
      this.onLongClick = onLongClick;
      this.onDoubleClick = onDoubleClick;
      this.modifier = modifier;
      this.changedFlags = changedFlags;
   }

   @Override
   public final Object invoke(Object value, Object changed) {
      // The second argument only has to be a non-null Integer for the cast and getClass call to
      // succeed; its value is unused.
      Composer composer = (Composer) value;
      ((Integer) changed).getClass();
      // Restarts the composable with the captured arguments on recomposition.
      int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
      String label = this.label;
      Function0 onDoubleClick = this.onDoubleClick;
      Modifier modifier = this.modifier;
      // Arguments keep the field order and are followed by the Composer and the updated mask, so a
      // captured mask of 0 is sent as updateChangedFlags(1).
      KeyboardVoicePanel.VoiceHoldButton(
            state, modelState, image, alpha, label, onClick, onLongClick, onDoubleClick, modifier, composer,
            updateChangedFlags
      );
      return Unit.INSTANCE;
   }
}
