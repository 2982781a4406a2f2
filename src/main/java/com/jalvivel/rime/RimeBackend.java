/*
 * Declares the engine operations that RimeRuntime and its sessions rely on, with each session
 * named by a long handle from createSession. NativeRimeBackend implements it over JNI, and
 * RimeRuntime's public constructors accept any implementation of it.
 */
package com.jalvivel.rime;

import java.util.List;

interface RimeBackend {
    /**
     * RimeRuntime passes null for the staging directory when none was configured.
     */
    boolean initialize(
            String sharedDataDir,
            String prebuiltDataDir,
            String stagingDataDir,
            String userDataDir,
            boolean fullCheck);
    /**
     * RimeRuntime treats a returned 0 as failure.
     */
    long createSession(String schema);
    void destroySession(long session);
    void finalizeEngine();
    boolean setInput(long session, String input);
    boolean simulateKeys(long session, String keys);
    boolean processKey(long session, int keyCode, int modifiers);
    void clearComposition(long session);
    void setOption(long session, String option, boolean enabled);
    void setProperty(long session, String name, String value);
    RimeSnapshot snapshot(long session);
    List<RimeCandidate> getCandidates(
            long session,
            int offset,
            int count);
    List<RimeCandidate> getAllCandidates(long session);
    boolean selectCandidate(long session, int index);
    boolean commitComposition(long session);
    String getCommit(long session);
    String version();
    boolean syncUserData();
}
