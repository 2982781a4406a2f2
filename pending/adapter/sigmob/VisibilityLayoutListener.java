/*
 * Binds the native ad's media into the container once the container first turns visible, using the
 * holder's media parameters.
 */
package adapter.sigmob;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.sigmob.windad.natives.WindNativeAdData;

public final class VisibilityLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   public final NativeAdHolder adHolder;
   public final FrameLayout container;

   public VisibilityLayoutListener(NativeAdHolder adHolder, FrameLayout container) {
      this.adHolder = adHolder;
      this.container = container;
   }

   @Override
   public final void onGlobalLayout() {
      FrameLayout container = this.container;
      // 0 is View.VISIBLE. While the container is hidden, the listener stays registered and tries
      // again on the next layout pass.
      if (container.getVisibility() == 0) {
         NativeAdHolder holder = this.adHolder;
         WindNativeAdData adData = holder.nativeAdData;
         if (adData != null) {
            adData.bindMediaView(container, holder.mediaParams);
         }

         // The listener is removed even if no ad data was present, so no later layout retries the
         // bind.
         if (container.getViewTreeObserver() != null) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
         }
      }

   }
}
