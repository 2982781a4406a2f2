/*
 * Click callback for one candidate. It builds a SelectCandidate event from the candidate's
 * position and text plus the current keyboard mode and handwriting candidate version, then hands
 * the event to onSelect.
 */
package app.keyboard.ui;

import app.dispatch.ImeCandidate;
import app.dispatch.ImeUiState;
import app.dispatch.KeyType;
import app.dispatch.SelectCandidate;
import app.keys.KeyLabels;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CandidateCallback implements Function0<Unit> {
    public final /* synthetic */ int $position;

    public final /* synthetic */ ImeCandidate $option;

    public final /* synthetic */ ImeUiState $state;

    public final /* synthetic */ Function1 $onSelect;

    public CandidateCallback(Function1 onSelect, int position, ImeUiState state, ImeCandidate option) {
        this.$onSelect = onSelect;
        this.$position = position;
        this.$state = state;
        this.$option = option;
    }

    @Override
    public final Unit invoke() {
        // The keyboard mode and candidate version are read from the UI state when the callback
        // runs, not when it is built.
        KeyType keyModeLegacy = KeyLabels.INSTANCE.keyTypeFor(this.$state.getKeyboardMode());
        // The last constructor argument is fixed at false for each candidate selected through this
        // callback.
        SelectCandidate event = new SelectCandidate(
            this.$position,
            keyModeLegacy,
            this.$option.getText(),
            this.$state.getHandwritingCandidateVersion(),
            false);
        this.$onSelect.invoke(event);
        return Unit.INSTANCE;
    }
}
