/*
 * Recognizer contract that answers a HandwritingRequest asynchronously with a list of candidates
 * and reports its model version and SHA-256 digest.
 */
package com.jalvivel.contracts;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface HandwritingRecognizer extends AutoCloseable {
    boolean isModelLoaded();
    String getModelVersion();
    String getModelSha256();
    CompletableFuture<List<HandwritingCandidate>> recognize(HandwritingRequest request);
    @Override void close();
}
