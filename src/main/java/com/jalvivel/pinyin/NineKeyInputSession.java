/*
 * Presents nine-key pinyin input through two sessions: numeric always receives the typed digits,
 * and precise receives the spelling resolved from the user's choices. After each edit or choice,
 * applyResolver asks the resolver whether precise candidates apply, then wraps that session's
 * snapshot with the raw digits and the choice state. preciseSelected records which session
 * supplies candidates and commits. preciseCleared records that precise is known to hold no
 * composition, so redundant clears are skipped; calls that may leave text in precise first set it
 * to false.
 */
package com.jalvivel.pinyin;

import com.jalvivel.contracts.BasicInputSession;
import com.jalvivel.contracts.Candidate;
import com.jalvivel.contracts.CandidatePage;
import com.jalvivel.contracts.CommitResult;
import com.jalvivel.contracts.InputMode;
import com.jalvivel.contracts.InputSessionOptions;
import com.jalvivel.contracts.InputSnapshot;
import com.jalvivel.contracts.SurroundingText;

import java.util.Objects;

final class NineKeyInputSession implements BasicInputSession {

    private final BasicInputSession numeric;

    private final BasicInputSession precise;

    private final InputSessionOptions options;

    /**
     * Forwards surrounding text to whichever session is not active, so both see the same context.
     */
    private final java.util.function.Consumer<SurroundingText> syncNumeric;

    private final java.util.function.Consumer<SurroundingText> syncPrecise;

    private NineKeyChoiceResolver resolver;

    private boolean preciseSelected;

    /**
     * Skip flag for clearing precise; it is false whenever precise may hold input.
     */
    private boolean preciseCleared;

    public NineKeyInputSession(
        BasicInputSession numeric,
        BasicInputSession precise,
        InputSessionOptions options,
        java.util.function.Consumer<SurroundingText> syncNumeric,
        java.util.function.Consumer<SurroundingText> syncPrecise
    ) {
        resolver = NineKeyChoiceResolver.empty();
        this.numeric = Objects.requireNonNull(numeric, "numeric");
        this.precise = Objects.requireNonNull(precise, "precise");
        this.options = Objects.requireNonNull(options, "options");
        this.syncNumeric = Objects.requireNonNull(syncNumeric, "syncNumeric");
        this.syncPrecise = Objects.requireNonNull(syncPrecise, "syncPrecise");
    }

    private BasicInputSession active() {
        return preciseSelected ? precise : numeric;
    }

    /**
     * Loads the resolved spelling into precise when the resolver asks for it; otherwise it shows
     * the numeric snapshot and first clears precise unless it is known to be empty. The resolver
     * is stored only after the precise call returns, so a failure keeps the previous one.
     */
    private InputSnapshot applyResolver(NineKeyChoiceResolver nextResolver, InputSnapshot numericSnapshot) {
        if (nextResolver.shouldUsePreciseCandidates()) {
            InputSnapshot preciseSnapshot = replacePrecise(nextResolver.getResolvedSpelling());
            resolver = nextResolver;
            preciseSelected = true;
            return wrap(preciseSnapshot);
        }
        if (!preciseCleared) {
            clearPrecise();
        }
        resolver = nextResolver;
        preciseSelected = false;
        return wrap(numericSnapshot);
    }

    public static java.util.List<String> choicesFor(String rawInput) {
        return NineKeyChoiceResolver.legacyChoicesFor(rawInput);
    }

    private void clearPrecise() {
        // The flag is lowered before clearing, so it stays false if clearComposition throws.
        preciseCleared = false;
        precise.clearComposition();
        preciseCleared = true;
    }

    /**
     * When precise did the commit, numeric still holds the digits, so it is cleared as well.
     */
    private void finishComposition() {
        if (preciseSelected) {
            numeric.clearComposition();
        }
        preciseSelected = false;
        resolver = resolver.reset();
    }

    private InputSnapshot replacePrecise(String spelling) {
        preciseCleared = false;
        return precise.replaceInput(spelling);
    }

    /**
     * Reports the raw digits and choice state from the resolver, with the preedit and candidates
     * of the given session.
     */
    private InputSnapshot wrap(InputSnapshot snapshot) {
        return new InputSnapshot(
            InputMode.PINYIN_9_KEY,
            resolver.getRawInput(),
            snapshot.getPreedit(),
            snapshot.getCandidateKind(),
            snapshot.getCandidates(),
            snapshot.getHighlightedIndex(),
            resolver.state()
        );
    }

    @Override
    public InputSnapshot append(String text) {
        // Digits always go to numeric first; its raw input is what the resolver follows.
        InputSnapshot numericSnapshot = numeric.append(text);
        NineKeyChoiceResolver nextResolver = resolver.preservePathForRawInput(numericSnapshot.getRawInput());
        return applyResolver(nextResolver, numericSnapshot);
    }

