/*
 * Stands in for the emulator core's native library (xenia-app): game patch files
 * (<TITLEID>*.patch.toml with title_id, hash and [[patch]] blocks holding name and is_enabled).
 * It lists a title's patch files, describes their patches, switches patches on and off, and
 * merges a newly downloaded file with the user's earlier choices.
 */
#include "native.h"

#include <dirent.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

typedef struct {
    size_t start, end;          /* the block's text */
    char *name;
    int enabled, has_enabled;
    size_t en_vstart, en_vend;  /* value of the is_enabled line */
    size_t insert_at;           /* where a missing is_enabled line goes */
} patch_block;

typedef struct {
    char title[16];
    sbuf hashes;                /* comma-joined, uppercase */
    patch_block *blocks;
    int n;
} patch_file;

static void patch_free(patch_file *f) {
    for (int i = 0; i < f->n; i++) free(f->blocks[i].name);
    free(f->blocks);
    sb_free(&f->hashes);
    memset(f, 0, sizeof *f);
}

static const char *skip_ws(const char *p, const char *e) {
    while (p < e && (*p == ' ' || *p == '\t')) p++;
    return p;
}

/* Parses a basic or literal string at p; returns the position after it, or NULL. */
static const char *parse_string(const char *p, const char *e, char **out) {
    if (p >= e || (*p != '"' && *p != '\'')) return NULL;
    char q = *p++;
    sbuf b;
    sb_init(&b);
    while (p < e && *p != q) {
        char ch = *p++;
        if (q == '"' && ch == '\\' && p < e) {
            ch = *p++;
            ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch;
        }
        if (sb_add(&b, &ch, 1)) {
            sb_free(&b);
            return NULL;
        }
    }
    if (p >= e) {
        sb_free(&b);
        return NULL;
    }
    if (sb_add(&b, "", 0)) return NULL;
    *out = b.data;
    return p + 1;
}

static int add_hash(JNIEnv *env, patch_file *f, const char *h) {
    if (strlen(h) != 16 || strspn(h, "0123456789abcdefABCDEF") != 16) {
        throw_iae(env, "Invalid module hash");
        return -1;
    }
    char up[17];
    for (int i = 0; i < 16; i++) up[i] = (char) (h[i] >= 'a' ? h[i] - 32 : h[i]);
    up[16] = 0;
    if ((f->hashes.len && sb_add(&f->hashes, ",", 1)) || sb_adds(&f->hashes, up)) {
        throw_oom(env);
        return -1;
    }
    return 0;
}

