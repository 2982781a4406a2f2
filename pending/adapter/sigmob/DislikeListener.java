/*
 * Turns the native ad's dislike-dialog callbacks into event maps for the holder's listener. Each
 * callback builds a fresh SparseArray, stamps an event key through EventBuilder.putEvent, and
 * passes the map to the Function stored on the NativeAdHolder. The listener field is read when the
 * callback runs, so events fire only while a listener is set.
 */
package adapter.sigmob;

import android.util.SparseArray;

import com.sigmob.windad.natives.WindNativeAdData;

import java.util.function.Function;

import events.EventBuilder;
import params.EventParams;

public final class DislikeListener implements WindNativeAdData.DislikeInteractionCallback {
   public final NativeAdHolder adHolder;

   public DislikeListener(NativeAdHolder adHolder) {
      this.adHolder = adHolder;
   }

   @Override
   public final void onCancel() {
      // With no listener set, the cancel event is dropped rather than queued.
      Function listener = this.adHolder.listener;
      if (listener != null) {
         SparseArray params = new SparseArray();
         EventBuilder.putEvent(8184, params, -99999987, -99999985, Void.class);
         listener.apply(params);
      }

   }

   @Override
   public final void onSelected(int position, String value, boolean enforce) {
      NativeAdHolder holder = this.adHolder;
      Function listener = holder.listener;
      if (listener != null) {
         SparseArray params = new SparseArray();
         EventBuilder.putEvent(8131, params, -99999987, -99999985, Void.class);
         params.put(8036, value);
         params.put(8037, null);
         listener.apply(params);
      }

      // The listener is read again rather than reused, so if the first apply cleared it, the
      // indexed event is skipped.
      listener = holder.listener;
      if (listener != null) {
         SparseArray params = new SparseArray();
         EventBuilder.putEvent(8132, params, -99999987, -99999985, Void.class);
         EventParams.putIndexedValue(position, params, 8038, 8039, value);
         listener.apply(params);
      }

   }

   @Override
   public final void onShow() {
      Function listener = this.adHolder.listener;
      if (listener != null) {
         SparseArray params = new SparseArray();
         EventBuilder.putEvent(8185, params, -99999987, -99999985, Void.class);
         listener.apply(params);
      }

   }
}
