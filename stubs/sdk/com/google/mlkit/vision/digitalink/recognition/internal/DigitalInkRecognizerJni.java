// Stand-in for ML Kit digital ink's JNI bridge (the SDK and its libdigitalink.so can't be had).
// Its native side, stubs/native/digitalink_jni.c, hands on to Debian's zinnia. The model pack's
// recognition_spec.bin names the zinnia model file ("zinnia <path>"); the other two model
// streams have nothing for zinnia and are not read.
package com.google.mlkit.vision.digitalink.recognition.internal;

import com.google.mlkit.vision.digitalink.common.RecognitionCandidate;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DigitalInkRecognizerJni {
    static {
        System.loadLibrary("digitalink");
    }

    public long initNativeRecognizer(FileInputStream spec, FileInputStream tflite, FileInputStream languageModel)
            throws IOException {
        String[] fields = new String(spec.readAllBytes(), StandardCharsets.UTF_8).trim().split("\\s+", 2);
        if (fields.length != 2 || !fields[0].equals("zinnia")) {
            throw new IOException("recognition spec names no zinnia model");
        }
        return nativeOpen(fields[1]);
    }

    public RecognitionCandidate[] callNativeRecognizer(long handle, float[][][] ink, float width, float height,
            String preContext, int maxResults, boolean withScores) {
        float[] scores = new float[maxResults];
        String[] texts = nativeClassify(handle, ink, width, height, maxResults, scores);
        RecognitionCandidate[] candidates = new RecognitionCandidate[texts.length];
        for (int i = 0; i < texts.length; i++) {
            candidates[i] = new RecognitionCandidate(texts[i], withScores ? scores[i] : null);
        }
        return candidates;
    }

    public void deinitNativeRecognizer(long handle) {
        nativeClose(handle);
    }

    private static native long nativeOpen(String modelPath);

    private static native String[] nativeClassify(long handle, float[][][] ink, float width, float height,
            int maxResults, float[] scores);

    private static native void nativeClose(long handle);
}
