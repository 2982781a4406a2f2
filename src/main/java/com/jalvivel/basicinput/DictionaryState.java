/*
 * Immutable snapshot pairing the desired and active main pack, the desired and active cell lists,
 * and the desired and active generation hash strings, plus an optional last failure message. The
 * constructor rejects null for every argument except lastFailure. It copies both lists, so later
 * changes to the caller's lists do not show here.
 */
package com.jalvivel.basicinput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class DictionaryState {
    private final DictionaryPackInfo desiredMain;
    private final DictionaryPackInfo activeMain;
    private final List<DictionaryPackInfo> desiredCells;
    private final List<DictionaryPackInfo> activeCells;
    private final String desiredGenerationSha256;
    private final String activeGenerationSha256;
    private final String lastFailure;

    public DictionaryState(DictionaryPackInfo desiredMain, DictionaryPackInfo activeMain,
                         List<DictionaryPackInfo> desiredCells,
                         List<DictionaryPackInfo> activeCells,
                         String desiredGenerationSha256, String activeGenerationSha256,
                         String lastFailure) {
        this.desiredMain = Objects.requireNonNull(desiredMain, "desiredMain");
        this.activeMain = Objects.requireNonNull(activeMain, "activeMain");
        this.desiredCells = immutableCopy(desiredCells);
        this.activeCells = immutableCopy(activeCells);
        this.desiredGenerationSha256 = Objects.requireNonNull(desiredGenerationSha256, "desiredGenerationSha256");
        this.activeGenerationSha256 = Objects.requireNonNull(activeGenerationSha256, "activeGenerationSha256");
        // lastFailure is the only field that may be null; callers of getLastFailure must allow for
        // that.
        this.lastFailure = lastFailure;
    }

    private static List<DictionaryPackInfo> immutableCopy(List<DictionaryPackInfo> values) {
        // Copying before wrapping detaches the list from the caller's. The wrapper makes any
        // attempt to change the list returned by a getter throw UnsupportedOperationException. A
        // null list throws with the message "values" rather than the parameter name, and null
        // elements inside the list are not rejected.
        return Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(values, "values")));
    }

    /**
     * Returns the stored unmodifiable copy itself, so every call yields the same read-only list.
     */
    public List<DictionaryPackInfo> getActiveCells() {
        return activeCells;
    }

    public String getActiveGenerationSha256() {
        return activeGenerationSha256;
    }

    public DictionaryPackInfo getActiveMain() {
        return activeMain;
    }

    public List<DictionaryPackInfo> getDesiredCells() {
        return desiredCells;
    }

    public String getDesiredGenerationSha256() {
        return desiredGenerationSha256;
    }

    public DictionaryPackInfo getDesiredMain() {
        return desiredMain;
    }

    public String getLastFailure() {
        return lastFailure;
    }
}