/* Line-based reading of a patch file; throws IllegalArgumentException when it is malformed. */
static int patch_parse(JNIEnv *env, const char *text, patch_file *f) {
    memset(f, 0, sizeof *f);
    sb_init(&f->hashes);
    size_t len = strlen(text), pos = 0;
    int cap = 0, in_hash_array = 0, sub_table = 0, lineno = 0;
    while (pos < len) {
        lineno++;
        const char *s = text + pos, *nl = memchr(s, '\n', len - pos);
        size_t end = nl ? (size_t) (nl - text) : len, next = nl ? end + 1 : len;
        const char *p = skip_ws(s, text + end), *e = text + end;
        if (e > p && e[-1] == '\r') e--;
        if (in_hash_array) {
            while (p < e && *p != '#') {
                if (*p == ']') {
                    in_hash_array = 0;
                    break;
                }
                if (*p == '"' || *p == '\'') {
                    char *h = NULL;
                    p = parse_string(p, e, &h);
                    if (!p || add_hash(env, f, h)) {
                        free(h);
                        if (!(*env)->ExceptionCheck(env)) throw_iae(env, "Invalid hash on line %d", lineno);
                        patch_free(f);
                        return -1;
                    }
                    free(h);
                    continue;
                }
                p++;
            }
        } else if (p < e && *p == '[') {
            int is_patch = e - p >= 9 && strncmp(p, "[[patch]]", 9) == 0;
            if (is_patch) {
                if (f->n == cap) {
                    cap = cap ? cap * 2 : 16;
                    patch_block *nb = realloc(f->blocks, sizeof(patch_block) * (size_t) cap);
                    if (!nb) {
                        throw_oom(env);
                        patch_free(f);
                        return -1;
                    }
                    f->blocks = nb;
                }
                if (f->n && f->blocks[f->n - 1].end == len) f->blocks[f->n - 1].end = pos;
                patch_block *b = &f->blocks[f->n++];
                memset(b, 0, sizeof *b);
                b->start = pos;
                b->end = len;
                b->insert_at = next;
                sub_table = 0;
            } else if (f->n && e - p >= 8 && strncmp(p, "[[patch.", 8) == 0) {
                sub_table = 1;
            } else {
                if (f->n) {
                    if (f->blocks[f->n - 1].end == len) f->blocks[f->n - 1].end = pos;
                    sub_table = 2; /* another table ends the patch list */
                }
            }
        } else if (p < e && *p != '#') {
            const char *ks = p;
            while (p < e && *p != '=' && *p != ' ' && *p != '\t') p++;
            size_t klen = (size_t) (p - ks);
            p = skip_ws(p, e);
            if (p >= e || *p != '=') {
                throw_iae(env, "Invalid patch line %d", lineno);
                patch_free(f);
                return -1;
            }
            p = skip_ws(p + 1, e);
            if (f->n == 0 && sub_table == 0) {
                if (klen == 8 && strncmp(ks, "title_id", 8) == 0) {
                    char *t = NULL;
                    if (!parse_string(p, e, &t) || strlen(t) != 8 || strspn(t, "0123456789abcdefABCDEF") != 8) {
                        free(t);
                        throw_iae(env, "Invalid title_id");
                        patch_free(f);
                        return -1;
                    }
                    for (int i = 0; i < 8; i++) f->title[i] = (char) (t[i] >= 'a' ? t[i] - 32 : t[i]);
                    f->title[8] = 0;
                    free(t);
                } else if (klen == 4 && strncmp(ks, "hash", 4) == 0) {
                    if (p < e && *p == '[') {
                        in_hash_array = 1;
                        const char *r = p + 1;
                        while (r < e && *r != '#' && in_hash_array) {
                            if (*r == ']') {
                                in_hash_array = 0;
                                break;
                            }
                            if (*r == '"' || *r == '\'') {
                                char *h = NULL;
                                r = parse_string(r, e, &h);
                                if (!r || add_hash(env, f, h)) {
                                    free(h);
                                    if (!(*env)->ExceptionCheck(env)) throw_iae(env, "Invalid hash");
                                    patch_free(f);
                                    return -1;
                                }
                                free(h);
                                continue;
                            }
                            r++;
                        }
                    } else {
                        char *h = NULL;
                        if (!parse_string(p, e, &h) || add_hash(env, f, h)) {
                            free(h);
                            if (!(*env)->ExceptionCheck(env)) throw_iae(env, "Invalid hash");
                            patch_free(f);
                            return -1;
                        }
                        free(h);
                    }
                }
            } else if (f->n && sub_table == 0) {
                patch_block *b = &f->blocks[f->n - 1];
                if (klen == 4 && strncmp(ks, "name", 4) == 0) {
                    char *nm = NULL;
                    if (!parse_string(p, e, &nm)) {
                        throw_iae(env, "Invalid patch name on line %d", lineno);
                        patch_free(f);
                        return -1;
                    }
                    free(b->name);
                    b->name = nm;
                    b->insert_at = next;
                } else if (klen == 10 && strncmp(ks, "is_enabled", 10) == 0) {
                    const char *ve = p;
                    while (ve < e && *ve != ' ' && *ve != '\t' && *ve != '#') ve++;
                    if ((size_t) (ve - p) == 4 && strncmp(p, "true", 4) == 0) b->enabled = 1;
                    else if ((size_t) (ve - p) == 5 && strncmp(p, "false", 5) == 0) b->enabled = 0;
                    else {
                        throw_iae(env, "Invalid is_enabled on line %d", lineno);
                        patch_free(f);
                        return -1;
                    }
                    b->has_enabled = 1;
                    b->en_vstart = (size_t) (p - text);
                    b->en_vend = (size_t) (ve - text);
                }
            }
        }
        pos = next;
    }
    if (in_hash_array) {
        throw_iae(env, "Unterminated hash list");
        patch_free(f);
        return -1;
    }
    for (int i = 0; i < f->n; i++) {
        if (!f->blocks[i].name || !f->blocks[i].name[0]) {
            throw_iae(env, "Patch without a name");
            patch_free(f);
            return -1;
        }
    }
    return 0;
}

static int check_title(JNIEnv *env, const patch_file *f, const char *want) {
    if (!f->title[0] || strcasecmp(f->title, want) != 0) {
        throw_iae(env, "Patch title mismatch");
        return -1;
    }
    return 0;
}

