/*
 * Holds state for a resumable call to AgreementRepository.isPayAllowed; invokeSuspend stores the
 * incoming value in result, sets bit 31 of label, and re-enters isPayAllowed with null arguments
 * and this object.
 */
package app.remote;

import n3.c_2;

public final class AppButtons extends c_2 {
    public String first;
    public String second;
    public Object result;
    public final AgreementRepository this$0;
    public String third;
    public String fourth;
    public int label;

    public AppButtons(AgreementRepository agreementRepository, c_2 continuation) {
        super(continuation);
        this.this$0 = agreementRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.isPayAllowed(null, null, null, null, this);
    }
}
