/*
 * Stand-in for the vendor's P2P engine (libyfnet_360, the yf_p2p plugin's package): the natives
 * of com.dravilix.net.Yfnet. It is plain: no peers, no download. The licence check stays in force:
 * this engine's licence server refuses every app token, so no task or channel is ever created.
 */
#define _XOPEN_SOURCE 500
#include <jni.h>
#include <ftw.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define E_NET_OK 0
#define E_NET_ERROR_PARA (-5)
#define E_NET_NO_TASK_BY_HASH (-12)
#define E_NET_PATH_NOT_ACCESS (-13)
#define E_NET_NO_INIT (-14)
#define E_NET_AUTH_FAIL (-19)

static int g_init = 0;
static jobject g_callback = NULL;
static char *g_callback_name = NULL;
static char *g_token = NULL;
static char g_cache_path[4096];
static int g_space_mb = 0;
static int g_upload = 0;
static int g_p2p_download = 1;

/* The licence server: it refuses every token. */
static int licence_check(const char *token) {
    (void) token;
    return E_NET_AUTH_FAIL;
}

static int writable_dir(JNIEnv *env, jstring path, char *out, size_t size) {
    if (path == NULL) return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    struct stat st;
    int ok = stat(p, &st) == 0 && S_ISDIR(st.st_mode) && access(p, W_OK) == 0;
    if (ok && out != NULL) snprintf(out, size, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok;
}

static int empty(JNIEnv *env, jstring s) {
    return s == NULL || (*env)->GetStringUTFLength(env, s) == 0;
}

/* Every task or channel call names one by hash, and none can exist. */
static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void release(JNIEnv *env) {
    if (g_callback != NULL) (*env)->DeleteGlobalRef(env, g_callback);
    g_callback = NULL;
    free(g_callback_name);
    g_callback_name = NULL;
    free(g_token);
    g_token = NULL;
}

static jint by_hash(void) {
    return g_init ? E_NET_NO_TASK_BY_HASH : E_NET_NO_INIT;
}

JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_SetDeviceInfo(JNIEnv *env, jclass c, jstring model, jstring ver) {
    return E_NET_OK;
}

JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_Init(JNIEnv *env, jobject self, jstring cfg, jstring cache,
                                                       jstring token, jobject callback, jstring method) {
    char cache_path[sizeof g_cache_path];
    if (!writable_dir(env, cfg, NULL, 0) || !writable_dir(env, cache, cache_path, sizeof cache_path))
        return E_NET_PATH_NOT_ACCESS;
    release(env);
    g_callback = callback == NULL ? NULL : (*env)->NewGlobalRef(env, callback);
    g_callback_name = dup_string(env, method);
    g_token = dup_string(env, token);
    memcpy(g_cache_path, cache_path, sizeof g_cache_path);
    g_init = 1;
    return E_NET_OK;
}

JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_Clear(JNIEnv *env, jclass c) {
    if (!g_init) return E_NET_NO_INIT;
    release(env);
    g_init = 0;
    return E_NET_OK;
}

JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_CreateTask(JNIEnv *env, jclass c, jstring url, jstring proxy, jbyteArray hash) {
    if (!g_init) return E_NET_NO_INIT;
    if (empty(env, url)) return E_NET_ERROR_PARA;
    return licence_check(g_token);
}

JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_CreateChannel(JNIEnv *env, jclass c, jstring url, jbyteArray hash) {
    if (!g_init) return E_NET_NO_INIT;
    if (empty(env, url)) return E_NET_ERROR_PARA;
    return licence_check(g_token);
}

JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_DeleteTask(JNIEnv *env, jclass c, jstring hash) { return by_hash(); }
JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_RunTask(JNIEnv *env, jclass c, jstring hash) { return by_hash(); }
JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_PauseTask(JNIEnv *env, jclass c, jstring hash) { return by_hash(); }
JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_SetPlayingStatus(JNIEnv *env, jclass c, jstring hash, jboolean playing) { return by_hash(); }
JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_SetVideoDuration(JNIEnv *env, jclass c, jstring hash, jint duration) { return by_hash(); }
JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_QueryTaskInfo(JNIEnv *env, jclass c, jstring hash, jobject info) { return by_hash(); }
JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_CloseChannel(JNIEnv *env, jclass c, jstring hash) { return by_hash(); }
JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_RunChannel(JNIEnv *env, jclass c, jstring hash) { return by_hash(); }
JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_PauseChannel(JNIEnv *env, jclass c, jstring hash) { return by_hash(); }
JNIEXPORT jlong JNICALL Java_com_dravilix_net_Yfnet_GetContinuousCacheSizeFromPos(JNIEnv *env, jclass c, jstring hash, jlong pos) {
    return by_hash();
}

JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_SetCachePath(JNIEnv *env, jclass c, jstring path) {
    if (!g_init) return E_NET_NO_INIT;
    return writable_dir(env, path, g_cache_path, sizeof g_cache_path) ? E_NET_OK : E_NET_PATH_NOT_ACCESS;
}

JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_SetSpaceCanUse(JNIEnv *env, jclass c, jint mb) {
    if (!g_init) return E_NET_NO_INIT;
    if (mb <= 0) return E_NET_ERROR_PARA;
    g_space_mb = mb;
    return E_NET_OK;
}

JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_EnableUpload(JNIEnv *env, jclass c, jboolean enable) {
    if (!g_init) return E_NET_NO_INIT;
    g_upload = enable;
    return E_NET_OK;
}

JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_EnableP2pDownload(JNIEnv *env, jclass c, jboolean enable) {
    if (!g_init) return E_NET_NO_INIT;
    g_p2p_download = enable;
    return E_NET_OK;
}

static int remove_entry(const char *path, const struct stat *st, int flag, struct FTW *ftw) {
    return ftw->level == 0 ? 0 : remove(path);
}

/* Deletes everything under the cache path, the folder itself stays. */
JNIEXPORT jint JNICALL Java_com_dravilix_net_Yfnet_CleanCache(JNIEnv *env, jclass c) {
    if (!g_init) return E_NET_NO_INIT;
    nftw(g_cache_path, remove_entry, 16, FTW_DEPTH | FTW_PHYS);
    return E_NET_OK;
}
