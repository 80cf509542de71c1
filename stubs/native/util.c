/*
 * Stands in for the emulator core's native library (xenia-app): shared helpers for the
 * stand-in's JNI functions. Java strings cross as UTF-16 and are converted to standard UTF-8
 * here, so text outside the Basic Multilingual Plane survives a round trip.
 */
#include "native.h"

#include <errno.h>
#include <fcntl.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

void sb_init(sbuf *b) {
    b->data = NULL;
    b->len = 0;
    b->cap = 0;
}

void sb_free(sbuf *b) {
    free(b->data);
    sb_init(b);
}

int sb_add(sbuf *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        while (cap < b->len + n + 1) cap *= 2;
        char *d = realloc(b->data, cap);
        if (!d) return -1;
        b->data = d;
        b->cap = cap;
    }
    if (n) memcpy(b->data + b->len, s, n);
    b->len += n;
    b->data[b->len] = 0;
    return 0;
}

int sb_adds(sbuf *b, const char *s) {
    return sb_add(b, s, strlen(s));
}

int sb_printf(sbuf *b, const char *fmt, ...) {
    char small[256];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(small, sizeof small, fmt, ap);
    va_end(ap);
    if (n < 0) return -1;
    if ((size_t) n < sizeof small) return sb_add(b, small, (size_t) n);
    char *big = malloc((size_t) n + 1);
    if (!big) return -1;
    va_start(ap, fmt);
    vsnprintf(big, (size_t) n + 1, fmt, ap);
    va_end(ap);
    int r = sb_add(b, big, (size_t) n);
    free(big);
    return r;
}

/* Writes the code point c as UTF-8 at out; returns how many bytes it took (1 to 4). */
static size_t put_utf8(char *out, uint32_t c) {
    if (c < 0x80) {
        out[0] = (char) c;
        return 1;
    }
    if (c < 0x800) {
        out[0] = (char) (0xC0 | (c >> 6));
        out[1] = (char) (0x80 | (c & 0x3F));
        return 2;
    }
    if (c < 0x10000) {
        out[0] = (char) (0xE0 | (c >> 12));
        out[1] = (char) (0x80 | ((c >> 6) & 0x3F));
        out[2] = (char) (0x80 | (c & 0x3F));
        return 3;
    }
    out[0] = (char) (0xF0 | (c >> 18));
    out[1] = (char) (0x80 | ((c >> 12) & 0x3F));
    out[2] = (char) (0x80 | ((c >> 6) & 0x3F));
    out[3] = (char) (0x80 | (c & 0x3F));
    return 4;
}

char *jstr_dup(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *u = (*env)->GetStringChars(env, s, NULL);
    if (!u) return NULL;
    char *out = malloc((size_t) n * 3 + 1);
    if (!out) {
        (*env)->ReleaseStringChars(env, s, u);
        throw_oom(env);
        return NULL;
    }
    size_t o = 0;
    for (jsize i = 0; i < n; i++) {
        uint32_t c = u[i];
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] <= 0xDFFF) {
            c = 0x10000 + ((c - 0xD800) << 10) + (u[i + 1] - 0xDC00);
            i++;
        } else if (c >= 0xD800 && c <= 0xDFFF) {
            c = 0xFFFD;
        }
        o += put_utf8(out + o, c);
    }
    out[o] = 0;
    (*env)->ReleaseStringChars(env, s, u);
    return out;
}

jstring jstr_new(JNIEnv *env, const char *s) {
    if (!s) return NULL;
    size_t n = strlen(s);
    jchar *u = malloc((n + 1) * sizeof(jchar));
    if (!u) {
        throw_oom(env);
        return NULL;
    }
    size_t o = 0;
    const unsigned char *p = (const unsigned char *) s;
    while (*p) {
        uint32_t c = *p;
        int extra = 0;
        if (c >= 0xF0 && c < 0xF8) { c &= 0x07; extra = 3; }
        else if (c >= 0xE0) { c &= 0x0F; extra = 2; }
        else if (c >= 0xC0) { c &= 0x1F; extra = 1; }
        else if (c >= 0x80) { c = 0xFFFD; }
        p++;
        for (int k = 0; k < extra; k++) {
            if ((*p & 0xC0) != 0x80) { c = 0xFFFD; extra = 0; break; }
            c = (c << 6) | (*p++ & 0x3F);
        }
        if (c >= 0x10000 && c <= 0x10FFFF) {
            c -= 0x10000;
            u[o++] = (jchar) (0xD800 + (c >> 10));
            u[o++] = (jchar) (0xDC00 + (c & 0x3FF));
        } else {
            u[o++] = (jchar) (c > 0x10FFFF ? 0xFFFD : c);
        }
    }
    jstring r = (*env)->NewString(env, u, (jsize) o);
    free(u);
    return r;
}

