/*
 * Holds the JNI entry points into the jalvivel_rime_jni library, which the static initializer
 * loads once when the class is first initialized. A missing library makes that first
 * initialization throw UnsatisfiedLinkError, and later uses of the class then fail with
 * NoClassDefFoundError. The class is package-private with a private constructor, so only code in
 * this package can call it.
 */
package com.jalvivel.rime;

final class RimeNative {
    static {
        System.loadLibrary("jalvivel_rime_jni");
    }

    private RimeNative() {}

    public static native boolean nativeInitialize(
            String sharedDataDir,
            String prebuiltDataDir,
            String stagingDataDir,
            String userDataDir,
            boolean fullCheck);
    /**
     * Session ids are opaque long handles; 0 reports failure to create a session.
     */
    public static native long nativeCreateSession(String schemaId);
    public static native void nativeDestroySession(long sessionId);
    public static native void nativeFinalize();
    public static native boolean nativeSetInput(long sessionId, String input);
    public static native boolean nativeSimulateKeys(long sessionId, String keys);
    public static native boolean nativeProcessKey(long sessionId, int keyCode, int modifiers);
    public static native void nativeClearComposition(long sessionId);
    public static native void nativeSetOption(long sessionId, String option, boolean enabled);
    public static native void nativeSetProperty(long sessionId, String property, String value);
    public static native RimeSnapshot nativeSnapshot(long sessionId);
    /**
     * A null array reports failure, which NativeRimeBackend turns into an exception.
     */
    public static native RimeCandidate[] nativeGetCandidates(long sessionId, int offset, int count);
    public static native RimeCandidate[] nativeGetAllCandidates(long sessionId);
    public static native boolean nativeSelectCandidate(long sessionId, int index);
    public static native boolean nativeCommitComposition(long sessionId);
    public static native String nativeGetCommit(long sessionId);
    public static native String nativeVersion();
    public static native boolean nativeSyncUserData();
}
