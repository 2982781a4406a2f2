package com.alibaba.idst.nui;

import java.util.UUID;

/**
 * Stand-in for the Alibaba NUI SDK's engine (the SDK and its cloud service can't be had): the members
 * the app calls. Like the SDK in push-to-talk mode, startDialog opens the audio, pulls 16 kHz mono
 * PCM16 through onNuiNeedAudioData until the app has none left (a negative count), and reports partial
 * results, the sentence and the end of the task; the recognition itself is Debian's pocketsphinx
 * (English model) through SphinxDecoder. Results carry the service's JSON shape
 * (header.task_id, payload.output.sentence.text/sentence_id).
 */
public class NativeNui {
    /** Returned by a call made in the wrong state (not initialised, or a dialog already running). */
    public static final int ERROR_STATE = 240011;
    /** Reported with EVENT_ASR_ERROR when the recogniser can't be started. */
    public static final int ERROR_ENGINE = 240070;

    private INativeNuiCallback callback;
    private volatile boolean released;
    private Thread dialog;

    public synchronized int initialize(INativeNuiCallback callback, String parameters, Constants.LogLevel level,
            boolean saveLog) {
        if (callback == null) return ERROR_STATE;
        this.callback = callback;
        released = false;
        return 0;
    }

    public synchronized int setParams(String parameters) {
        return callback == null ? ERROR_STATE : 0;
    }

    public synchronized int startDialog(Constants.VadMode mode, String parameters) {
        if (callback == null || (dialog != null && dialog.isAlive())) return ERROR_STATE;
        INativeNuiCallback target = callback;
        dialog = new Thread(() -> runDialog(target), "nui-dialog");
        dialog.start();
        return 0;
    }

    public int release() {
        Thread running;
        synchronized (this) {
            released = true;
            callback = null;
            running = dialog;
        }
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }

    private void runDialog(INativeNuiCallback target) {
        String taskId = UUID.randomUUID().toString().replace("-", "");
        long decoder;
        try {
            decoder = SphinxDecoder.open();
        } catch (LinkageError e) {
            decoder = 0;
        }
        if (decoder == 0) {
            target.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, ERROR_ENGINE, 0, null,
                    new AsrResult(response(taskId, null, 0)));
            return;
        }
        target.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        byte[] buffer = new byte[640];
        String partial = "";
        int chunks = 0;
        while (!released) {
            int read = target.onNuiNeedAudioData(buffer, buffer.length);
            if (read < 0) break;
            if (read == 0) continue;
            String hypothesis = SphinxDecoder.process(decoder, buffer, read);
            target.onNuiAudioRMSChanged(level(buffer, read));
            // Partial results every half second of audio, when the hypothesis has changed.
            if (++chunks % 25 == 0 && !hypothesis.equals(partial)) {
                partial = hypothesis;
                target.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT, 0, 0, null,
                        new AsrResult(response(taskId, partial, 1)));
            }
        }
        String text = SphinxDecoder.finish(decoder);
        if (released) return;
        target.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        target.onNuiEventCallback(Constants.NuiEvent.EVENT_SENTENCE_END, 0, 0, null,
                new AsrResult(response(taskId, text, 1)));
        target.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE, 0, 0, null,
                new AsrResult(response(taskId, null, 0)));
    }

    /** The loudness in decibels of the chunk's samples (0 for silence, about 90 at full scale). */
    private static float level(byte[] pcm, int length) {
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        return rms < 1 ? 0f : (float) (20 * Math.log10(rms));
    }

    private static String response(String taskId, String text, int sentenceId) {
        StringBuilder json = new StringBuilder("{\"header\":{\"task_id\":\"").append(taskId).append("\"},\"payload\":{");
        if (text != null) {
            json.append("\"output\":{\"sentence\":{\"text\":\"")
                    .append(text.replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"sentence_id\":").append(sentenceId).append("}}");
        }
        return json.append("}}").toString();
    }
}
