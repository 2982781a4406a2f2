/*
 * Coroutine body that writes a byte array to a content URI through the activity's ContentResolver,
 * replacing the earlier content. Every failure leaves invokeSuspend through sneakyThrow with its
 * original type, checked I/O exceptions included.
 */
package app.ui3;

import android.net.Uri;

import com.valmetia.newime.app.PhotoReadCameraActivity;

import java.io.OutputStream;

import kotlin.jvm.functions.Function2;

public final class PhotoWriter extends n3.i_2 implements Function2 {
    public final PhotoReadCameraActivity activity;
    public final byte[] bytes;
    public final Uri uri;

    public PhotoWriter(PhotoReadCameraActivity photoReadCameraActivity, Uri uri, byte[] bArr, l3.c_2 continuation) {
        super(2, continuation);
        this.activity = photoReadCameraActivity;
        this.uri = uri;
        this.bytes = bArr;
    }

    @Override
    public final l3.c_2 create(Object obj, l3.c_2 continuation) {
        return new PhotoWriter(this.activity, this.uri, this.bytes, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PhotoWriter photoWriter = (PhotoWriter) create((G3.z_2) obj, (l3.c_2) obj2);
        f3.z_2 unit = f3.z_2.a;
        photoWriter.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            m3.a_2 coroutineSingletons = m3.a_2.COROUTINE_SUSPENDED;
            CommonUtils.throwIfFailed(obj);
            // Mode "wt" opens for writing and truncates, so a shorter array leaves no old bytes at
            // the end.
            OutputStream openOutputStream = this.activity.getContentResolver().openOutputStream(this.uri, "wt");
            if (openOutputStream == null) {
                throw new IllegalStateException("Required value was null.");
            }
            byte[] bArr = this.bytes;
            try {
                // If the write throws, the stream and the error go to Z1.a_2.f in the finally
                // block before the same error is rethrown. On success, the stream is closed just
                // below.
                openOutputStream.write(bArr);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    Z1.a_2.f(openOutputStream, e);
                }
            }
            openOutputStream.close();
            return f3.z_2.a;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown unchanged. The
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
