/*
 * Session contract for composing text: edit and choice calls return a fresh InputSnapshot, and
 * commit calls return a CommitResult. getCandidatePage is built on getAllCandidates, so an
 * implementation need only supply the full list. The hierarchical choice methods default to
 * throwing UnsupportedOperationException, so callers must expect that on modes that lack them.
 */
package com.jalvivel.contracts;

import java.util.Collections;
import java.util.List;

public interface BasicInputSession extends AutoCloseable {
    InputSnapshot snapshot();

    List<Candidate> getAllCandidates();

    /**
     * The limit bound matches CandidatePage.MAX_PAGE_SIZE (100), so a page built here never trips
     * the page size check. With 25 candidates, offset 0 and limit 10 give items 0 to 9 with
     * hasMore true, and offset 20 gives items 20 to 24 with hasMore false.
     */
    default CandidatePage getCandidatePage(int offset, int limit) {
        if (offset < 0) {
            throw new IllegalArgumentException("offset must be non-negative");
        }
        if (limit < 1 || limit > CandidatePage.MAX_PAGE_SIZE) {
            throw new IllegalArgumentException("limit must be between 1 and 100");
        }
        List<Candidate> all = getAllCandidates();
        // An offset at or past the end is not an error; it yields an empty page that keeps the
        // requested offset and reports no more items.
        if (offset >= all.size()) {
            return new CandidatePage(offset, Collections.emptyList(), false);
        }
        int end = Math.min(all.size(), offset + limit);
        return new CandidatePage(offset, all.subList(offset, end), end < all.size());
    }

    InputSnapshot append(String text);

    InputSnapshot backspace();

    InputSnapshot clearComposition();

    CommitResult selectCandidate(int index);

    CommitResult commitComposition();

    CommitResult commitRawInput();

    default InputSnapshot selectInputChoice(String choice) {
        throw new UnsupportedOperationException("input choices are unavailable for this mode");
    }

    default InputSnapshot selectInputChoice(long choiceId, String inputSequence) {
        throw new UnsupportedOperationException("hierarchical input choices are unavailable for this mode");
    }

    default InputSnapshot stepBackInputChoice(long choiceId) {
        throw new UnsupportedOperationException("hierarchical input choices are unavailable for this mode");
    }

    default InputSnapshot clearInputChoices() {
        throw new UnsupportedOperationException("hierarchical input choices are unavailable for this mode");
    }

    default List<String> getInputChoices() {
        return Collections.emptyList();
    }

    InputSnapshot updateSurroundingText(SurroundingText surroundingText);

    InputSnapshot replaceInput(String input);

    InputSnapshot reset();

    default void recordCommittedText(String text) {
    }

    InputSessionOptions getOptions();

    @Override
    void close();
}
