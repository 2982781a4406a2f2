/*
 * Holds every argument of a ProvidePressAnimation call, including the child content lambda, and
 * replays that call when invoked with a Composer, returning Unit.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FileContentLambda implements Function2 {
   public final boolean enabled;
   public final AnimationStrength state;
   public final int width;
   public final int height;
   public final String label;
   public final int count;
   public final File file;
   public final int flags;
   public final ComposableLambda content;
   public final int changedFlags;

   public FileContentLambda(boolean enabled, AnimationStrength state, int width, int height, String label, int count,
         File file, int flags, ComposableLambda content, int changedFlags) {
      this.enabled = enabled;
      this.state = state;
      this.width = width;
      this.height = height;
      this.label = label;
      this.count = count;
      this.file = file;
      this.flags = flags;
      this.content = content;
      this.changedFlags = changedFlags;
   }

   @Override
   public final Object invoke(Object value, Object changed) {
      // The cast and getClass call only require the second argument to be a non-null Integer; its
      // value plays no part.
      Composer composer = (Composer) value;
      ((Integer) changed).getClass();
      // Restarts the composable with the captured arguments on recomposition.
      int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
      // flags is forwarded as an ordinary parameter, while changedFlags, with its lowest bit
      // forced on (2 becomes 3), goes through updateChangedFlags and is passed last as the changed
      // mask.
      int flags = this.flags;
      ComposableLambda content = this.content;
      // content is the captured ComposableLambda for the wrapped children, passed straight through
      // without being called here.
      KeyboardPressAnimationKt.ProvidePressAnimation(
            enabled, state, width, height, label, count, file, flags, content, composer, updateChangedFlags
      );
      return Unit.INSTANCE;
   }
}
