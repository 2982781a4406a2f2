/*
 * Kinds of nine-key choice; NineKeyChoice requires BOUNDARY to consume no digits.
 */
package com.jalvivel.contracts;

public enum NineKeyChoiceKind {
    EXACT_SYLLABLE,
    LETTER_BRANCH,
    BOUNDARY
}
