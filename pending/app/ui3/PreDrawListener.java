/*
 * Pre-draw gate for the input view. While the view is active, a frame is drawn only when
 * drawGate.canDraw() is true, since returning false cancels that draw; otherwise every draw
 * proceeds.
 */
package app.ui3;

import android.view.ViewTreeObserver;

import com.valmetia.newime.app.ComposeImeService;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
   public final ComposeImeService service;

   public PreDrawListener(ComposeImeService service) {
      this.service = service;
   }

   @Override
   public final boolean onPreDraw() {
      ComposeImeService state = this.service;
      return (!state.inputViewActive || state.drawGate.canDraw());
   }
}
