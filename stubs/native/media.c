/*
 * Stands in for the emulator core's native library (xenia-app): reading game and content files.
 * Title metadata comes from the file itself (executable header, disc image file system or
 * content package header); package headers give the content type, title and display name;
 * profile Account files give the gamertag, and new local profiles get a folder and an Account
 * file. Content tools check the packages they are handed and keep per-session progress, install a
 * package added as content (a copy under the content folder), and list the profiles, saves,
 * installed content and title updates that lie under the content folder they were given (the
 * profiles folder, or the config's content root). The stand-in has no compatibility database.
 */
#include "native.h"

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>

/* ---- executables ---- */

#define XEX_EXECUTION_INFO 0x00040006u

/* Fills {title, media, version, region, disc, discs} from an executable at base; 0 on success. */
static int read_xex(int fd, uint64_t base, uint64_t size, int out[6]) {
    unsigned char h[24];
    if (size < 24 || read_at(fd, base, h, 24) != 24) return -1;
    if (memcmp(h, "XEX2", 4) && memcmp(h, "XEX1", 4)) return -1;
    uint32_t secinfo = be32(h + 16), count = be32(h + 20);
    if (count > 512 || 24 + (uint64_t) count * 8 > size) return -1;
    unsigned char *opt = malloc((size_t) count * 8 + 1);
    if (!opt) return -1;
    if (read_at(fd, base + 24, opt, (size_t) count * 8) != (long) count * 8) {
        free(opt);
        return -1;
    }
    int found = -1;
    for (uint32_t i = 0; i < count; i++) {
        if (be32(opt + i * 8) != XEX_EXECUTION_INFO) continue;
        uint32_t off = be32(opt + i * 8 + 4);
        unsigned char e[24];
        if ((uint64_t) off + 24 > size || read_at(fd, base + off, e, 24) != 24) break;
        out[0] = (int) be32(e + 12);
        out[1] = (int) be32(e);
        out[2] = (int) be32(e + 4);
        out[4] = e[18];
        out[5] = e[19];
        found = 0;
        break;
    }
    free(opt);
    if (found) return -1;
    unsigned char region[4];
    out[3] = (uint64_t) secinfo + 0x17C <= size && read_at(fd, base + secinfo + 0x178, region, 4) == 4 ? (int) be32(region) : 0;
    return 0;
}

/* ---- disc images (XDVDFS) ---- */

static const uint64_t PARTITIONS[] = {0, 0xFD90000ull, 0x2080000ull, 0x18300000ull};

static int find_default_xex(int fd, uint64_t size, int out[6]) {
    for (size_t p = 0; p < sizeof PARTITIONS / sizeof PARTITIONS[0]; p++) {
        uint64_t part = PARTITIONS[p];
        unsigned char vd[0x20];
        if (part + 0x10000 + sizeof vd > size || read_at(fd, part + 0x10000, vd, sizeof vd) != (long) sizeof vd) continue;
        if (memcmp(vd, "MICROSOFT*XBOX*MEDIA", 20) != 0) continue;
        uint32_t root_sector = vd[20] | vd[21] << 8 | vd[22] << 16 | (uint32_t) vd[23] << 24;
        uint32_t root_size = vd[24] | vd[25] << 8 | vd[26] << 16 | (uint32_t) vd[27] << 24;
        if (root_size == 0 || root_size > (1u << 20)) continue;
        uint64_t root = part + (uint64_t) root_sector * 2048;
        unsigned char *dir = malloc(root_size);
        if (!dir) return -1;
        if (read_at(fd, root, dir, root_size) != (long) root_size) {
            free(dir);
            continue;
        }
        /* Walks the directory's binary tree; entries are at 4-byte offsets. */
        uint32_t stack[256];
        int sp = 0, steps = 0, result = -1;
        stack[sp++] = 0;
        while (sp > 0 && steps++ < 65536) {
            uint32_t off = stack[--sp] * 4;
            if (off + 14 > root_size) continue;
            const unsigned char *e = dir + off;
            uint16_t left = (uint16_t) (e[0] | e[1] << 8), right = (uint16_t) (e[2] | e[3] << 8);
            uint32_t sector = e[4] | e[5] << 8 | e[6] << 16 | (uint32_t) e[7] << 24;
            uint32_t fsize = e[8] | e[9] << 8 | e[10] << 16 | (uint32_t) e[11] << 24;
            uint8_t nlen = e[13];
            if (off + 14 + nlen > root_size) continue;
            if (nlen == 11 && strncasecmp((const char *) e + 14, "default.xex", 11) == 0) {
                result = read_xex(fd, part + (uint64_t) sector * 2048, fsize, out);
                break;
            }
            if (left && left != 0xFFFF && sp < 256) stack[sp++] = left;
            if (right && right != 0xFFFF && sp < 256) stack[sp++] = right;
        }
        free(dir);
        if (result == 0) return 0;
    }
    return -1;
}

