/*
 * Failure callback for one input: when the service still matches the captured session and request,
 * it moves the IME state to its next session, advances the input epoch, switches the panel to
 * AiReply and shows the retry message.
 */
package app.ui3;

import com.valmetia.newime.app.ComposeImeService;

import app.dispatch.InputState;
import app.dispatch.PanelType;
import app.keyboard.KeyboardUiState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// 仍是同一输入时：推进会话、切到 AiReply 面板，并提示引擎初始化失败。
public final class ImeInitRetryAction implements Function0 {
    public final ComposeImeService service;
    public final long sessionId;
    public final long requestId;
    /**
     * The parameter order differs from the field order: the two ids come first and the service
     * last.
     */
    public ImeInitRetryAction(long sessionId, long requestId, ComposeImeService service) {
        this.service = service;
        this.sessionId = sessionId;
        this.requestId = requestId;
    }

    @Override
    public final Object invoke() {
        int i = ComposeImeService.$stable;
        if (this.service.isSameInput(this.sessionId, this.requestId)) {
            ComposeImeService service = this.service;
            // The state moves to the next session before the epoch is advanced, and both happen
            // before the input and UI updates.
            service.setImeRuntimeState(service.getImeState().nextSession());
            this.service.advanceInputEpoch();
            ComposeImeService service2 = this.service;
            service2.setInputState(InputState.copy$default(service2.getInputState(), null, null, false, null, PanelType.AiReply, false, false, false, null, null, 0, null, 4079));
            ComposeImeService service3 = this.service;
            service3.setUiState(KeyboardUiState.copy$default(service3.getUiState(), null, false, null, null, false, "输入引擎初始化失败，将在下次输入时重试", false, 95));
        }
        return Unit.INSTANCE;
    }
}
