/*
 * Carries the state of DictionaryCatalogClient.fetchBytes across a suspension: timeout, URL,
 * completion callback, last result and label. On resumption it records the result and re-enters
 * fetchBytes with null and zero arguments and itself, so the method reads its values back from
 * these fields.
 */
package app.ui3;

import kotlin.jvm.functions.Function0;

import okhttp3.HttpUrl;

public final class UrlContinuation extends n3.c_2 {
    public final DictionaryCatalogClient owner;
    public long timeout;
    public HttpUrl url;
    public Function0 onDone;
    public Object result;
    public int label;

    public UrlContinuation(DictionaryCatalogClient dictionaryCatalogClient, n3.c_2 continuationImpl) {
        super(continuationImpl);
        this.owner = dictionaryCatalogClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchBytes(null, 0L, null, this);
    }
}
