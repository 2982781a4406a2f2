/*
 * Holds the state of a suspended dictionary update. The fields let the suspend function keep
 * values across suspension. invokeSuspend stores the resumed result and sets the sign bit of
 * state. It then re-enters updateDictionary on the owning client with this object.
 */
package app.ui3;

import java.io.File;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class FileCacheContinuation extends ContinuationImpl {
    public Function0 action;
    public Object value;
    public byte[] data;
    public byte[] fileData;
    public File file;
    public int count;
    public Object result;
    public int state;
    public final DictionaryCatalogClient this$0;

    public FileCacheContinuation(DictionaryCatalogClient dictionaryCatalogClient, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = dictionaryCatalogClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells updateDictionary that it is resuming with this continuation rather
        // than starting fresh.
        this.state |= Integer.MIN_VALUE;
        return this.this$0.updateDictionary(null, this);
    }
}
