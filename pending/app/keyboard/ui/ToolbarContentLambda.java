/*
 * Captures the thirteen arguments of a VoicePanel call, among them five no-argument handlers and a
 * one-argument onChange handler, and replays that call when invoked with a Composer. Two changed
 * masks are kept, matching VoicePanel's two trailing mask parameters.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.ImageBitmap;

import app.ui.KeyboardLayoutSpec;
import app.skin.VoiceSkinSurface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ToolbarContentLambda implements Function2 {
   public final KeyboardLayoutSpec state;
   public final KeyVisuals content;
   public final VoiceSkinSurface colors;
   public final ImageBitmap image;
   public final String label;
   public final boolean enabled;
   public final KeyboardVoiceInputState shape;
   public final Function0 onFirst;
   public final Function0 onSecond;
   public final Function0 onThird;
   public final Function0 onFourth;
   public final Function0 onFifth;
   public final Function1 onChange;
   /**
    * First changed mask; invoke forces its lowest bit on before updating it.
    */
   public final int flags;
   /**
    * Second changed mask; passed through updateChangedFlags as is, without the extra bit.
    */
   public final int changedFlags;

   public ToolbarContentLambda(KeyboardLayoutSpec state, KeyVisuals content, VoiceSkinSurface colors,
         ImageBitmap image, String label, boolean enabled, KeyboardVoiceInputState shape, Function0 onFirst,
         Function0 onSecond, Function0 onThird, Function0 onFourth, Function0 onFifth, Function1 onChange, int flags,
         int changedFlags) {
      this.state = state;
      this.content = content;
      this.colors = colors;
      this.image = image;
      this.label = label;
      this.enabled = enabled;
      this.shape = shape;
      this.onFirst = onFirst;
      this.onSecond = onSecond;
      this.onThird = onThird;
      this.onFourth = onFourth;
      this.onFifth = onFifth;
      this.onChange = onChange;
      this.flags = flags;
      this.changedFlags = changedFlags;
   }

   @Override
   public final Object invoke(Object value, Object changed) {
      // The second argument is unboxed only to require a non-null Integer; its value is ignored.
      Composer composer = (Composer) value;
      ((Integer) changed).intValue();
      // Restarts the composable with the captured arguments on recomposition.
      int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
      int updateChangedFlags1 = RecomposeScopeImplKt.updateChangedFlags(changedFlags);
      // With captured masks of 6 and 6, VoicePanel receives updateChangedFlags(7) and
      // updateChangedFlags(6).
      KeyboardVoicePanel.VoicePanel(
            state, content, colors, image, label, enabled, shape, onFirst, onSecond, onThird, onFourth, onFifth,
            onChange, composer, updateChangedFlags, updateChangedFlags1
      );
      return Unit.INSTANCE;
   }
}