/* ---- content packages ---- */

#define PKG_HEADER_MIN 0x4D1

static int is_package(const unsigned char *h) {
    return !memcmp(h, "CON ", 4) || !memcmp(h, "LIVE", 4) || !memcmp(h, "PIRS", 4);
}

static int read_package_header(int fd, unsigned char *h) {
    return read_at(fd, 0, h, PKG_HEADER_MIN) == PKG_HEADER_MIN && is_package(h) ? 0 : -1;
}

static int metadata_of_fd(int fd, int out[6]) {
    struct stat st;
    if (fstat(fd, &st) != 0 || !S_ISREG(st.st_mode)) return -1;
    uint64_t size = (uint64_t) st.st_size;
    unsigned char h[PKG_HEADER_MIN];
    if (read_xex(fd, 0, size, out) == 0) return 0;
    if (read_package_header(fd, h) == 0) {
        out[0] = (int) be32(h + 0x360);
        out[1] = (int) be32(h + 0x354);
        out[2] = (int) be32(h + 0x358);
        out[3] = 0;
        out[4] = h[0x366];
        out[5] = h[0x367];
        return 0;
    }
    return find_default_xex(fd, size, out);
}

/* Opens a content:// URI through the context's ContentResolver; -1 when that fails. */
static int open_content_uri(JNIEnv *env, jobject ctx, jstring uri) {
    int fd = -1;
    jclass ctxc = (*env)->GetObjectClass(env, ctx);
    jmethodID getcr = (*env)->GetMethodID(env, ctxc, "getContentResolver", "()Landroid/content/ContentResolver;");
    jclass uric = (*env)->FindClass(env, "android/net/Uri");
    jmethodID parse = uric ? (*env)->GetStaticMethodID(env, uric, "parse", "(Ljava/lang/String;)Landroid/net/Uri;") : NULL;
    jobject cr = getcr ? (*env)->CallObjectMethod(env, ctx, getcr) : NULL;
    jobject u = parse && cr ? (*env)->CallStaticObjectMethod(env, uric, parse, uri) : NULL;
    if (cr && u && !(*env)->ExceptionCheck(env)) {
        jclass crc = (*env)->GetObjectClass(env, cr);
        jmethodID open = (*env)->GetMethodID(env, crc, "openFileDescriptor",
                                             "(Landroid/net/Uri;Ljava/lang/String;)Landroid/os/ParcelFileDescriptor;");
        jstring mode = (*env)->NewStringUTF(env, "r");
        jobject pfd = open && mode ? (*env)->CallObjectMethod(env, cr, open, u, mode) : NULL;
        if (pfd && !(*env)->ExceptionCheck(env)) {
            jclass pfdc = (*env)->GetObjectClass(env, pfd);
            jmethodID detach = (*env)->GetMethodID(env, pfdc, "detachFd", "()I");
            if (detach) fd = (*env)->CallIntMethod(env, pfd, detach);
        }
    }
    /* An unreadable URI simply has no metadata. */
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        fd = -1;
    }
    return fd;
}

