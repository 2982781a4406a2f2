/*
 * Stand-in for the app's native library libjalvivel_rime_jni.so, which can't be had: a small JNI
 * shim for com.jalvivel.rime.RimeNative that hands on to Debian's librime (librime-dev).
 *
 * The app's compiled dictionaries can't be had either. The schemas the app ships (assets
 * jalvivel/rime/shared) name Debian's dictionaries, and librime reads their compiled tables from
 * Debian's rime-data build folder (RIME_PREBUILT_DIR), which serves as the prebuilt data folder.
 * Built by stubs/native/build.sh with gcc for the machine's own architecture.
 */
#include <jni.h>
#include <rime_api.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#ifndef RIME_PREBUILT_DIR
#define RIME_PREBUILT_DIR "/usr/share/rime-data/build"
#endif

static RimeApi *rime;
static int set_up;
static char staging_dir[4096];
static char prebuilt_dir[4096];
static char shared_data_dir[4096];

static char *copy_string(JNIEnv *env, jstring value) {
  if (value == NULL) return NULL;
  const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
  char *copy = strdup(chars);
  (*env)->ReleaseStringUTFChars(env, value, chars);
  return copy;
}

static jstring new_string(JNIEnv *env, const char *value) {
  return (*env)->NewStringUTF(env, value == NULL ? "" : value);
}

