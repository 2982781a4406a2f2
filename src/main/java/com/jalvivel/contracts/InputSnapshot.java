/*
 * Immutable view of a session's state after an edit: the mode, raw keys, preedit, the candidate
 * list and what it contains, a highlighted index and the nine-key choice state. The constructor
 * rejects combinations that contradict each other, so holders of a snapshot need not recheck those
 * rules. The six-argument form supplies NineKeyChoiceState.EMPTY.
 */
package com.jalvivel.contracts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class InputSnapshot {
    private final InputMode mode;
    private final String rawInput;
    private final Preedit preedit;
    private final CandidateKind candidateKind;
    private final NineKeyChoiceState nineKeyChoiceState;
    private final List<Candidate> candidates;
    private final int highlightedIndex;

    public InputSnapshot(InputMode mode, String rawInput, Preedit preedit,
                         CandidateKind candidateKind, List<Candidate> candidates, int highlightedIndex) {
        this(mode, rawInput, preedit, candidateKind, candidates, highlightedIndex, NineKeyChoiceState.EMPTY);
    }

    public InputSnapshot(InputMode mode, String rawInput, Preedit preedit,
                         CandidateKind candidateKind, List<Candidate> candidates, int highlightedIndex,
                         NineKeyChoiceState nineKeyChoiceState) {
        this.mode = Objects.requireNonNull(mode, "mode");
        this.rawInput = Objects.requireNonNull(rawInput, "rawInput");
        this.preedit = Objects.requireNonNull(preedit, "preedit");
        this.candidateKind = Objects.requireNonNull(candidateKind, "candidateKind");
        this.nineKeyChoiceState = Objects.requireNonNull(nineKeyChoiceState, "nineKeyChoiceState");
        Objects.requireNonNull(candidates, "candidates");
        // A NONE snapshot carries no candidates, and a post-commit prediction is accepted only
        // with empty raw input.
        if (candidateKind == CandidateKind.NONE && !candidates.isEmpty()) {
            throw new IllegalArgumentException("NONE candidateKind cannot contain candidates");
        }
        if (candidateKind == CandidateKind.POST_COMMIT_PREDICTION && !rawInput.isEmpty()) {
            throw new IllegalArgumentException("post-commit prediction cannot contain raw input");
        }
        // With three candidates, indexes 0 to 2 and -1 are accepted and 3 is rejected. With no
        // candidates, only -1 is accepted.
        if (highlightedIndex < -1 || highlightedIndex >= candidates.size()) {
            throw new IllegalArgumentException("highlightedIndex is outside candidate preview");
        }
        // Non-empty nine-key state is allowed only in PINYIN_9_KEY mode. It must carry the same
        // raw input as the snapshot and cannot accompany a post-commit prediction.
        if (!nineKeyChoiceState.isEmpty()) {
            if (mode != InputMode.PINYIN_9_KEY) {
                throw new IllegalArgumentException("nine-key choice state requires PINYIN_9_KEY mode");
            }
            if (!nineKeyChoiceState.getRawInput().equals(rawInput)) {
                throw new IllegalArgumentException("nine-key choice state must match raw input");
            }
            if (candidateKind == CandidateKind.POST_COMMIT_PREDICTION) {
                throw new IllegalArgumentException("post-commit prediction cannot contain nine-key choices");
            }
        }
        // The list is copied after validation, so the caller's list can change later without
        // affecting the snapshot.
        this.candidates = Collections.unmodifiableList(new ArrayList<Candidate>(candidates));
        this.highlightedIndex = highlightedIndex;
    }

    public InputMode getMode() { return mode; }
    public String getRawInput() { return rawInput; }
    public Preedit getPreedit() { return preedit; }
    public CandidateKind getCandidateKind() { return candidateKind; }
    public NineKeyChoiceState getNineKeyChoiceState() { return nineKeyChoiceState; }
    public List<Candidate> getCandidates() { return candidates; }
    public int getHighlightedIndex() { return highlightedIndex; }
}