jobjectArray jstr_array(JNIEnv *env, const char *const *items, int n) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    if (!cls) return NULL;
    jobjectArray a = (*env)->NewObjectArray(env, n, cls, NULL);
    (*env)->DeleteLocalRef(env, cls);
    if (!a) return NULL;
    for (int i = 0; i < n; i++) {
        jstring s = jstr_new(env, items[i] ? items[i] : "");
        if (!s) return NULL;
        (*env)->SetObjectArrayElement(env, a, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return a;
}

jobjectArray jstr_table(JNIEnv *env, int rows) {
    jclass cls = (*env)->FindClass(env, "[Ljava/lang/String;");
    if (!cls) return NULL;
    jobjectArray a = (*env)->NewObjectArray(env, rows, cls, NULL);
    (*env)->DeleteLocalRef(env, cls);
    return a;
}

int jstr_table_set(JNIEnv *env, jobjectArray table, int row, const char *const *items, int n) {
    jobjectArray r = jstr_array(env, items, n);
    if (!r) return -1;
    (*env)->SetObjectArrayElement(env, table, row, r);
    (*env)->DeleteLocalRef(env, r);
    return 0;
}

void throw_named(JNIEnv *env, const char *cls, const char *msg) {
    if ((*env)->ExceptionCheck(env)) return;
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

static void throw_fmt(JNIEnv *env, const char *cls, const char *fmt, va_list ap) {
    char msg[512];
    vsnprintf(msg, sizeof msg, fmt, ap);
    throw_named(env, cls, msg);
}

void throw_iae(JNIEnv *env, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    throw_fmt(env, "java/lang/IllegalArgumentException", fmt, ap);
    va_end(ap);
}

void throw_io(JNIEnv *env, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    throw_fmt(env, "java/io/IOException", fmt, ap);
    va_end(ap);
}

void throw_oom(JNIEnv *env) {
    throw_named(env, "java/lang/OutOfMemoryError", "native stand-in out of memory");
}

int read_file(const char *path, size_t max, char **out, size_t *out_len) {
    *out = NULL;
    *out_len = 0;
    int fd = open(path, O_RDONLY | O_CLOEXEC);
    if (fd < 0) return errno;
    struct stat st;
    if (fstat(fd, &st) != 0) {
        int e = errno;
        close(fd);
        return e;
    }
    if (!S_ISREG(st.st_mode)) {
        close(fd);
        return EINVAL;
    }
    if ((uint64_t) st.st_size > max) {
        close(fd);
        return EFBIG;
    }
    size_t cap = (size_t) st.st_size + 1, len = 0;
    char *buf = malloc(cap);
    if (!buf) {
        close(fd);
        return ENOMEM;
    }
    for (;;) {
        if (len + 1 >= cap) {
            if (cap > max + 1) {
                free(buf);
                close(fd);
                return EFBIG;
            }
            char *nb = realloc(buf, cap * 2);
            if (!nb) {
                free(buf);
                close(fd);
                return ENOMEM;
            }
            buf = nb;
            cap *= 2;
        }
        ssize_t r = read(fd, buf + len, cap - 1 - len);
        if (r < 0) {
            if (errno == EINTR) continue;
            int e = errno;
            free(buf);
            close(fd);
            return e;
        }
        if (r == 0) break;
        len += (size_t) r;
    }
    close(fd);
    if (len > max) {
        free(buf);
        return EFBIG;
    }
    buf[len] = 0;
    *out = buf;
    *out_len = len;
    return 0;
}

long read_at(int fd, uint64_t off, void *buf, size_t n) {
    size_t got = 0;
    while (got < n) {
        ssize_t r = pread(fd, (char *) buf + got, n - got, (off_t) (off + got));
        if (r < 0) {
            if (errno == EINTR) continue;
            return -1;
        }
        if (r == 0) break;
        got += (size_t) r;
    }
    return (long) got;
}

uint32_t be32(const unsigned char *p) {
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

uint16_t be16(const unsigned char *p) {
    return (uint16_t) ((p[0] << 8) | p[1]);
}

char *utf16be_to_utf8(const unsigned char *p, size_t units) {
    char *out = malloc(units * 3 + 1);
    if (!out) return NULL;
    size_t o = 0;
    for (size_t i = 0; i < units; i++) {
        uint32_t c = be16(p + 2 * i);
        if (c == 0) break;
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < units) {
            uint32_t lo = be16(p + 2 * (i + 1));
            if (lo >= 0xDC00 && lo <= 0xDFFF) {
                c = 0x10000 + ((c - 0xD800) << 10) + (lo - 0xDC00);
                i++;
            } else {
                c = 0xFFFD;
            }
        } else if (c >= 0xD800 && c <= 0xDFFF) {
            c = 0xFFFD;
        }
        o += put_utf8(out + o, c);
    }
    out[o] = 0;
    return out;
}

int64_t now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

uint64_t offline_xuid(void) {
    uint64_t r = 0;
    int fd = open("/dev/urandom", O_RDONLY | O_CLOEXEC);
    if (fd < 0 || read(fd, &r, sizeof r) != (ssize_t) sizeof r) r = (uint64_t) now_ms() * 2654435761u;
    if (fd >= 0) close(fd);
    return 0xE000000000000000ull | (r & 0x0000FFFFFFFFFFFFull);
}

int hex_name(const char *s, size_t digits, uint64_t *out) {
    if (strlen(s) != digits) return 0;
    uint64_t v = 0;
    for (size_t i = 0; i < digits; i++) {
        char ch = s[i];
        int d = ch >= '0' && ch <= '9' ? ch - '0' : ch >= 'a' && ch <= 'f' ? ch - 'a' + 10 : ch >= 'A' && ch <= 'F' ? ch - 'A' + 10 : -1;
        if (d < 0) return 0;
        v = v * 16 + (uint64_t) d;
    }
    *out = v;
    return 1;
}

/* ---- SHA-256 (FIPS 180-4) ---- */

static const uint32_t K256[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(uint32_t h[8], const unsigned char *p) {
    uint32_t w[64];
    for (int i = 0; i < 16; i++) w[i] = be32(p + 4 * i);
    for (int i = 16; i < 64; i++) {
        uint32_t s0 = ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    uint32_t a = h[0], b = h[1], c = h[2], d = h[3], e = h[4], f = h[5], g = h[6], k = h[7];
    for (int i = 0; i < 64; i++) {
        uint32_t t1 = k + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K256[i] + w[i];
        uint32_t t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & c) ^ (b & c));
        k = g; g = f; f = e; e = d + t1; d = c; c = b; b = a; a = t1 + t2;
    }
    h[0] += a; h[1] += b; h[2] += c; h[3] += d; h[4] += e; h[5] += f; h[6] += g; h[7] += k;
}

void sha256_hex(const void *data, size_t len, char out[65]) {
    uint32_t h[8] = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a,
                     0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
    const unsigned char *p = data;
    size_t full = len / 64 * 64;
    for (size_t i = 0; i < full; i += 64) sha256_block(h, p + i);
    unsigned char tail[128] = {0};
    size_t rest = len - full;
    memcpy(tail, p + full, rest);
    tail[rest] = 0x80;
    size_t tl = rest + 9 <= 64 ? 64 : 128;
    uint64_t bits = (uint64_t) len * 8;
    for (int i = 0; i < 8; i++) tail[tl - 1 - i] = (unsigned char) (bits >> (8 * i));
    sha256_block(h, tail);
    if (tl == 128) sha256_block(h, tail + 64);
    for (int i = 0; i < 8; i++) snprintf(out + 8 * i, 9, "%08x", h[i]);
    out[64] = 0;
}

/* ---- handles ---- */

static int64_t next_handle = 0x1000;

int64_t handle_next(void) {
    return __atomic_add_fetch(&next_handle, 1, __ATOMIC_SEQ_CST);
}

int64_t handle_put(handle_table *t, void *p) {
    if (t->count == t->cap) {
        int cap = t->cap ? t->cap * 2 : 8;
        int64_t *ids = realloc(t->ids, sizeof(int64_t) * (size_t) cap);
        if (!ids) return 0;
        t->ids = ids;
        void **ptrs = realloc(t->ptrs, sizeof(void *) * (size_t) cap);
        if (!ptrs) return 0;
        t->ptrs = ptrs;
        t->cap = cap;
    }
    int64_t id = handle_next();
    t->ids[t->count] = id;
    t->ptrs[t->count] = p;
    t->count++;
    return id;
}

void *handle_get(handle_table *t, int64_t id) {
    for (int i = 0; i < t->count; i++)
        if (t->ids[i] == id) return t->ptrs[i];
    return NULL;
}

void *handle_take(handle_table *t, int64_t id) {
    for (int i = 0; i < t->count; i++) {
        if (t->ids[i] == id) {
            void *p = t->ptrs[i];
            t->count--;
            t->ids[i] = t->ids[t->count];
            t->ptrs[i] = t->ptrs[t->count];
            return p;
        }
    }
    return NULL;
}