JNIEXPORT jboolean JNICALL Java_com_jalvivel_rime_RimeNative_nativeInitialize(
    JNIEnv *env, jclass cls, jstring shared, jstring prebuilt, jstring staging, jstring user,
    jboolean full_check) {
  char *shared_dir = copy_string(env, shared);
  char *user_dir = copy_string(env, user);
  char *staging_value = copy_string(env, staging);
  if (shared_dir == NULL || user_dir == NULL) {
    free(shared_dir);
    free(user_dir);
    free(staging_value);
    return JNI_FALSE;
  }
  rime = rime_get_api();
  RIME_STRUCT(RimeTraits, traits);
  snprintf(shared_data_dir, sizeof shared_data_dir, "%s", shared_dir);
  traits.shared_data_dir = shared_dir;
  traits.user_data_dir = user_dir;
  snprintf(prebuilt_dir, sizeof prebuilt_dir, "%s", RIME_PREBUILT_DIR);
  traits.prebuilt_data_dir = prebuilt_dir;
  if (staging_value != NULL) {
    snprintf(staging_dir, sizeof staging_dir, "%s", staging_value);
  } else {
    snprintf(staging_dir, sizeof staging_dir, "%s/build", user_dir);
  }
  traits.staging_dir = staging_dir;
  traits.distribution_name = "jalvivel";
  traits.distribution_code_name = "jalvivel";
  traits.distribution_version = "2.3.0";
  traits.app_name = "rime.jalvivel";
  traits.min_log_level = 3;
  if (!set_up) {
    rime->setup(&traits);
    set_up = 1;
  }
  rime->initialize(&traits);
  /* Deploys the shipped schemas into the staging folder; returns at once when nothing changed. */
  if (rime->start_maintenance(full_check ? True : False)) {
    rime->join_maintenance_thread();
  }
  free(shared_dir);
  free(user_dir);
  free(staging_value);
  return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_jalvivel_rime_RimeNative_nativeCreateSession(
    JNIEnv *env, jclass cls, jstring schema) {
  char *schema_id = copy_string(env, schema);
  if (schema_id == NULL) return 0;
  /*
   * A schema that the shared folder holds but the default schema list left out (a dictionary
   * generation lists only its cells compiler) is deployed on first use. A schema that is not
   * deployed has no compiled config: creating a session for it fails.
   */
  char path[4200];
  snprintf(path, sizeof path, "%s/%s.schema.yaml", staging_dir, schema_id);
  if (access(path, R_OK) != 0) {
    char source[4200];
    snprintf(source, sizeof source, "%s/%s.schema.yaml", shared_data_dir, schema_id);
    if (access(source, R_OK) == 0) rime->deploy_schema(source);
  }
  RimeSessionId session = 0;
  if (access(path, R_OK) == 0) {
    session = rime->create_session();
    if (session != 0 && !rime->select_schema(session, schema_id)) {
      rime->destroy_session(session);
      session = 0;
    }
  }
  free(schema_id);
  return (jlong)session;
}

JNIEXPORT void JNICALL Java_com_jalvivel_rime_RimeNative_nativeDestroySession(
    JNIEnv *env, jclass cls, jlong session) {
  rime->destroy_session((RimeSessionId)session);
}

JNIEXPORT void JNICALL Java_com_jalvivel_rime_RimeNative_nativeFinalize(JNIEnv *env, jclass cls) {
  rime->finalize();
}

JNIEXPORT jboolean JNICALL Java_com_jalvivel_rime_RimeNative_nativeProcessKey(
    JNIEnv *env, jclass cls, jlong session, jint key_code, jint modifiers) {
  return rime->process_key((RimeSessionId)session, key_code, modifiers) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_jalvivel_rime_RimeNative_nativeSimulateKeys(
    JNIEnv *env, jclass cls, jlong session, jstring keys) {
  char *sequence = copy_string(env, keys);
  Bool handled = rime->simulate_key_sequence((RimeSessionId)session, sequence ? sequence : "");
  free(sequence);
  return handled ? JNI_TRUE : JNI_FALSE;
}

/* librime 1.8 has no call that sets the input: the composition is cleared and each key typed. */
JNIEXPORT jboolean JNICALL Java_com_jalvivel_rime_RimeNative_nativeSetInput(
    JNIEnv *env, jclass cls, jlong session, jstring input) {
  char *keys = copy_string(env, input);
  if (keys == NULL) return JNI_FALSE;
  rime->clear_composition((RimeSessionId)session);
  Bool ok = True;
  for (const unsigned char *key = (const unsigned char *)keys; *key && ok; key++) {
    ok = rime->process_key((RimeSessionId)session, *key, 0);
  }
  free(keys);
  return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_jalvivel_rime_RimeNative_nativeClearComposition(
    JNIEnv *env, jclass cls, jlong session) {
  rime->clear_composition((RimeSessionId)session);
}

JNIEXPORT void JNICALL Java_com_jalvivel_rime_RimeNative_nativeSetOption(
    JNIEnv *env, jclass cls, jlong session, jstring option, jboolean enabled) {
  char *name = copy_string(env, option);
  if (name == NULL) return;
  rime->set_option((RimeSessionId)session, name, enabled ? True : False);
  free(name);
}

JNIEXPORT void JNICALL Java_com_jalvivel_rime_RimeNative_nativeSetProperty(
    JNIEnv *env, jclass cls, jlong session, jstring property, jstring value) {
  char *name = copy_string(env, property);
  char *text = copy_string(env, value);
  if (name != NULL) rime->set_property((RimeSessionId)session, name, text ? text : "");
  free(name);
  free(text);
}

static jobjectArray string_array(JNIEnv *env, int size) {
  jclass string_class = (*env)->FindClass(env, "java/lang/String");
  return (*env)->NewObjectArray(env, size, string_class, NULL);
}

JNIEXPORT jobject JNICALL Java_com_jalvivel_rime_RimeNative_nativeSnapshot(
    JNIEnv *env, jclass cls, jlong session) {
  RIME_STRUCT(RimeContext, context);
  if (!rime->get_context((RimeSessionId)session, &context)) return NULL;
  const char *input = rime->get_input((RimeSessionId)session);
  const char *preedit = context.composition.preedit;
  int length = preedit == NULL ? 0 : (int)strlen(preedit);
  int cursor = context.composition.cursor_pos;
  int start = context.composition.sel_start;
  int end = context.composition.sel_end;
  if (preedit == NULL) cursor = start = end = 0;
  if (cursor > length) cursor = length;
  if (end > length) end = length;
  if (start > end) start = end;
  int count = context.menu.num_candidates;
  jobjectArray texts = string_array(env, count);
  jobjectArray comments = string_array(env, count);
  for (int i = 0; i < count; i++) {
    (*env)->SetObjectArrayElement(env, texts, i, new_string(env, context.menu.candidates[i].text));
    (*env)->SetObjectArrayElement(
        env, comments, i, new_string(env, context.menu.candidates[i].comment));
  }
  jclass snapshot_class = (*env)->FindClass(env, "com/jalvivel/rime/RimeSnapshot");
  jmethodID constructor = (*env)->GetMethodID(
      env, snapshot_class, "<init>",
      "(Ljava/lang/String;Ljava/lang/String;IIII[Ljava/lang/String;[Ljava/lang/String;)V");
  jobject snapshot = (*env)->NewObject(
      env, snapshot_class, constructor, new_string(env, input), new_string(env, preedit), cursor,
      start, end, context.menu.highlighted_candidate_index, texts, comments);
  rime->free_context(&context);
  return snapshot;
}

/* Candidates from offset on, at most count of them (count < 0: all). */
static jobjectArray candidates(JNIEnv *env, jlong session, int offset, int count) {
  RimeCandidateListIterator iterator;
  memset(&iterator, 0, sizeof iterator);
  if (!rime->candidate_list_from_index((RimeSessionId)session, &iterator, offset)) {
    return (*env)->NewObjectArray(
        env, 0, (*env)->FindClass(env, "com/jalvivel/rime/RimeCandidate"), NULL);
  }
  int capacity = 16;
  int size = 0;
  char **texts = malloc(sizeof(char *) * capacity);
  char **comments = malloc(sizeof(char *) * capacity);
  while ((count < 0 || size < count) && rime->candidate_list_next(&iterator)) {
    if (size == capacity) {
      capacity *= 2;
      texts = realloc(texts, sizeof(char *) * capacity);
      comments = realloc(comments, sizeof(char *) * capacity);
    }
    texts[size] = strdup(iterator.candidate.text ? iterator.candidate.text : "");
    comments[size] = strdup(iterator.candidate.comment ? iterator.candidate.comment : "");
    size++;
  }
  rime->candidate_list_end(&iterator);
  jclass candidate_class = (*env)->FindClass(env, "com/jalvivel/rime/RimeCandidate");
  jmethodID constructor = (*env)->GetMethodID(
      env, candidate_class, "<init>", "(Ljava/lang/String;Ljava/lang/String;I)V");
  jobjectArray result = (*env)->NewObjectArray(env, size, candidate_class, NULL);
  for (int i = 0; i < size; i++) {
    jstring text = new_string(env, texts[i]);
    jstring comment = new_string(env, comments[i]);
    jobject candidate =
        (*env)->NewObject(env, candidate_class, constructor, text, comment, offset + i);
    (*env)->SetObjectArrayElement(env, result, i, candidate);
    (*env)->DeleteLocalRef(env, candidate);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, comment);
    free(texts[i]);
    free(comments[i]);
  }
  free(texts);
  free(comments);
  return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_jalvivel_rime_RimeNative_nativeGetCandidates(
    JNIEnv *env, jclass cls, jlong session, jint offset, jint count) {
  return candidates(env, session, offset, count);
}

JNIEXPORT jobjectArray JNICALL Java_com_jalvivel_rime_RimeNative_nativeGetAllCandidates(
    JNIEnv *env, jclass cls, jlong session) {
  return candidates(env, session, 0, -1);
}

JNIEXPORT jboolean JNICALL Java_com_jalvivel_rime_RimeNative_nativeSelectCandidate(
    JNIEnv *env, jclass cls, jlong session, jint index) {
  return rime->select_candidate((RimeSessionId)session, index) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_jalvivel_rime_RimeNative_nativeCommitComposition(
    JNIEnv *env, jclass cls, jlong session) {
  return rime->commit_composition((RimeSessionId)session) ? JNI_TRUE : JNI_FALSE;
}

/* The text committed since the last call, or "" when nothing was committed. */
JNIEXPORT jstring JNICALL Java_com_jalvivel_rime_RimeNative_nativeGetCommit(
    JNIEnv *env, jclass cls, jlong session) {
  RIME_STRUCT(RimeCommit, commit);
  if (!rime->get_commit((RimeSessionId)session, &commit)) return new_string(env, "");
  jstring text = new_string(env, commit.text);
  rime->free_commit(&commit);
  return text;
}

JNIEXPORT jstring JNICALL Java_com_jalvivel_rime_RimeNative_nativeVersion(JNIEnv *env, jclass cls) {
  return new_string(env, rime_get_api()->get_version());
}

JNIEXPORT jboolean JNICALL Java_com_jalvivel_rime_RimeNative_nativeSyncUserData(
    JNIEnv *env, jclass cls) {
  return rime->sync_user_data() ? JNI_TRUE : JNI_FALSE;
}
