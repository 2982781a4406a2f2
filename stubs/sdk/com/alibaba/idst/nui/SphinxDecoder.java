package com.alibaba.idst.nui;

/**
 * Part of the Alibaba NUI stand-in: the recogniser it hands PCM on to, Debian's pocketsphinx with its
 * English model, through the JNI shim stubs/native/pocketsphinx_jni.c (libnui_sphinx.so).
 */
final class SphinxDecoder {
    static {
        System.loadLibrary("nui_sphinx");
    }

    private SphinxDecoder() {
    }

    /** Opens a decoder with an utterance started; 0 when the model can't be loaded. */
    static native long open();

    /** Decodes little-endian 16 kHz mono PCM16 and returns the hypothesis so far. */
    static native String process(long handle, byte[] pcm, int length);

    /** Ends the utterance, frees the decoder and returns the final hypothesis. */
    static native String finish(long handle);
}
