/*
 * Undoes an in-flight confirmation after an init failure. Each guard must pass in turn: same
 * input, an active state, the same session, the same confirmation id and confirmInFlight set. Only
 * then is the state reset and the retry message shown, and any failed guard returns Unit with no
 * change.
 */
package app.ui3;

import com.valmetia.newime.app.ComposeImeService;

import app.keyboard.KeyboardUiState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// 同一会话的确认仍在进行时，清除确认中的状态并提示引擎初始化失败。
public final class ImeSessionResetAction implements Function0 {
    public final ComposeImeService service;
    public final long sessionId;
    public final long requestId;
    /**
     * Compared with confirmationId, so a newer confirmation in the same session is left alone.
     */
    public final long tokenId;
    public ImeSessionResetAction(ComposeImeService service, long sessionId, long requestId, long tokenId) {
        this.service = service;
        this.sessionId = sessionId;
        this.requestId = requestId;
        this.tokenId = tokenId;
    }

    @Override
    public final Object invoke() {
        int i = ComposeImeService.$stable;
        if (!this.service.isSameInput(this.sessionId, this.requestId)) {
            return Unit.INSTANCE;
        } else {
            ImeInputState state = this.service.getImeState();
            if (!state.active) {
                return Unit.INSTANCE;
            } else {
                if (state.sessionId == this.sessionId) {
                    if (state.confirmationId == this.tokenId) {
                        if (state.confirmInFlight) {
                            // The state is read again and all four conditions are checked again
                            // before the defaulted copy; if they no longer hold, the re-read state
                            // is stored unchanged.
                            ImeInputState it = this.service.getImeState();
                            if (it.active && it.sessionId == this.sessionId && it.confirmationId == this.tokenId && it.confirmInFlight) {
                                it = ImeInputState.copy$default(it, false, null, false, 0L, 0, false, false, false, 0L, null, 3327);
                            }
                            this.service.setImeRuntimeState(it);
                            ComposeImeService service = this.service;
                            // The UI message is posted whenever this branch is reached, whether or
                            // not the copy was applied.
                            service.setUiState(KeyboardUiState.copy$default(service.getUiState(), null, false, null, null, false, "输入引擎初始化失败，将在下次输入时重试", false, 95));
                            return Unit.INSTANCE;
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
