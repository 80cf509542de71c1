/*
 * Stands in for the emulator core's native library (xenia-app): the emulator session with no
 * game content. A session is created for a readable game file and launched; it renders nothing:
 * it reports no frame swaps, no UI requests and no rumble, but keeps what the
 * app hands it (game, cvars, surface size, run/pause/mute state, remote pad states and profiles,
 * screen mode, USB device, page bounds, foreground state); the trace viewer opens a trace, whose
 * page (Back only) the core shows until Back closes it, but replays nothing. Also here: the graphics driver probe, which loads the Vulkan driver and queries its
 * first device, and rumble for force-feedback input devices of this machine (/dev/input/event*).
 */
#include "native.h"

#include <dirent.h>
#include <dlfcn.h>
#include <errno.h>
#include <fcntl.h>
#include <linux/input.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <unistd.h>

/* ---- per-handle session state ---- */

#define MAX_PROFILES 16

typedef struct {
    uint64_t xuid;
    char gamertag[64];
    int slot; /* -1 when signed out */
} profile;

typedef struct {
    int bound, connected, remote, buttons;
    int axes[6];
} pad_state;

typedef struct session {
    struct session *next;
    int64_t handle;
    char screen_mode[64];
    profile profiles[MAX_PROFILES];
    int nprofiles;
    pad_state pads[4];
    int usb_fd;
    char *game_path; /* set by createNative; NULL for state made on first use */
    uint32_t title_id;
    char **cvars; /* flat name/value pairs */
    int ncvars;
    int width, height; /* surface size; 0 while detached */
    int running, paused, muted;
} session;

static pthread_mutex_t session_lock = PTHREAD_MUTEX_INITIALIZER;
static session *sessions;
static float page_bounds[4];
/* The core's own page that is open (the trace viewer's), 0 when none; it offers only Back. */
static int64_t open_page;
static int foreground;
static jobject app_context;

/* The session state kept for a core handle; created on first use. Call with session_lock held. */
static session *session_for(int64_t handle) {
    if (handle == 0) return NULL;
    for (session *s = sessions; s; s = s->next)
        if (s->handle == handle) return s;
    session *s = calloc(1, sizeof *s);
    if (!s) return NULL;
    s->handle = handle;
    s->usb_fd = -1;
    s->next = sessions;
    sessions = s;
    return s;
}

static void session_free(session *s) {
    if (s->usb_fd >= 0) close(s->usb_fd);
    for (int i = 0; i < s->ncvars; i++) free(s->cvars[i]);
    free(s->cvars);
    free(s->game_path);
    free(s);
}

/* ---- EmulatorActivity: the core's lifecycle ---- */

/* A session for a readable game file with its cvars (flat name/value pairs); 0 on failure. */
JNIEXPORT jlong JNICALL Java_jp_pridanex_emulator_EmulatorActivity_createNative(JNIEnv *env, jclass cls, jstring jpath,
                                                                              jlong title, jobjectArray jcvars) {
    (void) cls;
    char *path = jstr_dup(env, jpath);
    if (!path) return 0;
    int fd = open(path, O_RDONLY | O_CLOEXEC);
    session *s = fd >= 0 ? calloc(1, sizeof *s) : NULL;
    if (fd >= 0) close(fd);
    if (!s) {
        free(path);
        return 0;
    }
    s->usb_fd = -1;
    s->game_path = path;
    s->title_id = (uint32_t) title;
    int n = jcvars ? (*env)->GetArrayLength(env, jcvars) : 0;
    s->cvars = n ? calloc((size_t) n, sizeof *s->cvars) : NULL;
    if (n && !s->cvars) {
        session_free(s);
        return 0;
    }
    for (; s->ncvars < n; s->ncvars++) {
        jstring item = (*env)->GetObjectArrayElement(env, jcvars, s->ncvars);
        s->cvars[s->ncvars] = item ? jstr_dup(env, item) : strdup("");
        if (item) (*env)->DeleteLocalRef(env, item);
        if (!s->cvars[s->ncvars]) break;
    }
    if (s->ncvars < n) {
        session_free(s);
        return 0;
    }
    pthread_mutex_lock(&session_lock);
    int64_t id;
    session *other;
    do {
        id = handle_next();
        for (other = sessions; other && other->handle != id; other = other->next) {}
    } while (other);
    s->handle = id;
    s->next = sessions;
    sessions = s;
    pthread_mutex_unlock(&session_lock);
    return id;
}

