/*
 * Keeps the suspended progress of OcrUploader.uploadOcrImage, with block, pageState and scope as
 * saved locals. On resume it stores the value, sets label's sign bit and calls uploadOcrImage with
 * null, null and this object.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class ResumeContinuation2 extends ContinuationImpl {
    public Function2 block;
    public Object result;
    public final OcrUploader owner;
    public PreparedOcrImage pageState;
    public OcrUploadUrlResponseDto scope;
    public int label;

    public ResumeContinuation2(OcrUploader uploader, ContinuationImpl c) {
        super(c);
        owner = uploader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.uploadOcrImage(null, null, this);
    }
}
