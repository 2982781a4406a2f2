/*
 * Runnable that ends the speaking state and shows a short retry toast, but only for the read
 * request it was created for.
 */
package app.ui3;

import android.widget.Toast;

import com.valmetia.newime.app.PhotoReadActivity;

// 当前朗读请求未变且未取消时，结束朗读状态并提示重试。
public final class PhotoReadToastTask implements Runnable {
    public final PhotoReadActivity activity;
    public final long requestTime;
    public final boolean cancelled;
    public PhotoReadToastTask(PhotoReadActivity activity, long requestTime, boolean cancelled) {
        this.activity = activity;
        this.requestTime = requestTime;
        this.cancelled = cancelled;
    }

    @Override
    public final void run() {
        PhotoReadActivity photoReadActivity = this.activity;
        Long startNanos = photoReadActivity.manualReadStartNanos;
        // A null or different manualReadStartNanos means that request ended or was replaced, so
        // this task does nothing.
        if (startNanos != null && startNanos.longValue() == this.requestTime) {
            if (!this.cancelled) {
                photoReadActivity.speaking.setValue(Boolean.FALSE);
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(photoReadActivity, "暂时无法朗读，请重试", 0).show();
            }
        }
    }
}
