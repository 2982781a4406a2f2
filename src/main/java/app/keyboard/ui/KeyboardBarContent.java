/*
 * Captures the eleven arguments of a TopOperationBar call, including four boolean state flags and
 * four handlers, and replays the call with a Composer, returning Unit.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.ui.KeyboardSkin;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class KeyboardBarContent implements Function2 {
   public final KeyboardSkin identity;
   public final KeyVisuals state;
   public final String title;
   public final boolean enabled;
   public final boolean visible;
   public final boolean selected;
   public final boolean expanded;
   public final Function0 onClick;
   public final Function1 onSelect;
   public final Function1 onChange;
   public final Function0 onDismiss;
   /**
    * First changed mask; invoke ORs in 1 before updateChangedFlags, so 8 becomes 9.
    */
   public final int flags;
   /**
    * Second changed mask, updated without the extra bit.
    */
   public final int changedFlags;

   public KeyboardBarContent(KeyboardSkin identity, KeyVisuals state, String title, boolean enabled,
         boolean visible, boolean selected, boolean expanded, Function0 onClick, Function1 onSelect,
         Function1 onChange, Function0 onDismiss, int flags, int changedFlags) {
      this.identity = identity;
      this.state = state;
      this.title = title;
      this.enabled = enabled;
      this.visible = visible;
      this.selected = selected;
      this.expanded = expanded;
      this.onClick = onClick;
      this.onSelect = onSelect;
      this.onChange = onChange;
      this.onDismiss = onDismiss;
      this.flags = flags;
      this.changedFlags = changedFlags;
   }

   @Override
   public final Object invoke(Object value, Object changed) {
      // The second argument is unboxed only to require a non-null Integer; the masks come from the
      // fields instead.
      Composer composer = (Composer) value;
      ((Integer) changed).intValue();
      // Restarts the composable with the captured arguments on recomposition.
      int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
      int updateChangedFlags1 = RecomposeScopeImplKt.updateChangedFlags(changedFlags);
      // The two updated masks follow the Composer in the same order as the captured masks.
      KeyboardOperationBar.TopOperationBar(identity, state, title, enabled, visible, selected, expanded, onClick,
            onSelect, onChange, onDismiss, composer, updateChangedFlags, updateChangedFlags1);
      return Unit.INSTANCE;
   }
}