/* Text with every block's is_enabled set to values[i] (-1 keeps it). */
static char *patch_apply(const char *text, const patch_file *f, const int *values) {
    sbuf b;
    sb_init(&b);
    size_t pos = 0;
    int fail = 0;
    for (int i = 0; i < f->n && !fail; i++) {
        const patch_block *blk = &f->blocks[i];
        if (values[i] < 0 || (blk->has_enabled && blk->enabled == values[i])) continue;
        const char *v = values[i] ? "true" : "false";
        if (blk->has_enabled) {
            fail |= sb_add(&b, text + pos, blk->en_vstart - pos) || sb_adds(&b, v);
            pos = blk->en_vend;
        } else {
            fail |= sb_add(&b, text + pos, blk->insert_at - pos);
            if (blk->insert_at > 0 && text[blk->insert_at - 1] != '\n') fail |= sb_add(&b, "\n", 1);
            fail |= sb_printf(&b, "    is_enabled = %s\n", v);
            pos = blk->insert_at;
        }
    }
    fail |= sb_adds(&b, text + pos);
    if (fail) {
        sb_free(&b);
        return NULL;
    }
    return b.data;
}

static int cmp_names(const void *a, const void *b) {
    return strcmp(*(char *const *) a, *(char *const *) b);
}

/* Patch files of the title under root: rows {file name, text, "true" when a patch is enabled}. */
JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_PatchSettingsTransfer_snapshotNative(JNIEnv *env, jclass cls,
                                                                                            jstring jroot, jint title) {
    (void) cls;
    char *root = jstr_dup(env, jroot);
    if (!root) {
        if (!(*env)->ExceptionCheck(env)) throw_iae(env, "Missing patch folder");
        return NULL;
    }
    char prefix[9];
    snprintf(prefix, sizeof prefix, "%08X", (unsigned) title);
    char **names = NULL;
    int n = 0, cap = 0;
    DIR *d = opendir(root);
    if (!d && errno != ENOENT) {
        throw_io(env, "%s: %s", root, strerror(errno));
        free(root);
        return NULL;
    }
    struct dirent *e;
    while (d && (e = readdir(d))) {
        size_t l = strlen(e->d_name);
        if (l < 19 || strncasecmp(e->d_name, prefix, 8) != 0 || strcmp(e->d_name + l - 11, ".patch.toml") != 0) continue;
        char path[4096];
        struct stat st;
        if (snprintf(path, sizeof path, "%s/%s", root, e->d_name) >= (int) sizeof path) continue;
        if (lstat(path, &st) != 0 || !S_ISREG(st.st_mode)) continue;
        if (n == cap) {
            cap = cap ? cap * 2 : 16;
            char **nn = realloc(names, sizeof(char *) * (size_t) cap);
            if (!nn) break;
            names = nn;
        }
        names[n++] = strdup(e->d_name);
    }
    if (d) closedir(d);
    qsort(names, (size_t) n, sizeof(char *), cmp_names);
    jobjectArray table = jstr_table(env, n);
    for (int i = 0; table && i < n; i++) {
        char path[4096], *text = NULL;
        size_t len;
        snprintf(path, sizeof path, "%s/%s", root, names[i]);
        int err = read_file(path, 1u << 20, &text, &len);
        if (err) {
            throw_io(env, "%s: %s", names[i], strerror(err));
            table = NULL;
            break;
        }
        int any = 0;
        patch_file f;
        /* An unreadable file still belongs to the snapshot; describeNative reports its error. */
        if (patch_parse(env, text, &f) == 0) {
            for (int k = 0; k < f.n; k++) any |= f.blocks[k].enabled;
            patch_free(&f);
        } else {
            (*env)->ExceptionClear(env);
        }
        const char *items[3] = {names[i], text, any ? "true" : "false"};
        if (jstr_table_set(env, table, i, items, 3)) table = NULL;
        free(text);
    }
    for (int i = 0; i < n; i++) free(names[i]);
    free(names);
    free(root);
    return table;
}

/* Patches of one file: rows {title id, module hashes, name, SHA-256 of the definition, enabled}. */
JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_PatchSettingsTransfer_describeNative(JNIEnv *env, jclass cls,
                                                                                            jstring jsource, jint title) {
    (void) cls;
    char *src = jstr_dup(env, jsource);
    if (!src) {
        if (!(*env)->ExceptionCheck(env)) throw_iae(env, "Missing patch source");
        return NULL;
    }
    char want[9];
    snprintf(want, sizeof want, "%08X", (unsigned) title);
    patch_file f;
    jobjectArray table = NULL;
    if (patch_parse(env, src, &f) == 0) {
        if (check_title(env, &f, want) == 0) {
            table = jstr_table(env, f.n);
            for (int i = 0; table && i < f.n; i++) {
                const patch_block *b = &f.blocks[i];
                /* The definition is the block without its is_enabled value, so switching a patch
                   on or off keeps its identity. */
                sbuf def;
                sb_init(&def);
                if (b->has_enabled) {
                    sb_add(&def, src + b->start, b->en_vstart - b->start);
                    sb_add(&def, src + b->en_vend, b->end - b->en_vend);
                } else {
                    sb_add(&def, src + b->start, b->end - b->start);
                }
                char hex[65];
                sha256_hex(def.data ? def.data : "", def.len, hex);
                sb_free(&def);
                const char *items[5] = {f.title, f.hashes.data ? f.hashes.data : "", b->name, hex,
                                        b->enabled ? "true" : "false"};
                if (jstr_table_set(env, table, i, items, 5)) table = NULL;
            }
        }
        patch_free(&f);
    }
    free(src);
    return table;
}

