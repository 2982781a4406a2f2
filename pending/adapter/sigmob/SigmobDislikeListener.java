/*
 * Forwards a user's dislike choice on a Sigmob native ad to the owning SigmobNativeAd's callback
 * as message 1014. Cancel and show events are ignored.
 */
package adapter.sigmob;

import android.util.SparseArray;

import com.sigmob.windad.natives.WindNativeAdData;

public final class SigmobDislikeListener implements WindNativeAdData.DislikeInteractionCallback {

    public final SigmobNativeAd owner;

    public SigmobDislikeListener(adapter.sigmob.SigmobNativeAd owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelected(int position, String value, boolean enforce) {
        // Nothing is sent when the owner has no callback. The chosen position and reason text are
        // not passed on.
        if (owner.callback != null) {
            final SparseArray notify = new SparseArray();
            notify.put(-99999987, 1014);
            notify.put(-99999985, Void.class);
            owner.callback.apply(notify);
        }
    }

    @Override
    public void onShow() {

    }
}
