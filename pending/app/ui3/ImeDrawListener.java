/*
 * Runs on each draw of the input view and checks the service's DebounceState. While the input view
 * is active and the state is ready, it records a complete_draw trace. If the token read at the
 * start still matches and no pass is active, it marks the state active, traces draw_begin and
 * posts a DelayedRunnable with that token to the main handler.
 */
package app.ui3;

import android.view.ViewTreeObserver;

import com.valmetia.newime.app.ComposeImeService;

public final class ImeDrawListener implements ViewTreeObserver.OnDrawListener {
    public final ComposeImeService service;

    public ImeDrawListener(ComposeImeService service) {
        this.service = service;
    }

    @Override
    public final void onDraw() {
        ComposeImeService imeService = service;
        DebounceState state = imeService.debounceState;
        long startToken = state.currentToken;
        if (imeService.inputViewActive && state.isReady()) {
            ComposeImeService.traceStartup("complete_draw");
        }
        if (imeService.inputViewActive && state.matchesToken(startToken) && state.isReady()) {
            // While active stays true, later draws return here, so one pass posts at most one
            // DelayedRunnable.
            if (state.active) return;
            state.active = true;
            ComposeImeService.traceStartup("draw_begin");
            imeService.mainHandler.post(new DelayedRunnable(imeService, startToken, 1));
        }
    }
}
