/*
 * Relays playback callbacks from the native ad's media view to the holder. Start, pause, resume
 * and completion each become a SparseArray event with its own key, passed to the holder's
 * listener, while errors go to the holder's notifyError instead. Load produces no event. Each
 * handler reads the listener when it fires and skips the event if none is set.
 */
package adapter.sigmob;

import android.util.SparseArray;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.WindNativeAdData;

import java.util.function.Function;

import events.EventBuilder;

public final class VideoEventListener implements WindNativeAdData.NativeADMediaListener {
   public final NativeAdHolder adHolder;

   public VideoEventListener(NativeAdHolder adHolder) {
      this.adHolder = adHolder;
   }

   @Override
   public final void onVideoCompleted() {
      Function listener = this.adHolder.listener;
      if (listener != null) {
         SparseArray params = new SparseArray();
         EventBuilder.putEvent(8118, params, -99999987, -99999985, Void.class);
         listener.apply(params);
      }

   }

   @Override
   public final void onVideoError(WindAdError error) {
      // This path does not check the listener itself and leaves reporting to notifyError.
      NativeAdHolder holder = this.adHolder;
      int errorCode;
      String message;
      if (error != null) {
         errorCode = error.getErrorCode();
         message = error.getMessage();
      } else {
         // A null error still produces a report, with code 80004 and a fixed message, so
         // notifyError is called on every error callback.
         errorCode = 80004;
         message = "error is null";
      }

      holder.notifyError(errorCode, message);
   }

   @Override
   public final void onVideoLoad() {
   }

   @Override
   public final void onVideoPause() {
      Function listener = this.adHolder.listener;
      if (listener != null) {
         SparseArray params = new SparseArray();
         EventBuilder.putEvent(8146, params, -99999987, -99999985, Void.class);
         listener.apply(params);
      }

   }

   @Override
   public final void onVideoResume() {
      Function listener = this.adHolder.listener;
      if (listener != null) {
         SparseArray params = new SparseArray();
         EventBuilder.putEvent(8150, params, -99999987, -99999985, Void.class);
         listener.apply(params);
      }

   }

   @Override
   public final void onVideoStart() {
      Function listener = this.adHolder.listener;
      if (listener != null) {
         SparseArray params = new SparseArray();
         EventBuilder.putEvent(8145, params, -99999987, -99999985, Void.class);
         listener.apply(params);
      }

   }
}