    @Override
    public InputSnapshot backspace() {
        InputSnapshot numericSnapshot = numeric.backspace();
        NineKeyChoiceResolver nextResolver = resolver.preservePathForRawInput(numericSnapshot.getRawInput());
        return applyResolver(nextResolver, numericSnapshot);
    }

    @Override
    public InputSnapshot clearComposition() {
        clearPrecise();
        preciseSelected = false;
        resolver = resolver.reset();
        return wrap(numeric.clearComposition());
    }

    @Override
    public InputSnapshot clearInputChoices() {
        // The new resolver is built before precise is touched, and stored only after precise is
        // cleared.
        NineKeyChoiceResolver cleared = resolver.clearChoices();
        clearPrecise();
        resolver = cleared;
        preciseSelected = false;
        return wrap(numeric.snapshot());
    }

    @Override
    public void close() {
        try {
            numeric.close();
        } finally {
            precise.close();
        }
    }

    @Override
    public CommitResult commitComposition() {
        preciseCleared = false;
        // The commit goes to the active session, and both the choice path and the active flag are
        // reset afterwards.
        CommitResult result = active().commitComposition();
        finishComposition();
        return result;
    }

    @Override
    public CommitResult commitRawInput() {
        preciseCleared = false;
        CommitResult result = active().commitRawInput();
        finishComposition();
        return result;
    }

    @Override
    public java.util.List<Candidate> getAllCandidates() {
        return active().getAllCandidates();
    }

    @Override
    public CandidatePage getCandidatePage(int pageIndex, int pageSize) {
        return active().getCandidatePage(pageIndex, pageSize);
    }

    @Override
    public java.util.List<String> getInputChoices() {
        numeric.snapshot();
        return choicesFor(resolver.getRawInput());
    }

    @Override
    public InputSessionOptions getOptions() {
        numeric.getOptions();
        return options;
    }

    @Override
    public void recordCommittedText(String text) {
        preciseCleared = false;
        active().recordCommittedText(text);
    }

    @Override
    public InputSnapshot replaceInput(String rawInput) {
        RimePinyinSessionFactory.mapNineKey(rawInput);
        InputSnapshot numericSnapshot = numeric.replaceInput(rawInput);
        // Replacing the input discards all selections, so numeric candidates are shown.
        NineKeyChoiceResolver nextResolver = resolver.replaceRawInput(numericSnapshot.getRawInput());
        clearPrecise();
        resolver = nextResolver;
        preciseSelected = false;
        return wrap(numericSnapshot);
    }

    @Override
    public InputSnapshot reset() {
        // Same lowering pattern as clearPrecise, so a failed reset leaves the flag false.
        preciseCleared = false;
        precise.reset();
        preciseCleared = true;
        preciseSelected = false;
        resolver = resolver.reset();
        return wrap(numeric.reset());
    }

    @Override
    public CommitResult selectCandidate(int index) {
        preciseCleared = false;
        CommitResult result = active().selectCandidate(index);
        finishComposition();
        return result;
    }

    @Override
    public InputSnapshot selectInputChoice(String choice) {
        Objects.requireNonNull(choice, "choice");
        // Legacy spellings are lowercase, so the text is normalized with a fixed locale before the
        // check.
        String normalized = choice.toLowerCase(java.util.Locale.ROOT);
        if (!getInputChoices().contains(normalized)) {
            throw new IllegalArgumentException("choice does not match the current nine-key input");
        }
        // selectLegacyExact always yields a terminal path, so precise becomes active directly.
        NineKeyChoiceResolver nextResolver = resolver.selectLegacyExact(normalized);
        InputSnapshot preciseSnapshot = replacePrecise(normalized);
        resolver = nextResolver;
        preciseSelected = true;
        return wrap(preciseSnapshot);
    }

    @Override
    public InputSnapshot selectInputChoice(long revision, String choiceId) {
        NineKeyChoiceResolver nextResolver = resolver.select(revision, choiceId);
        // The numeric snapshot is used only if the new path does not call for precise candidates.
        InputSnapshot numericSnapshot = numeric.snapshot();
        return applyResolver(nextResolver, numericSnapshot);
    }

    @Override
    public InputSnapshot snapshot() {
        return wrap((preciseSelected ? precise : numeric).snapshot());
    }

    @Override
    public InputSnapshot stepBackInputChoice(long revision) {
        NineKeyChoiceResolver nextResolver = resolver.stepBack(revision);
        InputSnapshot numericSnapshot = numeric.snapshot();
        return applyResolver(nextResolver, numericSnapshot);
    }

    @Override
    public InputSnapshot updateSurroundingText(SurroundingText surroundingText) {
        preciseCleared = false;
        // The active session gets the update and supplies the snapshot; the other one is synced
        // through its consumer.
        if (preciseSelected) {
            syncNumeric.accept(surroundingText);
            return wrap(precise.updateSurroundingText(surroundingText));
        }
        InputSnapshot snapshot = numeric.updateSurroundingText(surroundingText);
        syncPrecise.accept(surroundingText);
        return wrap(snapshot);
    }
}
