package com.iflytek.sparkchain.core.asr;

/** Stand-in for the SparkChain SDK's recognition callbacks (see ASR). */
public interface AsrCallbacks {
    void onResult(ASR.ASRResult result, Object userContext);

    void onError(ASR.ASRError error, Object userContext);
}
