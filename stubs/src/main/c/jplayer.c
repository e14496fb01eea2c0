/*
 * Stand-in for the player engine's libjplayer: the natives of com.qihoo.livecloud.play.jni.JPlayer
 * that setSurface and an app's playback call. It renders and decodes nothing; it keeps one record
 * per handle and reports playback messages through the handle's PlayerCallback.
 */
#include <jni.h>

#define MAX_HANDLES 64
#define JPLAYER_MSG_START_SUCCESS 10
#define JPLAYER_MSG_DVRENDER (-994)
#define DEVICE_RENDER_SURFACE_CHANGE 2

struct player {
    int used;
    int playing;
    jobject callback;
    jobject surface;
};

static struct player g_players[MAX_HANDLES + 1];

static struct player *find(int handle) {
    if (handle <= 0 || handle > MAX_HANDLES || !g_players[handle].used) return NULL;
    return &g_players[handle];
}

static void set_ref(JNIEnv *env, jobject *slot, jobject value) {
    if (*slot != NULL) (*env)->DeleteGlobalRef(env, *slot);
    *slot = value == NULL ? NULL : (*env)->NewGlobalRef(env, value);
}

static void forget(JNIEnv *env, int handle) {
    struct player *p = find(handle);
    if (p == NULL) return;
    set_ref(env, &p->callback, NULL);
    set_ref(env, &p->surface, NULL);
    p->used = 0;
    p->playing = 0;
}

static void report(JNIEnv *env, int handle, int type, jlong msg, jlong error) {
    struct player *p = find(handle);
    if (p == NULL || p->callback == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, p->callback);
    jmethodID m = (*env)->GetMethodID(env, cls, "onPlayerMsg", "(IIJJI)V");
    if (m != NULL) (*env)->CallVoidMethod(env, p->callback, m, handle, type, msg, error, 0);
}

JNIEXPORT jint JNICALL Java_com_qihoo_livecloud_play_jni_JPlayer_init(JNIEnv *env, jclass c) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_qihoo_livecloud_play_jni_JPlayer_uninit(JNIEnv *env, jclass c) {
    for (int h = 1; h <= MAX_HANDLES; h++) forget(env, h);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_qihoo_livecloud_play_jni_JPlayer_open(JNIEnv *env, jobject self, jstring url,
        jstring openMode, jstring format, jstring upname, jint userType, jint packetType, jint channelType,
        jint filterType, jstring appVersion, jint platformType) {
    if (url == NULL || (*env)->GetStringUTFLength(env, url) == 0) return -1;
    for (int h = 1; h <= MAX_HANDLES; h++) {
        if (!g_players[h].used) {
            g_players[h].used = 1;
            return h;
        }
    }
    return -2;
}

JNIEXPORT jint JNICALL Java_com_qihoo_livecloud_play_jni_JPlayer_setPlayerCallback(JNIEnv *env, jobject self,
        jint handle, jobject callback) {
    struct player *p = find(handle);
    if (p == NULL) return -1;
    set_ref(env, &p->callback, callback);
    return 0;
}

JNIEXPORT void JNICALL Java_com_qihoo_livecloud_play_jni_JPlayer_startLive(JNIEnv *env, jobject self, jint handle) {
    struct player *p = find(handle);
    if (p == NULL) return;
    p->playing = 1;
    report(env, handle, JPLAYER_MSG_START_SUCCESS, 0, 0);
}

JNIEXPORT void JNICALL Java_com_qihoo_livecloud_play_jni_JPlayer_stop(JNIEnv *env, jobject self, jint handle) {
    struct player *p = find(handle);
    if (p != NULL) p->playing = 0;
}

JNIEXPORT void JNICALL Java_com_qihoo_livecloud_play_jni_JPlayer_close(JNIEnv *env, jobject self, jint handle,
        jint mediacodecFormat) {
    forget(env, handle);
}

/* The surface change is reported with error type 1 for an attach and 0 for a detach. */
JNIEXPORT void JNICALL Java_com_qihoo_livecloud_play_jni_JPlayer_setSurfaceEx(JNIEnv *env, jclass c, jint handle,
        jobject surface) {
    struct player *p = find(handle);
    if (p == NULL) return;
    set_ref(env, &p->surface, surface);
    report(env, handle, JPLAYER_MSG_DVRENDER, DEVICE_RENDER_SURFACE_CHANGE, 1);
}

JNIEXPORT void JNICALL Java_com_qihoo_livecloud_play_jni_JPlayer_detachSurface(JNIEnv *env, jclass c, jint handle) {
    struct player *p = find(handle);
    if (p == NULL) return;
    set_ref(env, &p->surface, NULL);
    report(env, handle, JPLAYER_MSG_DVRENDER, DEVICE_RENDER_SURFACE_CHANGE, 0);
}

JNIEXPORT jstring JNICALL Java_com_qihoo_livecloud_play_jni_JPlayer_getNativeVersion(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "jplayer stand-in 1.0");
}
