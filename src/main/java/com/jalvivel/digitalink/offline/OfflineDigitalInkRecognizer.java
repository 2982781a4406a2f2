/*
 * Wraps one native handwriting recognizer built from the locally installed model pack. open
 * installs or reuses the model files and initializes the native side with them; recognize encodes
 * strokes and calls the native recognizer; close releases the handle. One lock guards the handle,
 * so calls on an instance run one at a time and none runs after close.
 */
package com.jalvivel.digitalink.offline;

import android.content.Context;
import android.os.SystemClock;

import com.google.mlkit.vision.digitalink.common.RecognitionCandidate;
import com.google.mlkit.vision.digitalink.recognition.internal.DigitalInkRecognizerJni;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public final class OfflineDigitalInkRecognizer implements AutoCloseable {
    public static final String LANGUAGE_TAG = "zh-Hani-CN";
    public static final String SDK_VERSION = "19.0.0";
    private static final int MAX_RESULTS = 20;

    private final DigitalInkRecognizerJni bridge;
    private final ReentrantLock lock = new ReentrantLock();
    private final long initializationMillis;
    private final String modelPackageSha256;
    /**
     * Native recognizer handle; zero means closed, and it is read or changed only while holding
     * lock.
     */
    private long handle;

    private OfflineDigitalInkRecognizer(
            DigitalInkRecognizerJni bridge,
            long handle,
            String modelPackageSha256,
            long initializationMillis) {
        this.bridge = bridge;
        this.handle = handle;
        this.modelPackageSha256 = modelPackageSha256;
        this.initializationMillis = initializationMillis;
    }

    /**
     * The reported time covers model install and native initialization, so a run that extracts the
     * pack measures longer. DigitalInkException from install or a zero handle passes through as
     * is; other exceptions and linkage errors, such as a missing native library, are wrapped.
     */
    public static OfflineDigitalInkRecognizer open(Context context) {
        Objects.requireNonNull(context, "context");
        long start = SystemClock.elapsedRealtime();
        ModelPackInstaller.InstalledModel model = ModelPackInstaller.install(context);
        DigitalInkRecognizerJni bridge = new DigitalInkRecognizerJni();
        try (FileInputStream spec = new FileInputStream(model.recognitionSpecification);
             FileInputStream tflite = new FileInputStream(model.tfliteModel);
             FileInputStream language = new FileInputStream(model.languageModel)) {
            long nativeHandle = bridge.initNativeRecognizer(spec, tflite, language);
            if (nativeHandle == 0) {
                throw new DigitalInkException("原生识别器返回空 handle");
            }
            return new OfflineDigitalInkRecognizer(
                    bridge,
                    nativeHandle,
                    model.packageSha256,
                    SystemClock.elapsedRealtime() - start);
        } catch (DigitalInkException e) {
            throw e;
        } catch (Exception | LinkageError e) {
            throw new DigitalInkException("初始化本地 Digital Ink 识别器失败", e);
        }
    }

    public long getInitializationMillis() {
        return initializationMillis;
    }

    public String getModelPackageSha256() {
        return modelPackageSha256;
    }

    public List<DigitalInkCandidate> recognize(
            List<InkStroke> strokes,
            float writingAreaWidth,
            float writingAreaHeight,
            String preContext,
            int maxCandidates) {
        Objects.requireNonNull(strokes, "strokes");
        Objects.requireNonNull(preContext, "preContext");
        // Area sizes must be positive and finite, and maxCandidates within 1 to MAX_RESULTS,
        // before anything reaches native code.
        if (!Float.isFinite(writingAreaWidth) || writingAreaWidth <= 0
                || !Float.isFinite(writingAreaHeight) || writingAreaHeight <= 0) {
            throw new IllegalArgumentException("书写区域宽高必须为正有限值");
        }
        if (maxCandidates < 1 || maxCandidates > MAX_RESULTS) {
            throw new IllegalArgumentException("候选数量必须在 1..20");
        }
        // Encoding runs before the lock is taken, so bad strokes fail with
        // IllegalArgumentException without waiting on another call.
        float[][][] tensor = StrokeTensorEncoder.encode(strokes);
        lock.lock();
        try {
            // After close this IllegalStateException is caught below, so the caller sees it
            // wrapped in DigitalInkException.
            long activeHandle = handle;
            if (activeHandle == 0) {
                throw new IllegalStateException("识别器已关闭");
            }
            RecognitionCandidate[] raw = bridge.callNativeRecognizer(
                    activeHandle,
                    tensor,
                    writingAreaWidth,
                    writingAreaHeight,
                    preContext,
                    maxCandidates,
                    true);
            // A null or empty native result becomes an immutable empty list.
            if (raw == null || raw.length == 0) {
                return Collections.emptyList();
            }
            ArrayList<DigitalInkCandidate> candidates = new ArrayList<>(raw.length);
            for (RecognitionCandidate candidate : raw) {
                // Null entries and empty texts are dropped, so the list can be shorter than
                // maxCandidates.
                if (candidate != null && !candidate.getText().isEmpty()) {
                    candidates.add(new DigitalInkCandidate(candidate.getText(), candidate.getScore()));
                }
            }
            return Collections.unmodifiableList(candidates);
        } catch (Exception e) {
            throw new DigitalInkException("本地 Digital Ink 识别失败", e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        lock.lock();
        try {
            // Zeroing the handle before deinit, under the same lock as recognize, makes a second
            // close do nothing and keeps recognition off a released handle.
            long active = handle;
            handle = 0;
            if (active != 0) {
                bridge.deinitNativeRecognizer(active);
            }
        } finally {
            lock.unlock();
        }
    }
}
