/*
 * Declares the per-session operations that RimeProvider.openSession hands out: reading state and
 * candidates, editing and committing input, toggling options, and passing context text. close is
 * redeclared without a checked exception, so callers need no catch.
 */
package com.jalvivel.rime;

import java.util.List;

public interface RimeInputSession extends AutoCloseable {
    RimeSnapshot snapshot();
    List<RimeCandidate> getCandidates(int offset, int count);
    List<RimeCandidate> getAllCandidates();
    String selectCandidate(int index);
    void appendKeys(String keys);
    void backspace();
    void clear();
    void replaceInput(String input);
    String commitRawInput();
    String commitComposition();
    void setTraditionalChineseEnabled(boolean enabled);
    void setPredictionEnabled(boolean enabled);
    void recordCommittedText(String text);
    void setSurroundingText(String before, String after);
    @Override
    void close();
}
