/*
 * Captures the arguments of a VoiceWaveform call so the call can be replayed: invoke receives the
 * Composer and a changed value, then calls VoiceWaveform with the stored fields and returns Unit.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ContentLambda implements Function2 {
   public final Function0 onClick;
   public final Modifier modifier;
   public final long color;
   public final int flags;
   public final int changedFlags;
   public final int extraFlags;

   public ContentLambda(Function0 onClick, Modifier modifier, long color, int flags, int changedFlags, int extraFlags) {
      this.onClick = onClick;
      this.modifier = modifier;
      this.color = color;
      this.flags = flags;
      this.changedFlags = changedFlags;
      this.extraFlags = extraFlags;
   }

   @Override
   public final Object invoke(Object value, Object changed) {
      // The second argument must be a non-null Integer or the cast and getClass call throw; its
      // value is ignored.
      Composer composer = (Composer) value;
      ((Integer) changed).getClass();
      // Restarts the composable with the captured arguments on recomposition.
      int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
      int flags = this.flags;
      int extraFlags = this.extraFlags;
      // Only changedFlags goes through updateChangedFlags, with bit 0 set first, so a captured 4
      // becomes 5; flags and extraFlags are forwarded unchanged.
      KeyboardVoicePanel.VoiceWaveform(onClick, modifier, color, flags, composer, updateChangedFlags, extraFlags);
      return Unit.INSTANCE;
   }
}
