/*
 * Labels what a snapshot's candidate list holds; InputSnapshot checks its list against this.
 */
package com.jalvivel.contracts;

public enum CandidateKind {
    NONE,
    COMPOSITION,
    POST_COMMIT_PREDICTION
}
