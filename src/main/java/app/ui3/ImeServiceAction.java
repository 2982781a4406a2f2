/*
 * Deferred check that asks the IME service whether the captured request identity still belongs to
 * the current session. Kind 0 and every other kind make the same call, so the answer never depends
 * on kind.
 */
package app.ui3;

import com.valmetia.newime.app.ComposeImeService;

import kotlin.jvm.functions.Function0;

public final class ImeServiceAction implements Function0<Boolean> {
    public final int kind;
    public final AiReplyRequestIdentity request;
    public final ComposeImeService service;

    public ImeServiceAction(ComposeImeService composeImeService, AiReplyRequestIdentity aiReplyRequestIdentity, int kind) {
        this.kind = kind;
        this.service = composeImeService;
        this.request = aiReplyRequestIdentity;
    }

    @Override
    public final Boolean invoke() {
        switch (this.kind) {
            case 0:
                return this.service.isSessionCurrent(this.request);
            default:
                return this.service.isSessionCurrent(this.request);
        }
    }
}
