/*
 * Holds an RTASR instance and its client; close drops both references.
 */
package app.speech;

import com.iflytek.sparkchain.core.rtasr.RTASR;

import app.skin2.SkinPackageLoader;

public final class RtasrHolder implements AutoCloseable {
    public RTASR rtasr;
    /**
     * volatile so a null written by close is seen by other threads.
     */
    public volatile SkinPackageLoader client;

    @Override
    public final void close() {
        this.client = null;
        this.rtasr = null;
    }
}