/* A port the core needs that is already taken: the stand-in listens on none. */
JNIEXPORT jint JNICALL Java_jp_pridanex_emulator_EmulatorActivity_portNative(JNIEnv *env, jclass cls, jlong handle) {
    (void) env;
    (void) cls;
    (void) handle;
    return 0;
}

/* Keeps the surface size (null detaches); nothing is drawn on it. */
JNIEXPORT void JNICALL Java_jp_pridanex_emulator_EmulatorActivity_surfaceNative(JNIEnv *env, jclass cls, jlong handle,
                                                                              jobject surface, jint width, jint height) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    if (s) {
        s->width = surface ? width : 0;
        s->height = surface ? height : 0;
    }
    pthread_mutex_unlock(&session_lock);
}

#define X_STATUS_INVALID_HANDLE 0xC0000008u
#define X_STATUS_NO_SUCH_FILE 0xC000000Fu

/* Starts the title; 0, or an X_STATUS error when there is no game or its file went away. */
JNIEXPORT jint JNICALL Java_jp_pridanex_emulator_EmulatorActivity_launchNative(JNIEnv *env, jclass cls, jlong handle) {
    (void) env;
    (void) cls;
    uint32_t status = X_STATUS_INVALID_HANDLE;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    if (s && s->game_path) {
        int fd = open(s->game_path, O_RDONLY | O_CLOEXEC);
        if (fd >= 0) close(fd);
        status = fd >= 0 ? 0 : X_STATUS_NO_SUCH_FILE;
        if (fd >= 0) s->running = 1;
    }
    pthread_mutex_unlock(&session_lock);
    return (jint) status;
}

JNIEXPORT void JNICALL Java_jp_pridanex_emulator_EmulatorActivity_pauseNative(JNIEnv *env, jclass cls, jlong handle,
                                                                            jboolean paused) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    if (s) s->paused = paused;
    pthread_mutex_unlock(&session_lock);
}

JNIEXPORT void JNICALL Java_jp_pridanex_emulator_EmulatorActivity_muteNative(JNIEnv *env, jclass cls, jlong handle,
                                                                           jboolean muted) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    if (s) s->muted = muted;
    pthread_mutex_unlock(&session_lock);
}

/*
 * 0 exit stops the title; 1 reset and 2 reload restart a running title, which again shows
 * nothing; 3 dump has no guest memory to write, as no content runs.
 */
JNIEXPORT void JNICALL Java_jp_pridanex_emulator_EmulatorActivity_commandNative(JNIEnv *env, jclass cls, jlong handle,
                                                                              jint command) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    if (s && command == 0) s->running = 0;
    pthread_mutex_unlock(&session_lock);
}

/* Answers the core's file picker; the stand-in never asks for one (pollUiFlags bit 2). */
JNIEXPORT void JNICALL Java_jp_pridanex_emulator_EmulatorActivity_pickedNative(JNIEnv *env, jclass cls, jlong handle,
                                                                             jstring path) {
    (void) env;
    (void) cls;
    (void) handle;
    (void) path;
}

/* Stops the core and frees its session; the exit code is 0. */
JNIEXPORT jint JNICALL Java_jp_pridanex_emulator_EmulatorActivity_destroyNative(JNIEnv *env, jclass cls, jlong handle) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&session_lock);
    session **link = &sessions;
    while (*link && (*link)->handle != handle) link = &(*link)->next;
    session *s = *link;
    if (s) *link = s->next;
    pthread_mutex_unlock(&session_lock);
    if (s) session_free(s);
    return 0;
}

/* ---- EmulatorActivity: polling ---- */

/* bit 0 menu open (one of the core's pages), bit 1 soft keyboard, bit 2 file picker: no title asks for the last two. */
JNIEXPORT jint JNICALL Java_jp_pridanex_emulator_EmulatorActivity_pollUiFlags(JNIEnv *env, jclass cls, jobject activity,
                                                                            jlong handle) {
    (void) env;
    (void) cls;
    (void) activity;
    (void) handle;
    pthread_mutex_lock(&session_lock);
    int flags = open_page ? 1 : 0;
    pthread_mutex_unlock(&session_lock);
    return flags;
}

/* One packed value per player slot (low 16 bits level, high 16 bits token); nothing vibrates. */
JNIEXPORT jintArray JNICALL Java_jp_pridanex_emulator_EmulatorActivity_pollRumbleValues(JNIEnv *env, jclass cls,
                                                                                      jobject activity, jlong handle) {
    (void) cls;
    (void) activity;
    (void) handle;
    return (*env)->NewIntArray(env, 4);
}

