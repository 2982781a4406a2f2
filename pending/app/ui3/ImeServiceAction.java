package app.ui3;

import com.valmetia.newime.app.ComposeImeService;

import kotlin.jvm.functions.Function0;

/**
 * Both kinds run the same check, so kind has no effect on the result.
 */
public final class ImeServiceAction implements Function0 {
    public final int kind;
    public final AiReplyRequestIdentity request;
    public final ComposeImeService service;

    public ImeServiceAction(ComposeImeService composeImeService, AiReplyRequestIdentity aiReplyRequestIdentity, int i) {
        this.kind = i;
        this.service = composeImeService;
        this.request = aiReplyRequestIdentity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Returns whether the request still belongs to the service's current session.
                return ComposeImeService.isSessionCurrent(this.service, this.request);
            default:
                return ComposeImeService.isSessionCurrent(this.service, this.request);
        }
    }
}
