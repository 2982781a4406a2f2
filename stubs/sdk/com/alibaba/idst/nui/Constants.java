package com.alibaba.idst.nui;

/** Stand-in for the Alibaba NUI SDK's constants (the SDK can't be had): the members the app calls. */
public final class Constants {
    private Constants() {
    }

    public enum AudioState { STATE_OPEN, STATE_PAUSE, STATE_CLOSE }

    public enum NuiEvent {
        EVENT_ASR_PARTIAL_RESULT, EVENT_SENTENCE_END, EVENT_TRANSCRIBER_COMPLETE,
        EVENT_ASR_ERROR, EVENT_MIC_ERROR, EVENT_DIALOG_ERROR
    }

    public enum NuiVprEvent { }

    public enum VadMode { TYPE_P2T }

    public enum LogLevel {
        LOG_LEVEL_VERBOSE, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_WARNING, LOG_LEVEL_ERROR, LOG_LEVEL_NONE;

        public static int toInt(LogLevel level) {
            return level.ordinal();
        }
    }
}