/* {id, max length, flags, title, description, default text}, or null when no title asks for text. */
JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_EmulatorActivity_pollKeyboardRequest(JNIEnv *env, jclass cls,
                                                                                            jobject activity) {
    (void) env;
    (void) cls;
    (void) activity;
    return NULL;
}

/* Delivers a keyboard result; false because no request with that id is pending. */
JNIEXPORT jboolean JNICALL Java_jp_pridanex_emulator_EmulatorActivity_matches(JNIEnv *env, jclass cls, jobject activity,
                                                                            jlong id, jstring text, jobject accepted) {
    (void) env;
    (void) cls;
    (void) activity;
    (void) id;
    (void) text;
    (void) accepted;
    return JNI_FALSE;
}

/* Soft keyboard input (kind 0 text, 1 delete, 2 enter); no title is reading it. */
JNIEXPORT void JNICALL Java_jp_pridanex_emulator_EmulatorActivity_showMessage(JNIEnv *env, jclass cls, jobject activity,
                                                                            jstring text, jint kind) {
    (void) env;
    (void) cls;
    (void) activity;
    (void) text;
    (void) kind;
}

/* ---- WindowedAppActivity: native pages ---- */

/* {4 button labels, enabled-button mask, page id} of the open page (only Back), or null when none is open. */
JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_WindowedAppActivity_nativePageState(JNIEnv *env, jclass cls) {
    (void) cls;
    pthread_mutex_lock(&session_lock);
    int64_t page = open_page;
    pthread_mutex_unlock(&session_lock);
    if (!page) return NULL;
    char id[24];
    snprintf(id, sizeof id, "%lld", (long long) page);
    const char *items[6] = {"", "Back", "", "", "2", id};
    return jstr_array(env, items, 6);
}

/* Button 1 (Back) on the open page closes it; other buttons and pages are not taken. */
JNIEXPORT jboolean JNICALL Java_jp_pridanex_emulator_WindowedAppActivity_nativePageAction(JNIEnv *env, jclass cls,
                                                                                        jlong page, jint button) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&session_lock);
    int taken = page != 0 && page == open_page && button == 1;
    if (taken) open_page = 0;
    pthread_mutex_unlock(&session_lock);
    return taken ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jp_pridanex_emulator_WindowedAppActivity_nativePageBounds(JNIEnv *env, jclass cls, jfloat l,
                                                                                    jfloat t, jfloat r, jfloat b) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&session_lock);
    page_bounds[0] = l;
    page_bounds[1] = t;
    page_bounds[2] = r;
    page_bounds[3] = b;
    pthread_mutex_unlock(&session_lock);
}

/* ---- TraceActivity ---- */

