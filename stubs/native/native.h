/*
 * Stands in for the emulator core's native library (xenia-app): helpers shared by the
 * stand-in's JNI files (string and array conversion, exceptions, file reading, SHA-256,
 * a small text buffer and a table of native handles).
 */
#ifndef XENIA_APP_STANDIN_H
#define XENIA_APP_STANDIN_H

#include <jni.h>
#include <stddef.h>
#include <stdint.h>

/* Only the JNI functions are exported; the helpers stay inside the library. */
#pragma GCC visibility push(hidden)

/* Growable byte buffer holding NUL-terminated text. */
typedef struct {
    char *data;
    size_t len;
    size_t cap;
} sbuf;

void sb_init(sbuf *b);
void sb_free(sbuf *b);
int sb_add(sbuf *b, const char *s, size_t n);
int sb_adds(sbuf *b, const char *s);
int sb_printf(sbuf *b, const char *fmt, ...) __attribute__((format(printf, 2, 3)));

/* Java strings as standard UTF-8 (malloc'd, NUL-terminated); NULL for a null string. */
char *jstr_dup(JNIEnv *env, jstring s);
jstring jstr_new(JNIEnv *env, const char *utf8);
jobjectArray jstr_array(JNIEnv *env, const char *const *items, int n);
jobjectArray jstr_table(JNIEnv *env, int rows);
int jstr_table_set(JNIEnv *env, jobjectArray table, int row, const char *const *items, int n);

void throw_named(JNIEnv *env, const char *cls, const char *msg);
void throw_iae(JNIEnv *env, const char *fmt, ...) __attribute__((format(printf, 2, 3)));
void throw_io(JNIEnv *env, const char *fmt, ...) __attribute__((format(printf, 2, 3)));
void throw_oom(JNIEnv *env);

/* Reads a whole regular file of at most max bytes; returns 0, or an errno value. */
int read_file(const char *path, size_t max, char **out, size_t *out_len);
/* Reads up to n bytes at offset; returns the count read, or -1. */
long read_at(int fd, uint64_t off, void *buf, size_t n);

uint32_t be32(const unsigned char *p);
uint16_t be16(const unsigned char *p);

void sha256_hex(const void *data, size_t len, char out[65]);

/* UTF-16BE (n code units at most, stops at a NUL unit) to UTF-8, malloc'd. */
char *utf16be_to_utf8(const unsigned char *p, size_t units);

int64_t now_ms(void);

/* A new offline profile XUID: E000 followed by 48 random bits. */
uint64_t offline_xuid(void);

/* Parses a name of exactly digits hex digits; 1 on success. */
int hex_name(const char *s, size_t digits, uint64_t *out);

/* Table of live native objects keyed by the nonzero ids handed to Java. */
typedef struct {
    int64_t *ids;
    void **ptrs;
    int count;
    int cap;
} handle_table;

/* A new nonzero id, unique among all handles of the library. */
int64_t handle_next(void);
int64_t handle_put(handle_table *t, void *p);
void *handle_get(handle_table *t, int64_t id);
void *handle_take(handle_table *t, int64_t id);

/* The content folder that the content tools list (media.c). */
void tools_set_root(const char *dir);

#pragma GCC visibility pop

#endif