/* {title id, media id, version, region, disc number, disc count}, or null for other files. */
JNIEXPORT jintArray JNICALL Java_jp_pridanex_emulator_GameIcons_metadataNative(JNIEnv *env, jclass cls, jobject ctx,
                                                                             jstring jpath) {
    (void) cls;
    char *path = jstr_dup(env, jpath);
    if (!path) return NULL;
    int fd = strncmp(path, "content://", 10) == 0 ? (ctx ? open_content_uri(env, ctx, jpath) : -1)
                                                   : open(path, O_RDONLY | O_CLOEXEC);
    free(path);
    if (fd < 0) return NULL;
    int out[6] = {0};
    int ok = metadata_of_fd(fd, out) == 0;
    close(fd);
    if (!ok) return NULL;
    jintArray r = (*env)->NewIntArray(env, 6);
    if (r) (*env)->SetIntArrayRegion(env, r, 0, 6, out);
    return r;
}

/* No compatibility database ships with the stand-in: every title reports 0 (unknown). */
JNIEXPORT jlong JNICALL Java_jp_pridanex_emulator_GameIcons_compatibilityNative(JNIEnv *env, jclass cls, jint title) {
    (void) env;
    (void) cls;
    (void) title;
    return 0;
}

/* ---- content tools ---- */

typedef struct {
    int64_t installed, failed, bytes;
    int cancelled;
} tool_session;

static pthread_mutex_t tools_lock = PTHREAD_MUTEX_INITIALIZER;
static handle_table tool_sessions;

JNIEXPORT jlong JNICALL Java_jp_pridanex_emulator_AndroidTools_beginInstallNative(JNIEnv *env, jclass cls) {
    (void) cls;
    tool_session *s = calloc(1, sizeof *s);
    if (!s) {
        throw_oom(env);
        return 0;
    }
    pthread_mutex_lock(&tools_lock);
    int64_t id = handle_put(&tool_sessions, s);
    pthread_mutex_unlock(&tools_lock);
    if (!id) free(s);
    return id;
}

/* {installed, failed, bytes, cancelled}; end = true asks the session to stop. */
JNIEXPORT jlongArray JNICALL Java_jp_pridanex_emulator_AndroidTools_installProgressNative(JNIEnv *env, jclass cls,
                                                                                        jlong session, jboolean end) {
    (void) cls;
    jlong v[4];
    pthread_mutex_lock(&tools_lock);
    tool_session *s = handle_get(&tool_sessions, session);
    if (s) {
        if (end) s->cancelled = 1;
        v[0] = s->installed;
        v[1] = s->failed;
        v[2] = s->bytes;
        v[3] = s->cancelled;
    }
    pthread_mutex_unlock(&tools_lock);
    if (!s) return NULL;
    jlongArray r = (*env)->NewLongArray(env, 4);
    if (r) (*env)->SetLongArrayRegion(env, r, 0, 4, v);
    return r;
}

JNIEXPORT void JNICALL Java_jp_pridanex_emulator_AndroidTools_endInstallNative(JNIEnv *env, jclass cls, jlong session) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&tools_lock);
    free(handle_take(&tool_sessions, session));
    pthread_mutex_unlock(&tools_lock);
}

/* Returns the package's size after checking its header, or -1 when it is not a package. */
static int64_t check_package(const char *path, unsigned char *h) {
    int fd = open(path, O_RDONLY | O_CLOEXEC);
    if (fd < 0) return -1;
    struct stat st;
    int ok = fstat(fd, &st) == 0 && S_ISREG(st.st_mode) && read_package_header(fd, h) == 0 &&
             be32(h + 0x344) != 0 && be32(h + 0x360) != 0;
    close(fd);
    return ok ? (int64_t) st.st_size : -1;
}

