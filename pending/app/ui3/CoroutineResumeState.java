/*
 * Continuation frame for SkinPackageLoader.awaitAppReady: it keeps the resumed result and a label,
 * and on resume calls awaitAppReady again with itself, so that call reads its saved state from
 * this object.
 */
package app.ui3;

import app.skin2.SkinPackageLoader;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CoroutineResumeState extends ContinuationImpl {
    public final SkinPackageLoader owner;
    public Object result;
    public int label;

    public CoroutineResumeState(SkinPackageLoader skinPackageLoader, ContinuationImpl completion) {
        super(completion);
        this.owner = skinPackageLoader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.awaitAppReady(this);
    }
}