/* Opens a trace file for the viewer on the surface; nothing is drawn, as no GPU work is replayed. */
JNIEXPORT jboolean JNICALL Java_jp_pridanex_emulator_TraceActivity_openTraceNative(JNIEnv *env, jclass cls,
                                                                                 jstring jpath, jobject surface) {
    (void) cls;
    char *path = jstr_dup(env, jpath);
    if (!path || !surface) {
        free(path);
        return JNI_FALSE;
    }
    int fd = open(path, O_RDONLY | O_CLOEXEC);
    free(path);
    if (fd < 0) return JNI_FALSE;
    unsigned char first;
    int ok = read(fd, &first, 1) == 1;
    close(fd);
    /* The opened trace shows the viewer's page. */
    pthread_mutex_lock(&session_lock);
    if (ok) open_page = handle_next();
    pthread_mutex_unlock(&session_lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- frames, metrics, quick settings ---- */

JNIEXPORT jlong JNICALL Java_jp_pridanex_emulator_PerformanceHud_swapsNative(JNIEnv *env, jclass cls, jlong handle) {
    (void) env;
    (void) cls;
    (void) handle;
    return 0;
}

/*
 * Key/value pairs describing the running title: its title id and its cvars ("cvar:<name>");
 * none while no title runs. The renderer draws nothing, so it adds none.
 */
JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_CompatibilityRecorder_snapshotNative(JNIEnv *env, jclass cls,
                                                                                            jlong handle) {
    (void) cls;
    char **items = NULL;
    int n = 0, ok = 1;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    if (s && s->running) {
        int pairs = 1 + s->ncvars / 2;
        items = calloc((size_t) pairs * 2, sizeof *items);
        ok = items != NULL;
        if (ok) {
            items[n] = strdup("titleId");
            items[n + 1] = malloc(9);
            if (items[n + 1]) snprintf(items[n + 1], 9, "%08X", s->title_id);
            n += 2;
        }
        for (int i = 0; ok && i + 1 < s->ncvars; i += 2, n += 2) {
            items[n] = malloc(strlen(s->cvars[i]) + 6);
            if (items[n]) snprintf(items[n], strlen(s->cvars[i]) + 6, "cvar:%s", s->cvars[i]);
            items[n + 1] = strdup(s->cvars[i + 1]);
        }
        for (int i = 0; ok && i < n; i++) ok = items[i] != NULL;
    }
    pthread_mutex_unlock(&session_lock);
    jobjectArray r = NULL;
    if (ok) r = jstr_array(env, (const char *const *) items, n);
    else throw_oom(env);
    for (int i = 0; i < n; i++) free(items[i]);
    free(items);
    return r;
}

JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_QuickGameSettings_screenModeNative(JNIEnv *env, jclass cls,
                                                                                     jlong handle) {
    (void) cls;
    char mode[64] = "";
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    if (s) memcpy(mode, s->screen_mode, sizeof mode);
    pthread_mutex_unlock(&session_lock);
    return jstr_new(env, mode);
}

JNIEXPORT jboolean JNICALL Java_jp_pridanex_emulator_QuickGameSettings_setScreenModeNative(JNIEnv *env, jclass cls,
                                                                                         jlong handle, jint slot,
                                                                                         jstring jmode) {
    (void) cls;
    (void) slot;
    char *mode = jstr_dup(env, jmode);
    if (!mode) return JNI_FALSE;
    int ok = 0;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    if (s && strlen(mode) < sizeof s->screen_mode) {
        strcpy(s->screen_mode, mode);
        ok = 1;
    }
    pthread_mutex_unlock(&session_lock);
    free(mode);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Tool actions act on the running title; with no title running none applies. */
JNIEXPORT jboolean JNICALL Java_jp_pridanex_emulator_QuickGameSettings_applyToolNative(JNIEnv *env, jclass cls,
                                                                                     jlong handle, jint slot, jint tool) {
    (void) env;
    (void) cls;
    (void) handle;
    (void) slot;
    (void) tool;
    return JNI_FALSE;
}

/* ---- remote input and profiles ---- */

JNIEXPORT void JNICALL Java_jp_pridanex_emulator_RemoteInputBridge_bindNative(JNIEnv *env, jobject self, jlong handle,
                                                                            jint slot) {
    (void) env;
    (void) self;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    if (s && slot >= 0 && slot < 4) s->pads[slot].bound = 1;
    pthread_mutex_unlock(&session_lock);
}

/* Creates a profile with a new offline XUID; false for an invalid or duplicate name or a full list. */
JNIEXPORT jboolean JNICALL Java_jp_pridanex_emulator_RemoteInputBridge_createNative(JNIEnv *env, jobject self,
                                                                                  jlong handle, jstring jname) {
    (void) self;
    char *name = jstr_dup(env, jname);
    if (!name) return JNI_FALSE;
    size_t n = strlen(name);
    int ok = n >= 1 && n < 64;
    for (size_t i = 0; ok && i < n; i++) ok = (unsigned char) name[i] >= 0x20 && name[i] != 0x7F;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    if (!s || s->nprofiles >= MAX_PROFILES) ok = 0;
    for (int i = 0; ok && i < s->nprofiles; i++) ok = strcmp(s->profiles[i].gamertag, name) != 0;
    if (ok) {
        profile *p = &s->profiles[s->nprofiles++];
        p->xuid = offline_xuid();
        strcpy(p->gamertag, name);
        p->slot = -1;
    }
    pthread_mutex_unlock(&session_lock);
    free(name);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Signs the profile into the slot (and out of any other); false for an unknown profile or slot. */
JNIEXPORT jboolean JNICALL Java_jp_pridanex_emulator_RemoteInputBridge_loginNative(JNIEnv *env, jobject self,
                                                                                 jlong handle, jint slot, jlong xuid) {
    (void) env;
    (void) self;
    int ok = 0;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    for (int i = 0; s && slot >= 0 && slot < 4 && i < s->nprofiles; i++) {
        if (s->profiles[i].xuid != (uint64_t) xuid) continue;
        for (int k = 0; k < s->nprofiles; k++)
            if (s->profiles[k].slot == slot) s->profiles[k].slot = -1;
        s->profiles[i].slot = slot;
        ok = 1;
    }
    pthread_mutex_unlock(&session_lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Flat rows of {XUID as 16 hex digits, gamertag, signed-in slot or -1}. */
JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_RemoteInputBridge_profilesNative(JNIEnv *env, jobject self,
                                                                                        jlong handle) {
    (void) self;
    char xuids[MAX_PROFILES][17], names[MAX_PROFILES][64], slots[MAX_PROFILES][12];
    const char *items[MAX_PROFILES * 3];
    int n = 0;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    for (int i = 0; s && i < s->nprofiles; i++) {
        snprintf(xuids[i], sizeof xuids[i], "%016llX", (unsigned long long) s->profiles[i].xuid);
        memcpy(names[i], s->profiles[i].gamertag, sizeof names[i]);
        snprintf(slots[i], sizeof slots[i], "%d", s->profiles[i].slot);
        items[n++] = xuids[i];
        items[n++] = names[i];
        items[n++] = slots[i];
    }
    pthread_mutex_unlock(&session_lock);
    return jstr_array(env, items, n);
}

JNIEXPORT void JNICALL Java_jp_pridanex_emulator_RemoteInputBridge_stateNative(JNIEnv *env, jobject self, jlong handle,
                                                                             jint slot, jboolean connected,
                                                                             jboolean remote, jint buttons, jint lx,
                                                                             jint ly, jint rx, jint ry, jint lt,
                                                                             jint rt) {
    (void) env;
    (void) self;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    if (s && slot >= 0 && slot < 4) {
        pad_state *p = &s->pads[slot];
        int axes[6] = {lx, ly, rx, ry, lt, rt};
        /* The core's input log: each change of a remote pad's state. */
        if (remote && (!p->remote || p->buttons != buttons || memcmp(p->axes, axes, sizeof axes)))
            fprintf(stderr, "xenia-app: input slot %d (remote): buttons 0x%04x lt %d rt %d lx %d ly %d rx %d ry %d\n", slot,
                    buttons, lt, rt, lx, ly, rx, ry);
        p->connected = connected;
        p->remote = remote;
        p->buttons = buttons;
        memcpy(p->axes, axes, sizeof axes);
    }
    pthread_mutex_unlock(&session_lock);
}

/* ---- USB portal ---- */

/* Takes a copy of the USB device descriptor for the session; fd -1 lets the device go. */
JNIEXPORT jboolean JNICALL Java_jp_pridanex_emulator_UsbPortal_attachNative(JNIEnv *env, jclass cls, jlong handle,
                                                                          jint fd) {
    (void) env;
    (void) cls;
    int ok = 0;
    pthread_mutex_lock(&session_lock);
    session *s = session_for(handle);
    if (s) {
        if (s->usb_fd >= 0) close(s->usb_fd);
        s->usb_fd = -1;
        if (fd < 0) ok = 1;
        else if (fcntl(fd, F_GETFD) >= 0) ok = (s->usb_fd = fcntl(fd, F_DUPFD_CLOEXEC, 0)) >= 0;
    }
    pthread_mutex_unlock(&session_lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- process-wide state ---- */

/* Vendor performance presets exist only on devices that ship them; none here. */
JNIEXPORT jint JNICALL Java_jp_pridanex_emulator_AndroidPerformance_samsungPresetNative(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    return 0;
}

JNIEXPORT void JNICALL Java_jp_pridanex_emulator_AndroidPerformance_setForegroundNative(JNIEnv *env, jclass cls,
                                                                                      jboolean fg) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&session_lock);
    foreground = fg;
    pthread_mutex_unlock(&session_lock);
}

/* Keeps the application context for the library's later calls into Java. */
JNIEXPORT void JNICALL Java_jp_pridanex_emulator_NativeRuntime_init(JNIEnv *env, jclass cls, jobject context) {
    (void) cls;
    if (!context) return;
    jclass c = (*env)->GetObjectClass(env, context);
    jmethodID m = (*env)->GetMethodID(env, c, "getApplicationContext", "()Landroid/content/Context;");
    jobject app = m ? (*env)->CallObjectMethod(env, context, m) : NULL;
    if ((*env)->ExceptionCheck(env)) return;
    jobject ref = (*env)->NewGlobalRef(env, app ? app : context);
    pthread_mutex_lock(&session_lock);
    jobject old = app_context;
    app_context = ref;
    pthread_mutex_unlock(&session_lock);
    if (old) (*env)->DeleteGlobalRef(env, old);
}

/* ---- graphics driver probe ---- */

typedef int32_t (*PFN_create)(const void *info, const void *alloc, void **instance);
typedef int32_t (*PFN_enumerate)(void *instance, uint32_t *count, void **devices);
typedef void (*PFN_properties)(void *device, void *props);
typedef void (*PFN_destroy)(void *instance, const void *alloc);
typedef void *(*PFN_gipa)(void *instance, const char *name);

typedef struct {
    int32_t sType;
    const void *pNext;
    const char *appName;
    uint32_t appVersion;
    const char *engineName;
    uint32_t engineVersion;
    uint32_t apiVersion;
} vk_app_info;

typedef struct {
    int32_t sType;
    const void *pNext;
    uint32_t flags;
    const vk_app_info *app;
    uint32_t layerCount;
    const char *const *layers;
    uint32_t extensionCount;
    const char *const *extensions;
} vk_instance_info;

static void report_stage(JNIEnv *env, jobject activity, jmethodID stage, const char *name) {
    jstring s = (*env)->NewStringUTF(env, name);
    if (s) (*env)->CallVoidMethod(env, activity, stage, s);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/*
 * Loads the driver (the given library, else the system Vulkan loader), creates an instance,
 * enumerates devices and reads the first device's identity, reporting each stage back. Returns
 * the identity, or X360_PROBE_ERROR:<code>/<result>.
 */
JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_DriverProbeActivity_probeNative(JNIEnv *env, jobject activity,
                                                                                  jstring jdriver, jstring jlibdir,
                                                                                  jstring jlayers, jboolean turnip,
                                                                                  jint validation) {
    (void) jlibdir;
    (void) jlayers;
    (void) turnip;
    jclass cls = (*env)->GetObjectClass(env, activity);
    jmethodID stage = (*env)->GetMethodID(env, cls, "stageNative", "(Ljava/lang/String;)V");
    if (!stage) {
        (*env)->ExceptionClear(env);
        return jstr_new(env, "X360_PROBE_ERROR:java-init/0");
    }
    char *driver = jstr_dup(env, jdriver);
    char report[512];
    report_stage(env, activity, stage, "loader");
    void *lib = driver && driver[0] ? dlopen(driver, RTLD_NOW | RTLD_LOCAL) : dlopen("libvulkan.so.1", RTLD_NOW | RTLD_LOCAL);
    if (!lib && !(driver && driver[0])) lib = dlopen("libvulkan.so", RTLD_NOW | RTLD_LOCAL);
    free(driver);
    if (!lib) return jstr_new(env, "X360_PROBE_ERROR:loader-unavailable/0");
    PFN_gipa gipa = (PFN_gipa) dlsym(lib, "vk_icdGetInstanceProcAddr");
    if (!gipa) gipa = (PFN_gipa) dlsym(lib, "vkGetInstanceProcAddr");
    PFN_create create = gipa ? (PFN_create) gipa(NULL, "vkCreateInstance") : NULL;
    if (!create) {
        dlclose(lib);
        return jstr_new(env, "X360_PROBE_ERROR:missing-entry-point/0");
    }
    report_stage(env, activity, stage, "create-instance");
    vk_app_info app = {0, NULL, "probe", 1, "probe", 1, (1u << 22) | (1u << 12)};
    const char *layer = "VK_LAYER_KHRONOS_validation";
    vk_instance_info info = {1, NULL, 0, &app, validation > 0 ? 1u : 0u, &layer, 0, NULL};
    void *instance = NULL;
    int32_t r = create(&info, NULL, &instance);
    if (r != 0 || !instance) {
        dlclose(lib);
        snprintf(report, sizeof report, "X360_PROBE_ERROR:create-instance/%d", r);
        return jstr_new(env, report);
    }
    PFN_destroy destroy = (PFN_destroy) gipa(instance, "vkDestroyInstance");
    PFN_enumerate enumerate = (PFN_enumerate) gipa(instance, "vkEnumeratePhysicalDevices");
    PFN_properties properties = (PFN_properties) gipa(instance, "vkGetPhysicalDeviceProperties");
    report_stage(env, activity, stage, "enumerate-devices");
    uint32_t count = 1;
    void *device = NULL;
    r = enumerate ? enumerate(instance, &count, &device) : -1;
    if ((r != 0 && r != 5 /* VK_INCOMPLETE */) || count == 0 || !device) {
        snprintf(report, sizeof report, r ? "X360_PROBE_ERROR:enumerate-devices/%d" : "X360_PROBE_ERROR:no-devices/0", r);
    } else if (!properties) {
        snprintf(report, sizeof report, "X360_PROBE_ERROR:missing-entry-point/0");
    } else {
        report_stage(env, activity, stage, "driver-identity");
        /* VkPhysicalDeviceProperties: apiVersion, driverVersion, vendorID, deviceID, deviceType, deviceName[256]... */
        static unsigned char props[4096];
        memset(props, 0, sizeof props);
        properties(device, props);
        uint32_t v[5];
        memcpy(v, props, sizeof v);
        char name[257];
        memcpy(name, props + 20, 256);
        name[256] = 0;
        snprintf(report, sizeof report, "%s|vendor=0x%04X|device=0x%04X|api=%u.%u.%u|driver=0x%08X", name, v[2], v[3],
                 (v[0] >> 22) & 0x7F, (v[0] >> 12) & 0x3FF, v[0] & 0xFFF, v[1]);
    }
    if (destroy) destroy(instance, NULL);
    dlclose(lib);
    return jstr_new(env, report);
}

/* ---- rumble on force-feedback input devices ---- */

typedef struct {
    int event;  /* N of /dev/input/eventN */
    int fd;
    int effect; /* uploaded effect id, or -1 */
} rumble_target;

typedef struct {
    rumble_target targets[16];
    int n;
} rumble_state;

static pthread_mutex_t rumble_lock = PTHREAD_MUTEX_INITIALIZER;
static handle_table rumbles;

static int read_sys(const char *path, char *out, size_t n) {
    int fd = open(path, O_RDONLY | O_CLOEXEC);
    if (fd < 0) return -1;
    ssize_t r = read(fd, out, n - 1);
    close(fd);
    if (r < 0) return -1;
    out[r] = 0;
    while (r > 0 && (out[r - 1] == '\n' || out[r - 1] == ' ')) out[--r] = 0;
    return 0;
}

/* True when the device's force-feedback capabilities include FF_RUMBLE. */
static int has_rumble(int event) {
    char path[128], caps[512];
    snprintf(path, sizeof path, "/sys/class/input/event%d/device/capabilities/ff", event);
    if (read_sys(path, caps, sizeof caps)) return 0;
    char *words[32];
    int n = 0;
    for (char *t = strtok(caps, " "); t && n < 32; t = strtok(NULL, " ")) words[n++] = t;
    int bits = (int) (sizeof(long) * 8), index = FF_RUMBLE / bits;
    if (index >= n) return 0;
    unsigned long w = strtoul(words[n - 1 - index], NULL, 16);
    return (int) ((w >> (FF_RUMBLE % bits)) & 1);
}

static void stop_target(rumble_target *t) {
    if (t->fd < 0) return;
    if (t->effect >= 0) {
        struct input_event ev = {0};
        ev.type = EV_FF;
        ev.code = (uint16_t) t->effect;
        ev.value = 0;
        if (write(t->fd, &ev, sizeof ev) < 0) {}
        ioctl(t->fd, EVIOCRMFF, t->effect);
    }
    close(t->fd);
    t->fd = -1;
    t->effect = -1;
}

JNIEXPORT jlong JNICALL Java_jp_pridanex_emulator_SdlRumble_nativeCreate(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    rumble_state *s = calloc(1, sizeof *s);
    if (!s) return 0;
    pthread_mutex_lock(&rumble_lock);
    int64_t id = handle_put(&rumbles, s);
    pthread_mutex_unlock(&rumble_lock);
    if (!id) free(s);
    return id;
}

JNIEXPORT void JNICALL Java_jp_pridanex_emulator_SdlRumble_nativeStop(JNIEnv *env, jclass cls, jlong h) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&rumble_lock);
    rumble_state *s = handle_get(&rumbles, h);
    for (int i = 0; s && i < s->n; i++) stop_target(&s->targets[i]);
    if (s) s->n = 0;
    pthread_mutex_unlock(&rumble_lock);
}

JNIEXPORT void JNICALL Java_jp_pridanex_emulator_SdlRumble_nativeDestroy(JNIEnv *env, jclass cls, jlong h) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&rumble_lock);
    rumble_state *s = handle_take(&rumbles, h);
    for (int i = 0; s && i < s->n; i++) stop_target(&s->targets[i]);
    pthread_mutex_unlock(&rumble_lock);
    free(s);
}

/* JSON list of rumble-capable input devices: [{id, vendorId, productId, path, name}]. */
JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_SdlRumble_nativeTargets(JNIEnv *env, jclass cls, jlong h) {
    (void) cls;
    (void) h;
    sbuf b;
    sb_init(&b);
    sb_adds(&b, "[");
    DIR *d = opendir("/sys/class/input");
    struct dirent *e;
    int first = 1;
    while (d && (e = readdir(d))) {
        int ev;
        if (sscanf(e->d_name, "event%d", &ev) != 1 || !has_rumble(ev)) continue;
        char path[128], vendor[16] = "0", product[16] = "0", name[256] = "";
        snprintf(path, sizeof path, "/sys/class/input/event%d/device/id/vendor", ev);
        read_sys(path, vendor, sizeof vendor);
        snprintf(path, sizeof path, "/sys/class/input/event%d/device/id/product", ev);
        read_sys(path, product, sizeof product);
        snprintf(path, sizeof path, "/sys/class/input/event%d/device/name", ev);
        read_sys(path, name, sizeof name);
        sb_printf(&b, "%s{\"id\":%d,\"vendorId\":%lu,\"productId\":%lu,\"path\":\"/dev/input/event%d\",\"name\":\"",
                  first ? "" : ",", ev + 1, strtoul(vendor, NULL, 16), strtoul(product, NULL, 16), ev);
        for (char *p = name; *p; p++) {
            if (*p == '"' || *p == '\\') sb_printf(&b, "\\%c", *p);
            else if ((unsigned char) *p < 0x20) sb_printf(&b, "\\u%04x", *p);
            else sb_add(&b, p, 1);
        }
        sb_adds(&b, "\"}");
        first = 0;
    }
    if (d) closedir(d);
    sb_adds(&b, "]");
    jstring r = jstr_new(env, b.data ? b.data : "[]");
    sb_free(&b);
    return r;
}

/*
 * Plays rumble on target id (event number + 1): the low 16 bits of level give the magnitude,
 * scaled by intensity percent; 0 stops. Returns 0, or -1 when the device can't rumble.
 */
JNIEXPORT jint JNICALL Java_jp_pridanex_emulator_SdlRumble_nativePlay(JNIEnv *env, jclass cls, jlong h, jint target,
                                                                    jint level, jint intensity) {
    (void) env;
    (void) cls;
    int ev = target - 1;
    if (ev < 0 || !has_rumble(ev)) return -1;
    int rc = -1;
    pthread_mutex_lock(&rumble_lock);
    rumble_state *s = handle_get(&rumbles, h);
    rumble_target *t = NULL;
    for (int i = 0; s && i < s->n; i++)
        if (s->targets[i].event == ev) t = &s->targets[i];
    if (s && !t && s->n < 16) {
        t = &s->targets[s->n++];
        t->event = ev;
        t->effect = -1;
        char path[64];
        snprintf(path, sizeof path, "/dev/input/event%d", ev);
        t->fd = open(path, O_RDWR | O_CLOEXEC);
    }
    if (t && t->fd >= 0) {
        int pct = intensity < 0 ? 0 : intensity > 100 ? 100 : intensity;
        unsigned mag = (unsigned) (level & 0xFFFF) * (unsigned) pct / 100u;
        struct ff_effect fx;
        memset(&fx, 0, sizeof fx);
        fx.type = FF_RUMBLE;
        fx.id = (int16_t) t->effect;
        fx.u.rumble.strong_magnitude = (uint16_t) mag;
        fx.u.rumble.weak_magnitude = (uint16_t) mag;
        fx.replay.length = 200;
        if (ioctl(t->fd, EVIOCSFF, &fx) == 0) {
            t->effect = fx.id;
            struct input_event play = {0};
            play.type = EV_FF;
            play.code = (uint16_t) fx.id;
            play.value = mag ? 1 : 0;
            rc = write(t->fd, &play, sizeof play) == (ssize_t) sizeof play ? 0 : -1;
        }
    }
    pthread_mutex_unlock(&rumble_lock);
    return rc;
}
