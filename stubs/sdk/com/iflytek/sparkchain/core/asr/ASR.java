package com.iflytek.sparkchain.core.asr;

import com.iflytek.sparkchain.core.SparkChain;

/**
 * Stand-in for the SparkChain SDK's dictation engine (the SDK and its cloud service can't be had here,
 * and recognition is done by that service): it keeps the parameters, takes the audio, and reports
 * what the SDK reports when its service can't be reached: no result, one onError for the session (once
 * audio is sent, or at stop), on the SDK's own thread. start refuses (non-zero) before SparkChain is initialised or while a session
 * runs.
 */
public class ASR {
    /** The error code reported for a session whose service can't be reached. */
    public static final int ERROR_SERVICE_UNREACHABLE = -1;

    private AsrCallbacks callbacks;
    private String language;
    private String domain;
    private String accent;
    private String dwa;
    private volatile boolean running;

    public void registerCallbacks(AsrCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void language(String language) {
        this.language = language;
    }

    public void domain(String domain) {
        this.domain = domain;
    }

    public void accent(String accent) {
        this.accent = accent;
    }

    public void dwa(String dwa) {
        this.dwa = dwa;
    }

    private Object userContext;
    private boolean reported;

    public synchronized int start(Object userContext) {
        if (!SparkChain.getInst().isInitialized() || running) {
            return -1;
        }
        running = true;
        reported = false;
        this.userContext = userContext;
        return 0;
    }

    /** The first audio of a session goes towards the service, which can't be reached: the error is reported. */
    public synchronized int write(byte[] audio) {
        if (!running) {
            return -1;
        }
        reportUnreachable();
        return 0;
    }

    public synchronized int stop(boolean immediate) {
        if (running) {
            reportUnreachable();
        }
        running = false;
        return 0;
    }

    private void reportUnreachable() {
        if (reported) {
            return;
        }
        reported = true;
        AsrCallbacks listener = callbacks;
        Object context = userContext;
        Thread thread = new Thread(() -> {
            if (listener != null) {
                listener.onError(new ASRError(ERROR_SERVICE_UNREACHABLE, "recognition service unreachable", null), context);
            }
        }, "SparkChainAsr");
        thread.setDaemon(true);
        thread.start();
    }

    /** A recognition result: its status (0 first, 1 continuing, 2 last) and the best text. */
    public static class ASRResult {
        private final int status;
        private final String bestMatchText;

        public ASRResult(int status, String bestMatchText) {
            this.status = status;
            this.bestMatchText = bestMatchText;
        }

        public int getStatus() {
            return status;
        }

        public String getBestMatchText() {
            return bestMatchText;
        }
    }

    /** A session's error: its code, message and session id (null when no session was opened). */
    public static class ASRError {
        private final int code;
        private final String errMsg;
        private final String sid;

        public ASRError(int code, String errMsg, String sid) {
            this.code = code;
            this.errMsg = errMsg;
            this.sid = sid;
        }

        public int getCode() {
            return code;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getSid() {
            return sid;
        }
    }
}
