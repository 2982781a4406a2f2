/*
 * Stand-in for ML Kit's native digital ink recognizer (libdigitalink.so), which can't be had: the
 * native side of the stand-in class
 * com.google.mlkit.vision.digitalink.recognition.internal.DigitalInkRecognizerJni (stubs/sdk),
 * handing on to Debian's zinnia (libzinnia-dev) with the model that the bundled model pack names
 * (Debian's tegaki-zinnia-simplified-chinese). Built by stubs/native/build.sh for the machine
 * that runs it. The ARM64 copy that the app bundles and pins (src/main/jniLibs/arm64-v8a) was
 * built once from this file with Debian's gcc-aarch64-linux-gnu and libzinnia-dev:arm64:
 *   aarch64-linux-gnu-gcc -O2 -fPIC -shared -I$JDK/include -I$JDK/include/linux \
 *     -o libdigitalink.so digitalink_jni.c -lzinnia && aarch64-linux-gnu-strip libdigitalink.so
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <zinnia.h>

JNIEXPORT jlong JNICALL
Java_com_google_mlkit_vision_digitalink_recognition_internal_DigitalInkRecognizerJni_nativeOpen(
    JNIEnv *env, jclass cls, jstring model) {
  const char *path = (*env)->GetStringUTFChars(env, model, NULL);
  zinnia_recognizer_t *recognizer = zinnia_recognizer_new();
  int opened = zinnia_recognizer_open(recognizer, path);
  (*env)->ReleaseStringUTFChars(env, model, path);
  if (!opened) {
    zinnia_recognizer_destroy(recognizer);
    return 0;
  }
  return (jlong)(intptr_t)recognizer;
}

JNIEXPORT void JNICALL
Java_com_google_mlkit_vision_digitalink_recognition_internal_DigitalInkRecognizerJni_nativeClose(
    JNIEnv *env, jclass cls, jlong handle) {
  zinnia_recognizer_destroy((zinnia_recognizer_t *)(intptr_t)handle);
}

/*
 * ink is float[stroke][point][x, y, t, 0] in a width x height area. Returns the best texts, at
 * most max of them, and puts each one's score into scores.
 */
JNIEXPORT jobjectArray JNICALL
Java_com_google_mlkit_vision_digitalink_recognition_internal_DigitalInkRecognizerJni_nativeClassify(
    JNIEnv *env, jclass cls, jlong handle, jobjectArray ink, jfloat width, jfloat height, jint max,
    jfloatArray scores) {
  zinnia_character_t *character = zinnia_character_new();
  zinnia_character_set_width(character, (size_t)width);
  zinnia_character_set_height(character, (size_t)height);
  jsize strokes = (*env)->GetArrayLength(env, ink);
  for (jsize s = 0; s < strokes; s++) {
    jobjectArray stroke = (*env)->GetObjectArrayElement(env, ink, s);
    jsize points = (*env)->GetArrayLength(env, stroke);
    for (jsize p = 0; p < points; p++) {
      jfloatArray point = (*env)->GetObjectArrayElement(env, stroke, p);
      jfloat xy[2];
      (*env)->GetFloatArrayRegion(env, point, 0, 2, xy);
      zinnia_character_add(character, (size_t)s, (int)xy[0], (int)xy[1]);
      (*env)->DeleteLocalRef(env, point);
    }
    (*env)->DeleteLocalRef(env, stroke);
  }
  zinnia_result_t *result =
      zinnia_recognizer_classify((zinnia_recognizer_t *)(intptr_t)handle, character, (size_t)max);
  zinnia_character_destroy(character);
  jclass string_class = (*env)->FindClass(env, "java/lang/String");
  if (result == NULL) return (*env)->NewObjectArray(env, 0, string_class, NULL);
  jsize size = (jsize)zinnia_result_size(result);
  if (size > max) size = max;
  jobjectArray texts = (*env)->NewObjectArray(env, size, string_class, NULL);
  for (jsize i = 0; i < size; i++) {
    jstring text = (*env)->NewStringUTF(env, zinnia_result_value(result, i));
    (*env)->SetObjectArrayElement(env, texts, i, text);
    (*env)->DeleteLocalRef(env, text);
    jfloat score = zinnia_result_score(result, i);
    (*env)->SetFloatArrayRegion(env, scores, i, 1, &score);
  }
  zinnia_result_destroy(result);
  return texts;
}
