/*
 * Resumes PhotoReadActivity.verifyAiTrial: invokeSuspend stores the value it is resumed with, sets
 * label's top bit, and re-enters the static verifyAiTrial with the saved activity and this object.
 */
package app.ui3;

import com.valmetia.newime.app.PhotoReadActivity;

public final class PhotoReadContinuation extends n3.c_2 {
    public AutoCloseable L$0;
    public int I$0;
    public Object result;
    public int label;
    public final PhotoReadActivity this$0;

    public PhotoReadContinuation(PhotoReadActivity photoReadActivity, l3.c_2 $completion) {
        super($completion);
        this.this$0 = photoReadActivity;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return PhotoReadActivity.verifyAiTrial(this.this$0, this);
    }
}
