/*
 * Implements RimeBackend by forwarding each call to the static JNI methods of RimeNative and
 * passing session handles through unchanged. Two places add behavior in Java: simulateKeys first
 * offers a single plain key to native key processing, and the candidate getters turn a null native
 * array into IllegalStateException and wrap every other array as an unmodifiable list. The native
 * library is loaded when RimeNative is first initialized, on the first native call, not when this
 * class loads.
 */
package com.jalvivel.rime;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class NativeRimeBackend implements RimeBackend {
    public NativeRimeBackend() {}

    @Override
    public boolean initialize(
            String sharedDataDir,
            String prebuiltDataDir,
            String stagingDataDir,
            String userDataDir,
            boolean fullCheck) {
        return RimeNative.nativeInitialize(
                sharedDataDir,
                prebuiltDataDir,
                stagingDataDir,
                userDataDir,
                fullCheck);
    }

    @Override
    public long createSession(String schema) {
        // A zero handle means creation failed, and RimeRuntime rejects it.
        return RimeNative.nativeCreateSession(schema);
    }

    @Override
    public void destroySession(long session) {
        RimeNative.nativeDestroySession(session);
    }

    @Override
    public void finalizeEngine() {
        RimeNative.nativeFinalize();
    }

    @Override
    public boolean setInput(long session, String input) {
        return RimeNative.nativeSetInput(session, input);
    }

    @Override
    public boolean simulateKeys(long session, String keys) {
        // A single plain key goes through key processing; simulating the key is the fallback.
        if (keys != null && keys.length() == 1) {
            char key = keys.charAt(0);
            // Only ASCII letters, digits and the apostrophe qualify; the char is passed as its
            // code value with no modifiers, so 'a' sends key code 97.
            if ((key >= 'a' && key <= 'z')
                    || (key >= 'A' && key <= 'Z')
                    || (key >= '0' && key <= '9')
                    || key == '\'') {
                if (RimeNative.nativeProcessKey(session, key, 0)) {
                    return true;
                }
                // If processing declines the key, the same one-character string is simulated
                // instead, so the key still reaches the engine.
                return RimeNative.nativeSimulateKeys(session, keys);
            }
        }
        // Strings of several keys, null, empty strings and other single characters go straight to
        // simulation.
        return RimeNative.nativeSimulateKeys(session, keys);
    }

    @Override
    public boolean processKey(long session, int keyCode, int modifiers) {
        return RimeNative.nativeProcessKey(session, keyCode, modifiers);
    }

    @Override
    public void clearComposition(long session) {
        RimeNative.nativeClearComposition(session);
    }

    @Override
    public void setOption(long session, String option, boolean enabled) {
        RimeNative.nativeSetOption(session, option, enabled);
    }

    @Override
    public void setProperty(long session, String name, String value) {
        RimeNative.nativeSetProperty(session, name, value);
    }

    @Override
    public RimeSnapshot snapshot(long session) {
        return RimeNative.nativeSnapshot(session);
    }

    @Override
    public List<RimeCandidate> getCandidates(long session, int offset, int count) {
        RimeCandidate[] candidates =
                RimeNative.nativeGetCandidates(session, offset, count);
        // A null array means the native call failed, which is kept apart from a page that is
        // simply empty and comes back as an empty list.
        if (candidates == null) {
            throw new IllegalStateException("Rime candidate page is unavailable");
        }
        // Arrays.asList views the native array without copying, and the unmodifiable wrapper stops
        // callers from replacing elements.
        return Collections.unmodifiableList(Arrays.asList(candidates));
    }

    @Override
    public List<RimeCandidate> getAllCandidates(long session) {
        RimeCandidate[] candidates = RimeNative.nativeGetAllCandidates(session);
        // Same null-to-exception rule as the paged lookup.
        if (candidates == null) {
            throw new IllegalStateException("Rime candidate list is unavailable");
        }
        return Collections.unmodifiableList(Arrays.asList(candidates));
    }

    @Override
    public boolean selectCandidate(long session, int index) {
        return RimeNative.nativeSelectCandidate(session, index);
    }

    @Override
    public boolean commitComposition(long session) {
        return RimeNative.nativeCommitComposition(session);
    }

    @Override
    public String getCommit(long session) {
        return RimeNative.nativeGetCommit(session);
    }

    @Override
    public String version() {
        return RimeNative.nativeVersion();
    }

    @Override
    public boolean syncUserData() {
        return RimeNative.nativeSyncUserData();
    }
}