JNIEXPORT jboolean JNICALL Java_jp_pridanex_emulator_AndroidTools_installPackageNative(JNIEnv *env, jclass cls,
                                                                                     jlong handle, jstring jpath,
                                                                                     jboolean write, jlong session) {
    (void) cls;
    (void) handle;
    (void) write;
    char *path = jstr_dup(env, jpath);
    if (!path) return JNI_FALSE;
    unsigned char h[PKG_HEADER_MIN];
    pthread_mutex_lock(&tools_lock);
    tool_session *s = handle_get(&tool_sessions, session);
    int cancelled = s && s->cancelled;
    pthread_mutex_unlock(&tools_lock);
    int64_t size = cancelled ? -1 : check_package(path, h);
    free(path);
    pthread_mutex_lock(&tools_lock);
    s = handle_get(&tool_sessions, session);
    if (s) {
        if (size >= 0) {
            s->installed++;
            s->bytes += size;
        } else {
            s->failed++;
        }
    }
    pthread_mutex_unlock(&tools_lock);
    return size >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jp_pridanex_emulator_AndroidTools_iconNative(JNIEnv *env, jclass cls, jlong session,
                                                                       jlong root, jbyteArray storage) {
    (void) env;
    (void) cls;
    (void) session;
    (void) root;
    (void) storage;
}

/* ---- stored content: what lies under the content folder the core was given ---- */

/* The content folder: the profiles folder of createNative or the content root of the config. */
static char content_root[4096];

void tools_set_root(const char *dir) {
    pthread_mutex_lock(&tools_lock);
    snprintf(content_root, sizeof content_root, "%s", dir);
    pthread_mutex_unlock(&tools_lock);
}

#define CONTENT_SAVES "00000001"
#define CONTENT_UPDATES "000B0000"
#define DASHBOARD "FFFE07D1"

/* Rows of a page, up to max, each of n malloc'd fields. */
typedef struct {
    char *(*rows)[6];
    int count, max;
} row_list;

static void row_add(row_list *l, const char *a, const char *b, const char *c, const char *d, const char *e,
                    const char *f) {
    if (l->count >= l->max) return;
    char *(*grown)[6] = realloc(l->rows, sizeof *l->rows * (size_t) (l->count + 1));
    if (!grown) return;
    l->rows = grown;
    const char *fields[6] = {a, b, c, d, e, f};
    for (int i = 0; i < 6; i++) grown[l->count][i] = strdup(fields[i] ? fields[i] : "");
    l->count++;
}

static jobjectArray row_table(JNIEnv *env, row_list *l, int n) {
    jobjectArray t = jstr_table(env, l->count);
    for (int i = 0; i < l->count; i++) {
        if (t) jstr_table_set(env, t, i, (const char *const *) l->rows[i], n);
        for (int k = 0; k < 6; k++) free(l->rows[i][k]);
    }
    free(l->rows);
    return t;
}

/* Gamertag of the profile folder <root>/<xuid>, or NULL. */
static char *profile_name(const char *root, const char *xuid) {
    char path[4096 + 64], *data = NULL;
    size_t len;
    if (snprintf(path, sizeof path, "%s/%s/" DASHBOARD "/00010000/%s/Account", root, xuid, xuid) >= (int) sizeof path ||
        read_file(path, 4096, &data, &len) || len < 10) {
        free(data);
        return NULL;
    }
    char *name = utf16be_to_utf8((unsigned char *) data + 8, (len - 8) / 2 < 16 ? (len - 8) / 2 : 16);
    free(data);
    return name;
}

static int64_t tree_size(const char *path) {
    struct stat st;
    if (lstat(path, &st)) return 0;
    if (!S_ISDIR(st.st_mode)) return S_ISREG(st.st_mode) ? (int64_t) st.st_size : 0;
    int64_t total = 0;
    DIR *d = opendir(path);
    struct dirent *e;
    while (d && (e = readdir(d))) {
        if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
        char child[4096 + 256];
        if (snprintf(child, sizeof child, "%s/%s", path, e->d_name) < (int) sizeof child) total += tree_size(child);
    }
    if (d) closedir(d);
    return total;
}

/*
 * Content of owner (a profile XUID, or 0000000000000000 for content of the device) under
 * <root>/<owner>/<title>/<type>/<name>: saves (type 00000001), title updates (000B0000) or the
 * other installed content, of title (0 = all). Rows {id, name, "title · gamertag" (else content
 * type), path, kind, size}.
 */
static void list_content(row_list *l, const char *root, const char *owner, const char *who, uint32_t title,
                         int kind) {
    char dir[4096];
    snprintf(dir, sizeof dir, "%s/%s", root, owner);
    DIR *titles = opendir(dir);
    struct dirent *t;
    while (titles && (t = readdir(titles))) {
        uint64_t id;
        if (!hex_name(t->d_name, 8, &id) || !strcasecmp(t->d_name, DASHBOARD) || (title && id != title)) continue;
        char tdir[4096];
        if (snprintf(tdir, sizeof tdir, "%s/%s", dir, t->d_name) >= (int) sizeof tdir) continue;
        DIR *types = opendir(tdir);
        struct dirent *y;
        while (types && (y = readdir(types))) {
            uint64_t type;
            if (!hex_name(y->d_name, 8, &type)) continue;
            int is_save = !strcasecmp(y->d_name, CONTENT_SAVES), is_update = !strcasecmp(y->d_name, CONTENT_UPDATES);
            if (kind == 0 ? !is_save : kind == 1 ? !is_update : is_save || is_update) continue;
            char ydir[4096];
            if (snprintf(ydir, sizeof ydir, "%s/%s", tdir, y->d_name) >= (int) sizeof ydir) continue;
            DIR *items = opendir(ydir);
            struct dirent *e;
            while (items && (e = readdir(items))) {
                if (e->d_name[0] == '.') continue;
                char path[4096], rowid[512], detail[128], size[32];
                if (snprintf(path, sizeof path, "%s/%s", ydir, e->d_name) >= (int) sizeof path ||
                    snprintf(rowid, sizeof rowid, "%s/%s/%s/%s", owner, t->d_name, y->d_name, e->d_name) >= (int) sizeof rowid)
                    continue;
                snprintf(detail, sizeof detail, "%.8s · %.64s", t->d_name, who[0] ? who : y->d_name);
                snprintf(size, sizeof size, "%lld", (long long) tree_size(path));
                row_add(l, rowid, e->d_name, detail, path, kind == 0 ? "save" : kind == 1 ? "title_update" : "content",
                        size);
            }
            if (items) closedir(items);
        }
        if (types) closedir(types);
    }
    if (titles) closedir(titles);
}

/*
 * A page of the tools: profiles {xuid, gamertag, slot}, one profile's fields (root = its XUID),
 * saves, installed content (content, install) of title root (0 = all); other pages hold nothing.
 */
JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_AndroidTools_listNative(JNIEnv *env, jclass cls, jlong session,
                                                                               jstring jpage, jint max, jlong root) {
    (void) cls;
    (void) session;
    char *page = jstr_dup(env, jpage), dir[4096];
    row_list l = {NULL, 0, max < 0 ? 0 : max};
    pthread_mutex_lock(&tools_lock);
    snprintf(dir, sizeof dir, "%s", content_root);
    pthread_mutex_unlock(&tools_lock);
    int fields = 6;
    DIR *d = page && dir[0] ? opendir(dir) : NULL;
    struct dirent *e;
    while (d && (e = readdir(d))) {
        uint64_t xuid;
        char *name = NULL;
        if (!hex_name(e->d_name, 16, &xuid)) continue;
        int device = xuid == 0;
        if (!device && !(name = profile_name(dir, e->d_name))) continue;
        if (!strcmp(page, "profiles") && !device) {
            row_add(&l, e->d_name, name, "0", NULL, NULL, NULL);
            fields = 3;
        } else if (!strcmp(page, "profile") && !device && xuid == (uint64_t) root) {
            row_add(&l, "gamertag", name, "readonly", NULL, NULL, NULL);
            row_add(&l, "xuid", e->d_name, "readonly", NULL, NULL, NULL);
            fields = 3;
        } else if (!strcmp(page, "saves") && !device) {
            list_content(&l, dir, e->d_name, name, (uint32_t) root, 0);
        } else if ((!strcmp(page, "content") || !strcmp(page, "install")) && device) {
            list_content(&l, dir, e->d_name, "", (uint32_t) root, 2);
        }
        if (!device) free(name);
    }
    if (d) closedir(d);
    free(page);
    return row_table(env, &l, fields);
}

/* {title id, content type, display name} from a package or a content header file. */
JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_AndroidTools_contentMetadataNative(JNIEnv *env, jclass cls,
                                                                                          jstring jpath,
                                                                                          jboolean complete) {
    (void) cls;
    (void) complete;
    char *path = jstr_dup(env, jpath);
    if (!path) return NULL;
    unsigned char h[PKG_HEADER_MIN];
    int fd = open(path, O_RDONLY | O_CLOEXEC);
    int ok = fd >= 0 && read_package_header(fd, h) == 0;
    if (fd >= 0) close(fd);
    if (!ok) {
        throw_iae(env, "Not a content header: %s", path);
        free(path);
        return NULL;
    }
    free(path);
    char title[9], type[9];
    snprintf(title, sizeof title, "%08X", be32(h + 0x360));
    snprintf(type, sizeof type, "%08X", be32(h + 0x344));
    char *name = utf16be_to_utf8(h + 0x411, 64);
    const char *items[3] = {title, type, name ? name : ""};
    jobjectArray r = jstr_array(env, items, 3);
    free(name);
    return r;
}

/* Installs a package as the core does: a copy at <content folder>/0000000000000000/<title>/<type>/<file name>. */
static int install_package(const char *path, const unsigned char *h) {
    char dir[4096], to[4096 + 256], buf[65536];
    pthread_mutex_lock(&tools_lock);
    int n = snprintf(dir, sizeof dir, "%s/0000000000000000/%08X/%08X", content_root, be32(h + 0x360), be32(h + 0x344));
    pthread_mutex_unlock(&tools_lock);
    if (dir[0] != '/' || n >= (int) sizeof dir) return -1;
    for (char *p = dir + 1; *p; p++)
        if (*p == '/') {
            *p = 0;
            mkdir(dir, 0700);
            *p = '/';
        }
    mkdir(dir, 0700);
    const char *name = strrchr(path, '/');
    snprintf(to, sizeof to, "%s/%s", dir, name ? name + 1 : path);
    int in = open(path, O_RDONLY | O_CLOEXEC), out = in < 0 ? -1 : open(to, O_WRONLY | O_CREAT | O_TRUNC | O_CLOEXEC, 0600);
    ssize_t got = out < 0 ? -1 : 0;
    while (out >= 0 && (got = read(in, buf, sizeof buf)) > 0 && write(out, buf, (size_t) got) == got) {}
    if (in >= 0) close(in);
    if (out >= 0 && close(out) != 0) got = -1;
    return got == 0 ? 0 : -1;
}

/* Checks a content change; content_add installs a package, other actions need their arguments. */
JNIEXPORT void JNICALL Java_jp_pridanex_emulator_AndroidTools_changeNative(JNIEnv *env, jclass cls, jlong handle,
                                                                         jstring jaction, jint id, jlong target,
                                                                         jstring jarg, jstring jpath) {
    (void) cls;
    (void) handle;
    (void) id;
    (void) target;
    (void) jarg;
    char *action = jstr_dup(env, jaction), *path = jstr_dup(env, jpath);
    if (!action || !action[0]) {
        if (!(*env)->ExceptionCheck(env)) throw_iae(env, "Missing tool action");
    } else if (!strcmp(action, "content_add")) {
        unsigned char h[PKG_HEADER_MIN];
        if (!path || check_package(path, h) < 0) throw_iae(env, "Not a content package: %s", path ? path : "");
        else if (install_package(path, h) != 0) throw_io(env, "Could not install %s", path);
    } else if (!strcmp(action, "content_remove")) {
        /* Nothing is stored, so there is nothing to remove. */
        throw_iae(env, "Content not found");
    }
    free(action);
    free(path);
}

/* ---- profiles ---- */

/* Gamertag of a profile's Account file (UTF-16BE at offset 8, up to 15 characters). */
JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_BackupProfiles_accountNameNative(JNIEnv *env, jclass cls,
                                                                                   jstring jpath) {
    (void) cls;
    char *path = jstr_dup(env, jpath), *data = NULL;
    size_t len;
    if (!path) return NULL;
    int err = read_file(path, 4096, &data, &len);
    free(path);
    if (err || len < 10) {
        free(data);
        return NULL;
    }
    size_t units = (len - 8) / 2;
    if (units > 16) units = 16;
    for (size_t i = 0; i < units; i++) {
        uint16_t c = be16((unsigned char *) data + 8 + 2 * i);
        if (c == 0) break;
        if (c < 0x20 || c == 0x7F) {
            free(data);
            return NULL;
        }
    }
    char *name = utf16be_to_utf8((unsigned char *) data + 8, units);
    free(data);
    jstring r = name && name[0] ? jstr_new(env, name) : NULL;
    free(name);
    return r;
}

#define X_STATUS_UNSUCCESSFUL 0xC0000001u
#define X_STATUS_INVALID_PARAMETER 0xC000000Du
#define ACCOUNT_SIZE 0x17C
#define GAMERTAG_MAX 15

/* Whether a profile of dir (<XUID>/FFFE07D1/00010000/<XUID>/Account) has this gamertag. */
static int gamertag_taken(const char *dir, const jchar *name, jsize n) {
    DIR *d = opendir(dir);
    struct dirent *e;
    int taken = 0;
    while (d && !taken && (e = readdir(d))) {
        uint64_t xuid;
        char path[4096], *data = NULL;
        size_t len;
        if (!hex_name(e->d_name, 16, &xuid)) continue;
        if (snprintf(path, sizeof path, "%s/%s/FFFE07D1/00010000/%s/Account", dir, e->d_name, e->d_name) >= (int) sizeof path)
            continue;
        if (read_file(path, 4096, &data, &len) == 0 && len >= 8 + 2 * (size_t) n) {
            const unsigned char *p = (unsigned char *) data + 8;
            taken = 1;
            for (jsize i = 0; taken && i < n; i++) taken = be16(p + 2 * i) == name[i];
            if (taken && n < 16 && len >= 8 + 2 * (size_t) n + 2) taken = be16(p + 2 * n) == 0;
        }
        free(data);
    }
    if (d) closedir(d);
    return taken;
}

/*
 * Creates a local profile in the content folder: <XUID>/FFFE07D1/00010000/<XUID>/Account with a
 * new offline XUID and the gamertag (UTF-16BE at offset 8). 0, X_STATUS_INVALID_PARAMETER for a
 * name that is empty, too long or has control characters, or X_STATUS_UNSUCCESSFUL when a
 * profile has the name already or the folder can't be written.
 */
JNIEXPORT jint JNICALL Java_jp_pridanex_emulator_AndroidProfiles_createNative(JNIEnv *env, jclass cls, jstring jdir,
                                                                            jstring jname) {
    (void) cls;
    jchar name[GAMERTAG_MAX];
    jsize n = jname ? (*env)->GetStringLength(env, jname) : 0;
    if (n < 1 || n > GAMERTAG_MAX || !jdir) return (jint) X_STATUS_INVALID_PARAMETER;
    (*env)->GetStringRegion(env, jname, 0, n, name);
    for (jsize i = 0; i < n; i++)
        if (name[i] < 0x20 || name[i] == 0x7F) return (jint) X_STATUS_INVALID_PARAMETER;
    char *dir = jstr_dup(env, jdir);
    if (!dir) return (jint) X_STATUS_UNSUCCESSFUL;
    tools_set_root(dir);
    char paths[4][4096];
    int made = 0, ok = (mkdir(dir, 0700) == 0 || errno == EEXIST) && !gamertag_taken(dir, name, n);
    for (int tries = 0; ok && !made && tries < 8; tries++) {
        unsigned long long xuid = (unsigned long long) offline_xuid();
        ok = snprintf(paths[0], sizeof paths[0], "%s/%016llX", dir, xuid) < (int) sizeof paths[0] &&
             snprintf(paths[3], sizeof paths[3], "%s/FFFE07D1/00010000/%016llX", paths[0], xuid) < (int) sizeof paths[3];
        if (ok && mkdir(paths[0], 0700) == 0) made = 1;
        else ok = ok && errno == EEXIST;
    }
    free(dir);
    ok = ok && made;
    if (ok) {
        /* The two folders between, as prefixes of the innermost one. */
        int len = (int) strlen(paths[0]);
        snprintf(paths[1], sizeof paths[1], "%.*s", len + 9, paths[3]);
        snprintf(paths[2], sizeof paths[2], "%.*s", len + 18, paths[3]);
        for (int i = 1; ok && i < 4; i++)
            if ((ok = mkdir(paths[i], 0700) == 0)) made++;
    }
    char account[4096 + 8];
    unsigned char data[ACCOUNT_SIZE] = {0};
    for (jsize i = 0; i < n; i++) {
        data[8 + 2 * i] = (unsigned char) (name[i] >> 8);
        data[9 + 2 * i] = (unsigned char) name[i];
    }
    int fd = -1;
    if (ok) {
        snprintf(account, sizeof account, "%s/Account", paths[3]);
        fd = open(account, O_WRONLY | O_CREAT | O_EXCL | O_CLOEXEC, 0600);
        ok = fd >= 0 && write(fd, data, sizeof data) == (ssize_t) sizeof data;
        if (fd >= 0 && close(fd) != 0) ok = 0;
        if (!ok && fd >= 0) unlink(account);
    }
    /* A failed creation leaves no partial profile behind. */
    while (!ok && made > 0) rmdir(paths[--made]);
    return ok ? 0 : (jint) X_STATUS_UNSUCCESSFUL;
}

/* ---- title updates ---- */

/*
 * Title update packages of a title (0000000000000000/<title>/000B0000/<name> of the content folder,
 * an extracted one described by <title>/Headers/000B0000/<name>.header), up to max: {name, display
 * name, detail, path, size, version (eight hex digits), "invalid" when the header is no update of
 * the title, else ""}.
 */
JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_TitleUpdates_listNative(JNIEnv *env, jclass cls, jlong handle,
                                                                               jint title, jint max) {
    (void) cls;
    (void) handle;
    char dir[4096];
    row_list l = {NULL, 0, max < 0 ? 0 : max};
    pthread_mutex_lock(&tools_lock);
    snprintf(dir, sizeof dir, "%s", content_root);
    pthread_mutex_unlock(&tools_lock);
    if (dir[0] && title) list_content(&l, dir, "0000000000000000", "", (uint32_t) title, 1);
    jobjectArray t = jstr_table(env, l.count);
    for (int i = 0; i < l.count; i++) {
        char **r = l.rows[i], header[4096 + 320], version[9] = "", *name = NULL;
        unsigned char h[PKG_HEADER_MIN];
        struct stat st;
        /* The title's folder: the path less /000B0000/<name>. */
        int tlen = (int) (strlen(r[3]) - strlen(r[1]) - 10);
        if (stat(r[3], &st) == 0 && S_ISDIR(st.st_mode))
            snprintf(header, sizeof header, "%.*s/Headers/" CONTENT_UPDATES "/%s.header", tlen, r[3], r[1]);
        else snprintf(header, sizeof header, "%s", r[3]);
        int fd = open(header, O_RDONLY | O_CLOEXEC);
        int valid = fd >= 0 && read_package_header(fd, h) == 0 && be32(h + 0x360) == (uint32_t) title &&
                    be32(h + 0x344) == 0x000B0000u;
        if (fd >= 0) close(fd);
        if (valid) {
            snprintf(version, sizeof version, "%08X", be32(h + 0x358));
            name = utf16be_to_utf8(h + 0x411, 64);
        }
        const char *items[7] = {r[1], name && name[0] ? name : r[1], r[2], r[3], r[5], version, valid ? "" : "invalid"};
        if (t) jstr_table_set(env, t, i, items, 7);
        free(name);
        for (int k = 0; k < 6; k++) free(r[k]);
    }
    free(l.rows);
    return t;
}

/*
 * {update found, applying enabled, update title id, effective selection}: with no update
 * package stored none is found, so the base version is what runs.
 */
JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_TitleUpdates_stateNative(JNIEnv *env, jclass cls, jlong handle,
                                                                                jint title, jint version,
                                                                                jstring selection, jstring stored,
                                                                                jboolean apply) {
    (void) cls;
    (void) handle;
    (void) title;
    (void) version;
    (void) selection;
    (void) stored;
    const char *items[4] = {"false", apply ? "true" : "false", "", "base"};
    return jstr_array(env, items, 4);
}
