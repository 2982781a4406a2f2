/*
 * Wraps another input session and puts contact suggestions ahead of its candidates in the pinyin
 * 26-key and 9-key modes. While pinyin is being typed, contact names whose pinyin, initials or
 * nine-key digits start with the input are offered. With no input and nothing after the cursor, a
 * contact's phone number is offered once the text before the cursor ends with that contact's name.
 * Snapshot-returning calls forward to the delegate and pass the result through merge, and
 * candidate indices and page offsets are shifted by the number of suggestions so that later
 * positions map back onto the delegate's list. Suggestions are cached for the last mode, input,
 * resolved spelling and context.
 */
package com.jalvivel.basicinput;

import com.jalvivel.contracts.BasicInputSession;
import com.jalvivel.contracts.Candidate;
import com.jalvivel.contracts.CandidateKind;
import com.jalvivel.contracts.CandidatePage;
import com.jalvivel.contracts.CommitResult;
import com.jalvivel.contracts.InputMode;
import com.jalvivel.contracts.InputSessionOptions;
import com.jalvivel.contracts.InputSnapshot;
import com.jalvivel.contracts.NineKeyChoiceState;
import com.jalvivel.contracts.SurroundingText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

final class ContactInputSession implements BasicInputSession {
    /**
     * Upper bound on suggestions per lookup; the scan stops as soon as this many distinct
     * candidates are collected.
     */
    private static final int MAX_CONTACT_CANDIDATES = 8;
    private final BasicInputSession delegate;
    /**
     * The contact list is fixed at construction. The surrounding field holds the last text passed
     * to updateSurroundingText and is read only when the raw input is empty. The cache stays null
     * until the first lookup, then holds a single entry that is replaced on each miss.
     */
    private final List<ContactDictionaryManager.Entry> contacts; private SurroundingText surrounding = SurroundingText.EMPTY; private SupplementCache supplementCache;
    /**
     * The list is copied, so later changes to the caller's list do not change the suggestions.
     */
    public ContactInputSession(BasicInputSession delegate, List<ContactDictionaryManager.Entry> contacts) { this.delegate = Objects.requireNonNull(delegate, "delegate"); this.contacts = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(contacts, "contacts"))); }
    /**
     * Each snapshot from the delegate is merged, so contact suggestions appear at the head of its
     * candidates.
     */
    @Override public InputSnapshot append(String input) { return merge(delegate.append(input)); } @Override public InputSnapshot backspace() { return merge(delegate.backspace()); } @Override public InputSnapshot clearComposition() { return merge(delegate.clearComposition()); }
    /**
     * Commit calls go straight to the delegate because they return text rather than a snapshot
     * with candidates.
     */
    @Override public InputSnapshot clearInputChoices() { return merge(delegate.clearInputChoices()); } @Override public void close() { delegate.close(); } @Override public CommitResult commitComposition() { return delegate.commitComposition(); }
    @Override public CommitResult commitRawInput() { return delegate.commitRawInput(); }
    /**
     * Suggestions are taken for the delegate's current snapshot, so the combined list uses the
     * same positions as selectCandidate and getCandidatePage.
     */
    @Override public List<Candidate> getAllCandidates() { List<Candidate> supplements = supplements(delegate.snapshot()); List<Candidate> combined = new ArrayList<>(supplements.size()); combined.addAll(supplements); combined.addAll(delegate.getAllCandidates()); return Collections.unmodifiableList(combined); }
    @Override public CandidatePage getCandidatePage(int offset, int limit) {
        if (offset < 0) throw new IllegalArgumentException("offset must be non-negative"); if (limit < 1 || limit > 100) throw new IllegalArgumentException("limit must be between 1 and 100");
        // Offsets cover the suggestions first and then the delegate's list. With 3 suggestions,
        // offset 2 and limit 5, the page takes the third suggestion and asks the delegate for 4
        // entries from its offset 0. With offset 5, the delegate is asked from its offset 2.
        List<Candidate> supplements = supplements(delegate.snapshot()); ArrayList<Candidate> candidates = new ArrayList<>(limit); int delegateOffset = Math.max(0, offset - supplements.size());
        if (offset < supplements.size()) candidates.addAll(supplements.subList(offset, Math.min(supplements.size(), offset + limit)));
        // When suggestions fill the page, the delegate is still asked for one entry, so its result
        // tells whether more candidates follow. For example, 8 suggestions with offset 0 and limit
        // 5 leave remaining at 0, and hasMore is true because only 5 of the 8 suggestions are
        // shown.
        int remaining = limit - candidates.size(); CandidatePage delegatePage = delegate.getCandidatePage(delegateOffset, Math.max(1, remaining)); boolean hasMore;
        if (remaining <= 0) hasMore = candidates.size() + offset < supplements.size() || !delegatePage.getCandidates().isEmpty(); else { candidates.addAll(delegatePage.getCandidates().subList(0, Math.min(remaining, delegatePage.getCandidates().size()))); hasMore = delegatePage.hasMore(); }
        return new CandidatePage(offset, candidates, hasMore);
    }
    @Override public List<String> getInputChoices() { return delegate.getInputChoices(); } @Override public InputSessionOptions getOptions() { return delegate.getOptions(); }
    @Override public void recordCommittedText(String value) { delegate.recordCommittedText(value); } @Override public InputSnapshot replaceInput(String rawInput) { return merge(delegate.replaceInput(rawInput)); }
    @Override public InputSnapshot reset() { return merge(delegate.reset()); }
    /**
     * Indices below the suggestion count pick a contact: the delegate's composition is cleared and
     * the contact text becomes the commit. Higher indices are shifted down, so with 2 suggestions,
     * index 5 selects the delegate's index 3.
     */
    @Override public CommitResult selectCandidate(int candidateIndex) { if (candidateIndex < 0) throw new IllegalArgumentException("candidate index must be non-negative"); List<Candidate> supplements = supplements(delegate.snapshot()); if (candidateIndex < supplements.size()) { delegate.clearComposition(); return new CommitResult(supplements.get(candidateIndex).getText()); } return delegate.selectCandidate(candidateIndex - supplements.size()); }
    @Override public InputSnapshot selectInputChoice(String syllable) { return merge(delegate.selectInputChoice(syllable)); }
    @Override public InputSnapshot selectInputChoice(long encodedSelection, String syllable) { return merge(delegate.selectInputChoice(encodedSelection, syllable)); }
    @Override public InputSnapshot snapshot() { return merge(delegate.snapshot()); }
    @Override public InputSnapshot stepBackInputChoice(long encodedSelection) { return merge(delegate.stepBackInputChoice(encodedSelection)); }
    /**
     * The new surrounding text is stored before merging so that the phone-number lookup and the
     * cache key both see it.
     */
    @Override public InputSnapshot updateSurroundingText(SurroundingText value) { InputSnapshot snapshot = delegate.updateSurroundingText(value); surrounding = Objects.requireNonNull(value, "value"); return merge(snapshot); }
    /**
     * Returns the delegate's snapshot unchanged when there is nothing to add. Otherwise it
     * rebuilds the snapshot with suggestions first, marking the candidates as a post-commit
     * prediction when the raw input is empty and as composition otherwise.
     */
    private InputSnapshot merge(InputSnapshot snapshot) { List<Candidate> supplements = supplements(snapshot); if (supplements.isEmpty()) return snapshot; ArrayList<Candidate> candidates = new ArrayList<>(supplements.size() + snapshot.getCandidates().size()); candidates.addAll(supplements); candidates.addAll(snapshot.getCandidates()); return new InputSnapshot(snapshot.getMode(), snapshot.getRawInput(), snapshot.getPreedit(), snapshot.getRawInput().isEmpty() ? CandidateKind.POST_COMMIT_PREDICTION : CandidateKind.COMPOSITION, candidates, 0, snapshot.getNineKeyChoiceState()); }
    private List<Candidate> supplements(InputSnapshot snapshot) {
        if (!getOptions().isContactSuggestionsEnabled() || contacts.isEmpty()) return Collections.emptyList(); InputMode mode = snapshot.getMode();
        // Apostrophe separators are dropped and case is folded, so "Zhang'san" is matched as
        // "zhangsan". Surrounding text takes part only when the input is empty, which keeps a
        // context change from causing a cache miss while typing.
        if (mode != InputMode.PINYIN_26_KEY && mode != InputMode.PINYIN_9_KEY) return Collections.emptyList(); String raw = snapshot.getRawInput().replace("'", "").toLowerCase(Locale.ROOT); String resolved = selectedNineKeySpelling(snapshot); SurroundingText context = raw.isEmpty() ? surrounding : SurroundingText.EMPTY;
        // Reuse requires the same mode, input, resolved spelling (null included) and context,
        // compared with equals.
        SupplementCache cache = supplementCache; if (cache != null && cache.mode == mode && cache.raw.equals(raw) && Objects.equals(cache.resolved, resolved) && cache.context.equals(context)) return cache.candidates;
        List<Candidate> candidates = findSupplements(mode, raw, resolved, context); supplementCache = new SupplementCache(mode, raw, resolved, context, candidates); return candidates;
    }
    /**
     * A LinkedHashSet keeps contact order and drops candidates that are equal under
     * Candidate.equals. In 9-key mode with a resolved spelling, that spelling is matched against
     * pinyin and initials; without one, the raw digits are matched against nineKey. In 26-key mode
     * the input is matched against pinyin and initials. Phone suggestions are prefixed with a
     * colon.
     */
    private List<Candidate> findSupplements(InputMode mode, String raw, String resolved, SurroundingText context) { LinkedHashSet<Candidate> result = new LinkedHashSet<>(); if (!raw.isEmpty()) { for (ContactDictionaryManager.Entry contact : contacts) { boolean matches = mode == InputMode.PINYIN_9_KEY && resolved != null ? contact.pinyin.startsWith(resolved) || contact.initials.startsWith(resolved) : (mode == InputMode.PINYIN_9_KEY ? contact.nineKey : contact.pinyin).startsWith(raw) || mode == InputMode.PINYIN_26_KEY && contact.initials.startsWith(raw); if (matches) { result.add(new Candidate(contact.name, "联系人")); if (result.size() == MAX_CONTACT_CANDIDATES) break; } } } else if (context.getAfterCursor().isEmpty()) { String before = context.getBeforeCursor(); for (ContactDictionaryManager.Entry contact : contacts) if (before.endsWith(contact.name)) { result.add(new Candidate(":" + contact.phone, "联系人电话")); if (result.size() == MAX_CONTACT_CANDIDATES) break; } } return result.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(result)); }
    // Returns the lower-case nine-key spelling once it covers the whole input or contains a finished syllable.
    private static String selectedNineKeySpelling(InputSnapshot snapshot) { NineKeyChoiceState state = snapshot.getNineKeyChoiceState(); if (!state.getRawInput().equals(snapshot.getRawInput()) || state.getResolvedSpelling().isEmpty() || !state.canStepBack()) return null; String spelling = state.getResolvedSpelling(); boolean complete = state.getConsumedDigitCount() == countDigits(snapshot.getRawInput()) && state.getChoices().isEmpty(); return complete && snapshot.getRawInput().charAt(snapshot.getRawInput().length() - 1) != '\'' && spelling.charAt(spelling.length() - 1) != '\'' || hasCompletedSyllable(spelling) ? spelling.replace("'", "").toLowerCase(Locale.ROOT) : null; }
    /**
     * Counts every character except apostrophes, so "94'664" gives 5, for comparison with the
     * consumed digit count.
     */
    private static int countDigits(String value) { int count = 0; for (int index = 0; index < value.length(); index++) if (value.charAt(index) != '\'') count++; return count; }
    /**
     * True once an apostrophe closes a run of at least one character: "zhong'" and "zh'a" qualify,
     * while "zh" and "'zh" do not.
     */
    private static boolean hasCompletedSyllable(String value) { int length = 0; for (int index = 0; index < value.length(); index++) if (value.charAt(index) == '\'') { if (length > 0) return true; length = 0; } else length++; return false; }
    /**
     * Holds one lookup's inputs and its result list, compared field by field in supplements.
     */
    public static final class SupplementCache { final InputMode mode; final String raw; final String resolved; final SurroundingText context; final List<Candidate> candidates; public SupplementCache(InputMode mode, String raw, String resolved, SurroundingText context, List<Candidate> candidates) { this.mode = mode; this.raw = raw; this.resolved = resolved; this.context = context; this.candidates = candidates; } }
}
