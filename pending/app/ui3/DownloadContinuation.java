/*
 * Saves the paused state of DictionaryUpdater.download: the call factory, the request, the target
 * file, the progress callback and the size.
 */
package app.ui3;

import java.io.File;
import java.io.FileNotFoundException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

import okhttp3.Call;

public final class DownloadContinuation extends ContinuationImpl {
    public Call.Factory callFactory;
    public DownloadRequest request;
    public File file;
    public Function0 onProgress;
    public long size;
    public Object result;
    public int label;

    public DownloadContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit flags a resumption and the lower bits keep the step reached.
        this.label |= Integer.MIN_VALUE;
        // All four arguments are null because download restores them from the fields above.
        return DictionaryUpdater.download(null, null, null, null, this);
    }
}
