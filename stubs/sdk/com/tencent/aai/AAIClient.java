package com.tencent.aai;

import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;

/**
 * Stand-in for the Tencent AAI speech SDK's client (the vendor's SDK and service can't be had here):
 * a recognition start fails as the SDK does without its service.
 */
public class AAIClient {
    public void startAudioRecognize(AudioRecognizeRequest request, Object resultListener, Object stateListener,
            AudioRecognizeConfiguration configuration) {
        throw new IllegalStateException("Tencent AAI service is unavailable");
    }

    public void release() {
    }
}
