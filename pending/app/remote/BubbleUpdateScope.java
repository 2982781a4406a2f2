/*
 * Holds state for a resumable call to AgreementRepository.hasDetail; invokeSuspend saves the
 * incoming value, sets label's top bit, and calls hasDetail again with null and itself.
 */
package app.remote;

import n3.c_2;

public final class BubbleUpdateScope extends c_2 {
    public Object result;
    public final AgreementRepository this$0;
    public int label;

    public BubbleUpdateScope(AgreementRepository agreementRepository, c_2 continuation) {
        super(continuation);
        this.this$0 = agreementRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.hasDetail(null, this);
    }
}