/* Sets is_enabled for the patches named by edits rows {name, "true"|"false"}. */
JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_PatchSettingsTransfer_editNative(JNIEnv *env, jclass cls,
                                                                                   jstring jsource, jint title,
                                                                                   jobjectArray edits) {
    (void) cls;
    char *src = jstr_dup(env, jsource);
    if (!src) {
        if (!(*env)->ExceptionCheck(env)) throw_iae(env, "Missing patch source");
        return NULL;
    }
    char want[9];
    snprintf(want, sizeof want, "%08X", (unsigned) title);
    patch_file f;
    jstring result = NULL;
    if (patch_parse(env, src, &f) != 0) {
        free(src);
        return NULL;
    }
    int *values = malloc(sizeof(int) * (size_t) (f.n ? f.n : 1));
    if (!values) throw_oom(env);
    if (!values || check_title(env, &f, want) != 0) goto done;
    for (int i = 0; i < f.n; i++) values[i] = -1;
    jsize n = edits ? (*env)->GetArrayLength(env, edits) : 0;
    for (jsize i = 0; i < n; i++) {
        jobjectArray row = (*env)->GetObjectArrayElement(env, edits, i);
        if (!row || (*env)->GetArrayLength(env, row) < 2) {
            throw_iae(env, "Invalid patch edit");
            goto done;
        }
        jstring jn = (*env)->GetObjectArrayElement(env, row, 0), jv = (*env)->GetObjectArrayElement(env, row, 1);
        char *name = jstr_dup(env, jn), *val = jstr_dup(env, jv);
        int v = val && !strcmp(val, "true") ? 1 : val && !strcmp(val, "false") ? 0 : -1, found = 0;
        for (int k = 0; name && k < f.n; k++)
            if (!strcmp(f.blocks[k].name, name)) {
                values[k] = v;
                found = 1;
            }
        if (!found || v < 0) throw_iae(env, v < 0 ? "Invalid patch state" : "Unknown patch: %s", name ? name : "");
        free(name);
        free(val);
        if ((*env)->ExceptionCheck(env)) goto done;
    }
    char *out = patch_apply(src, &f, values);
    if (out) result = jstr_new(env, out);
    else throw_oom(env);
    free(out);
done:
    free(values);
    patch_free(&f);
    free(src);
    return result;
}

/*
 * Merges a downloaded patch file into the installed one: the new text is kept, and each patch
 * that the installed file also has (same name) keeps the user's is_enabled choice.
 */
JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_GameSettings_mergePatchNative(JNIEnv *env, jclass cls,
                                                                                jstring jold, jstring jnew,
                                                                                jstring jtitle) {
    (void) cls;
    char *old = jstr_dup(env, jold), *neu = jstr_dup(env, jnew), *title = jstr_dup(env, jtitle);
    jstring result = NULL;
    patch_file nf = {0}, of = {0};
    int have_old = 0;
    int *values = NULL;
    if ((*env)->ExceptionCheck(env)) goto done;
    if (!neu || !title) {
        throw_iae(env, "Missing patch text or title");
        goto done;
    }
    if (patch_parse(env, neu, &nf) != 0 || check_title(env, &nf, title) != 0) goto done;
    if (nf.n == 0) {
        throw_iae(env, "Patch file has no patches");
        goto done;
    }
    if (old && old[0]) {
        if (patch_parse(env, old, &of) == 0) have_old = 1;
        else (*env)->ExceptionClear(env); /* a broken installed file keeps no choices */
    }
    values = malloc(sizeof(int) * (size_t) nf.n);
    if (!values) {
        throw_oom(env);
        goto done;
    }
    for (int i = 0; i < nf.n; i++) {
        values[i] = -1;
        for (int k = 0; have_old && k < of.n; k++)
            if (of.blocks[k].has_enabled && !strcmp(of.blocks[k].name, nf.blocks[i].name)) values[i] = of.blocks[k].enabled;
    }
    char *out = patch_apply(neu, &nf, values);
    if (out) result = jstr_new(env, out);
    else throw_oom(env);
    free(out);
done:
    free(values);
    if (have_old) patch_free(&of);
    patch_free(&nf);
    free(old);
    free(neu);
    free(title);
    return result;
}
