/*
 * JNI shim for the Alibaba NUI stand-in's recogniser (com.alibaba.idst.nui.SphinxDecoder, stubs/sdk):
 * the NUI SDK can't be had, so its stand-in hands the 16 kHz mono PCM16 it pulls from the app on to
 * Debian's pocketsphinx with its English model (pocketsphinx-en-us).
 * Built by stubs/native/build.sh with gcc for the machine's own architecture.
 */
#include <jni.h>
#include <pocketsphinx.h>
#include <stdint.h>

#ifndef SPHINX_MODEL_DIR
#define SPHINX_MODEL_DIR "/usr/share/pocketsphinx/model/en-us"
#endif

static jstring hypothesis(JNIEnv *env, ps_decoder_t *ps) {
  int32 score;
  const char *hyp = ps_get_hyp(ps, &score);
  return (*env)->NewStringUTF(env, hyp == NULL ? "" : hyp);
}

JNIEXPORT jlong JNICALL Java_com_alibaba_idst_nui_SphinxDecoder_open(JNIEnv *env, jclass cls) {
  cmd_ln_t *config = cmd_ln_init(NULL, ps_args(), TRUE,
      "-hmm", SPHINX_MODEL_DIR "/en-us",
      "-lm", SPHINX_MODEL_DIR "/en-us.lm.bin",
      "-dict", SPHINX_MODEL_DIR "/cmudict-en-us.dict",
      "-samprate", "16000", "-logfn", "/dev/null", NULL);
  if (config == NULL) return 0;
  ps_decoder_t *ps = ps_init(config);
  cmd_ln_free_r(config);
  if (ps == NULL || ps_start_utt(ps) < 0) {
    if (ps != NULL) ps_free(ps);
    return 0;
  }
  return (jlong) (intptr_t) ps;
}

/* Decodes length bytes of little-endian PCM16 and returns the hypothesis so far. */
JNIEXPORT jstring JNICALL Java_com_alibaba_idst_nui_SphinxDecoder_process(
    JNIEnv *env, jclass cls, jlong handle, jbyteArray pcm, jint length) {
  ps_decoder_t *ps = (ps_decoder_t *) (intptr_t) handle;
  jbyte *bytes = (*env)->GetByteArrayElements(env, pcm, NULL);
  ps_process_raw(ps, (const int16 *) bytes, (size_t) length / 2, FALSE, FALSE);
  (*env)->ReleaseByteArrayElements(env, pcm, bytes, JNI_ABORT);
  return hypothesis(env, ps);
}

/* Ends the utterance, returns the final hypothesis and frees the decoder. */
JNIEXPORT jstring JNICALL Java_com_alibaba_idst_nui_SphinxDecoder_finish(JNIEnv *env, jclass cls, jlong handle) {
  ps_decoder_t *ps = (ps_decoder_t *) (intptr_t) handle;
  ps_end_utt(ps);
  jstring result = hypothesis(env, ps);
  ps_free(ps);
  return result;
}
