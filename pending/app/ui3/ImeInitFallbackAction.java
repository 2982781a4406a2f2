/*
 * Failure callback for one input: if the service still handles the same session and request, it
 * settles the IME state, resets it further with a defaulted copy, and posts the retry message to
 * the keyboard UI.
 */
package app.ui3;

import com.valmetia.newime.app.ComposeImeService;

import app.keyboard.KeyboardUiState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// 同一输入且令牌允许时，回退会话状态并提示引擎初始化失败。
public final class ImeInitFallbackAction implements Function0 {
    public final ComposeImeService service;
    public final long sessionId;
    public final long requestId;
    /**
     * This value can be null; null selects the pending-action path and skips the sessionGate
     * check.
     */
    public final Long tokenId;
    public ImeInitFallbackAction(ComposeImeService service, long sessionId, long requestId, Long tokenId) {
        this.service = service;
        this.sessionId = sessionId;
        this.requestId = requestId;
        this.tokenId = tokenId;
    }

    @Override
    public final Object invoke() {
        int i = ComposeImeService.$stable;
        // A stale callback for an older session or request returns without touching any state.
        if (!this.service.isSameInput(this.sessionId, this.requestId)) {
            return Unit.INSTANCE;
        } else {
            Long tokenId = this.tokenId;
            if (tokenId == null || this.service.sessionGate.allows(tokenId)) {
                ImeInputState state;
                if (tokenId != null) {
                    state = this.service.getImeState();
                    // The handwriting flag is cleared only while the state is active and still on
                    // this session; otherwise the state is stored as read.
                    if (state.active && state.sessionId == this.sessionId) {
                        state = state.clearHandwritingPending();
                    }
                } else {
                    state = this.service.getImeState().consumePendingAction(this.sessionId);
                }
                this.service.setImeRuntimeState(state);
                ComposeImeService service = this.service;
                // Reads back the state just stored, so this copy builds on the branch above rather
                // than replacing it.
                service.setImeRuntimeState(ImeInputState.copy$default(service.getImeState(), false, null, false, 0L, 0, false, false, false, 0L, null, 3327));
                ComposeImeService service2 = this.service;
                service2.setUiState(KeyboardUiState.copy$default(service2.getUiState(), null, false, null, null, false, "输入引擎初始化失败，将在下次输入时重试", false, 95));
            }
            return Unit.INSTANCE;
        }
    }
}
