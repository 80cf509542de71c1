/*
 * Stands in for the emulator core's native library (xenia-app): the settings layer behind
 * GameSettings. It holds the catalogue of settings that the app names (key, TOML section,
 * description, type, default, choices) and really edits, lists and resets them in the TOML
 * config text that the Java side passes in and stores, keeps the recommended-settings journal
 * inside that text, reads the folder roots from the config file, and derives the play history
 * from the content folder.
 */
#include "native.h"

#include <dirent.h>
#include <errno.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

typedef struct {
    const char *key;
    const char *category;
    const char *type; /* bool, integer, double, string, path; a string with choices allows only those */
    const char *def;
    const char *choices; /* '|'-separated, or NULL */
    const char *desc;
} setting_def;

static const setting_def CATALOGUE[] = {
    {"apu", "APU", "string", "any", "any|sdl|nop", "Audio backend."},
    {"apu_max_queued_frames", "APU", "integer", "8", NULL,
     "Audio frames queued ahead of playback; fewer frames lower latency."},
    {"volume", "APU", "double", "1.0", NULL, "Output volume from 0.0 to 1.0."},
    {"cpu", "CPU", "string", "any", "any|a64", "CPU backend."},
    {"a64_wfe_spin_hints", "CPU", "bool", "false", NULL,
     "Let guest spin-wait loops wait for events instead of busy looping."},
    {"content_root", "Content", "path", "", NULL,
     "Folder for installed content and saves; empty uses the app folder."},
    {"cache_root", "Content", "path", "", NULL,
     "Folder for the host cache; empty uses the app folder."},
    {"apply_patches", "Content", "bool", "true", NULL, "Apply enabled game patches."},
    {"apply_title_update", "Content", "bool", "true", NULL, "Apply the selected title update."},
    {"title_update_selection", "Content", "string", "auto", NULL,
     "Title update to apply: auto, base or package:<name>."},
    {"launch_module", "Content", "string", "", NULL, "Module to launch instead of the default one."},
    {"launch_data", "Content", "string", "", NULL, "Launch data passed to the title."},
    {"launch_xbox_disc", "Content", "string", "", NULL, "Disc image to mount at launch."},
    {"launch_package", "Content", "string", "", NULL, "Package to launch from."},
    {"present_letterbox", "Display", "bool", "true", NULL,
     "Keep the aspect ratio by adding bars instead of stretching."},
    {"frame_interpolation", "Display", "bool", "false", NULL,
     "Insert interpolated frames between presented frames."},
    {"framerate_limit", "Display", "integer", "60", NULL, "Frame rate limit; 0 disables it."},
    {"guest_display_refresh_cap", "Display", "bool", "true", NULL,
     "Cap presentation at the guest display refresh rate."},
    {"gpu", "GPU", "string", "any", "any|vulkan|null", "Graphics backend."},
    {"vsync", "GPU", "bool", "true", NULL, "Wait for vertical sync when presenting."},
    {"draw_resolution_scale_x", "GPU", "integer", "1", "1|2|3", "Horizontal render resolution scale."},
    {"draw_resolution_scale_y", "GPU", "integer", "1", "1|2|3", "Vertical render resolution scale."},
    {"async_shader_compilation", "GPU", "bool", "true", NULL,
     "Compile shaders in the background while drawing continues."},
    {"store_shaders", "GPU", "bool", "true", NULL, "Keep compiled shaders for later sessions."},
    {"vulkan_dynamic_rendering", "Vulkan", "bool", "true", NULL, "Use dynamic rendering."},
    {"vulkan_transfer_in_draw_pass", "Vulkan", "bool", "false", NULL,
     "Run render target transfers inside the draw pass."},
    {"vulkan_depth_transfer_in_draw_pass", "Vulkan", "bool", "false", NULL,
     "Run depth transfers inside the draw pass."},
    {"vulkan_tight_render_area", "Vulkan", "bool", "false", NULL,
     "Limit the render area to the drawn region."},
    {"vulkan_read_only_attachment_stores", "Vulkan", "bool", "false", NULL,
     "Skip stores of attachments that were only read."},
    {"vulkan_turnip_ubwc_hint", "Vulkan", "integer", "-1", "-1|0|1",
     "Bandwidth compression hint for Turnip: -1 default, 0 off, 1 on."},
    {"vulkan_turnip_disable_ubwc", "Vulkan", "bool", "false", NULL,
     "Disable bandwidth compression on Turnip."},
    {"vulkan_turnip_push_constants_per_stage", "Vulkan", "bool", "false", NULL,
     "Push constants separately for each shader stage on Turnip."},
    {"vulkan_turnip_render_mode", "Vulkan", "integer", "0", "0|1|2",
     "Turnip render mode: 0 default, 1 and 2 alternatives."},
    {"hid", "HID", "string", "any", "any|sdl|nop", "Input backend."},
    {"user_language", "XConfig", "string", "English",
     "English|Japanese|German|French|Spanish|Italian|Korean|TChinese|Portuguese|Polish|Russian|"
     "Swedish|Turkish|Norwegian|Dutch|SChinese",
     "Console language reported to titles."},
    {"ui_locale", "UI", "string", "", NULL, "Language of the interface; empty follows the system."},
    {"notification_sound_path", "UI", "path", "", NULL, "Sound played for notifications."},
    {"achievement_sound_path", "UI", "path", "", NULL, "Sound played for achievements."},
    {"log_file", "Logging", "path", "", NULL, "Log file; empty uses the default log."},
    {"log_append", "Logging", "bool", "false", NULL, "Append to the log file instead of replacing it."},
    {"systemlink_transport", "Network", "string", "none", "none|tunnel", "System link transport."},
    {"systemlink_tunnel_address", "Network", "string", "", NULL, "Address of the system link tunnel."},
    {"systemlink_tunnel_port", "Network", "integer", "0", NULL, "Port of the system link tunnel."},
    {"systemlink_cross_platform", "Network", "bool", "false", NULL,
     "Allow system link with other platforms."},
    {"systemlink_tunnel_loopback_only", "Network", "bool", "true", NULL,
     "Accept tunnel traffic from this device only."},
    {"android_vulkan_driver_path", "Android", "path", "", NULL, "Custom Vulkan driver library."},
    {"android_vulkan_hook_dir", "Android", "path", "", NULL, "Folder of the Vulkan hook libraries."},
    {"android_vulkan_layer_config", "Android", "string", "", NULL, "Vulkan layer configuration (JSON)."},
};

#define CATALOGUE_SIZE ((int) (sizeof CATALOGUE / sizeof CATALOGUE[0]))

static const struct {
    const char *id;
    const char *name;
} CATEGORY_NAMES[] = {
    {"APU", "Audio"},       {"CPU", "Processor"}, {"Content", "Content"}, {"Display", "Display"},
    {"GPU", "Graphics"},    {"Vulkan", "Vulkan"}, {"HID", "Input"},       {"XConfig", "Console"},
    {"UI", "Interface"},    {"Logging", "Logging"}, {"Network", "Network"}, {"Android", "Android"},
};

#define JOURNAL_SECTION "Recommended"
#define JOURNAL_KEY "journal"

static const setting_def *find_setting(const char *key) {
    for (int i = 0; i < CATALOGUE_SIZE; i++)
        if (strcmp(CATALOGUE[i].key, key) == 0) return &CATALOGUE[i];
    return NULL;
}

/* ---- config text model ---- */

enum { L_BLANK, L_SECTION, L_ASSIGN };

typedef struct {
    size_t start, end, next; /* content [start,end) without line break; next line start */
    int kind;
    int section;             /* index of the section header line, or -1 */
    size_t kstart, kend;     /* key (assignments) or section name (headers) */
    size_t vstart, vend;     /* value literal */
    size_t cstart;           /* start of a trailing comment, or end */
} cline;

typedef struct {
    const char *text;
    size_t len;
    cline *lines;
    int n;
} config;

static int is_bare(char c) {
    return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-';
}

/* Finds the end of the value literal starting at p; returns NULL on a malformed value. */
static const char *value_end(const char *p, const char *end) {
    if (p >= end) return NULL;
    if ((end - p >= 3 && (strncmp(p, "\"\"\"", 3) == 0 || strncmp(p, "'''", 3) == 0))) return NULL;
    if (*p == '"') {
        for (const char *q = p + 1; q < end; q++) {
            if (*q == '\\') {
                q++;
                continue;
            }
            if (*q == '"') return q + 1;
        }
        return NULL;
    }
    if (*p == '\'') {
        const char *q = memchr(p + 1, '\'', (size_t) (end - p - 1));
        return q ? q + 1 : NULL;
    }
    if (*p == '[' || *p == '{') {
        char open = *p, close = open == '[' ? ']' : '}';
        int depth = 0;
        for (const char *q = p; q < end; q++) {
            if (*q == '"' || *q == '\'') {
                const char *e = value_end(q, end);
                if (!e) return NULL;
                q = e - 1;
            } else if (*q == open) {
                depth++;
            } else if (*q == close && --depth == 0) {
                return q + 1;
            }
        }
        return NULL;
    }
    const char *q = p;
    while (q < end && *q != ' ' && *q != '\t' && *q != '#') q++;
    return q;
}

static void config_free(config *c) {
    free(c->lines);
    c->lines = NULL;
    c->n = 0;
}

/* Parses text into lines; on a malformed line throws IllegalArgumentException and returns -1. */
static int config_parse(JNIEnv *env, config *c, const char *text) {
    c->text = text ? text : "";
    c->len = strlen(c->text);
    c->lines = NULL;
    c->n = 0;
    int cap = 0, section = -1, lineno = 0;
    size_t pos = 0;
    while (pos < c->len) {
        lineno++;
        const char *s = c->text + pos;
        const char *nl = memchr(s, '\n', c->len - pos);
        size_t end = nl ? (size_t) (nl - c->text) : c->len;
        size_t next = nl ? end + 1 : c->len;
        size_t cend = end;
        if (cend > pos && c->text[cend - 1] == '\r') cend--;
        if (c->n == cap) {
            cap = cap ? cap * 2 : 64;
            cline *nlines = realloc(c->lines, sizeof(cline) * (size_t) cap);
            if (!nlines) {
                config_free(c);
                throw_oom(env);
                return -1;
            }
            c->lines = nlines;
        }
        cline *l = &c->lines[c->n];
        memset(l, 0, sizeof *l);
        l->start = pos;
        l->end = cend;
        l->next = next;
        l->section = section;
        l->cstart = cend;
        const char *p = c->text + pos, *e = c->text + cend;
        while (p < e && (*p == ' ' || *p == '\t')) p++;
        if (p == e || *p == '#') {
            l->kind = L_BLANK;
        } else if (*p == '[') {
            int dbl = p + 1 < e && p[1] == '[';
            const char *ns = p + (dbl ? 2 : 1);
            while (ns < e && (*ns == ' ' || *ns == '\t')) ns++;
            const char *ne = ns;
            while (ne < e && (is_bare(*ne) || *ne == '.')) ne++;
            const char *q = ne;
            while (q < e && (*q == ' ' || *q == '\t')) q++;
            if (ne == ns || q >= e || *q != ']' || (dbl && (q + 1 >= e || q[1] != ']'))) {
                throw_iae(env, "Invalid config line %d", lineno);
                config_free(c);
                return -1;
            }
            q += dbl ? 2 : 1;
            while (q < e && (*q == ' ' || *q == '\t')) q++;
            if (q < e && *q != '#') {
                throw_iae(env, "Invalid config line %d", lineno);
                config_free(c);
                return -1;
            }
            l->kind = L_SECTION;
            l->kstart = (size_t) (ns - c->text);
            l->kend = (size_t) (ne - c->text);
            l->section = c->n;
            section = c->n;
        } else {
            const char *ks = p, *ke = p;
            while (ke < e && is_bare(*ke)) ke++;
            const char *q = ke;
            while (q < e && (*q == ' ' || *q == '\t')) q++;
            if (ke == ks || q >= e || *q != '=') {
                throw_iae(env, "Invalid config line %d", lineno);
                config_free(c);
                return -1;
            }
            q++;
            while (q < e && (*q == ' ' || *q == '\t')) q++;
            const char *ve = value_end(q, e);
            if (!ve || ve == q) {
                throw_iae(env, "Invalid value on config line %d", lineno);
                config_free(c);
                return -1;
            }
            const char *r = ve;
            while (r < e && (*r == ' ' || *r == '\t')) r++;
            if (r < e && *r != '#') {
                throw_iae(env, "Invalid value on config line %d", lineno);
                config_free(c);
                return -1;
            }
            l->kind = L_ASSIGN;
            l->kstart = (size_t) (ks - c->text);
            l->kend = (size_t) (ke - c->text);
            l->vstart = (size_t) (q - c->text);
            l->vend = (size_t) (ve - c->text);
            l->cstart = (size_t) (r - c->text);
        }
        c->n++;
        pos = next;
    }
    return 0;
}

static int span_eq(const config *c, size_t s, size_t e, const char *str, int icase) {
    size_t n = strlen(str);
    if (e - s != n) return 0;
    return icase ? strncasecmp(c->text + s, str, n) == 0 : strncmp(c->text + s, str, n) == 0;
}

static int line_in_section(const config *c, const cline *l, const char *section) {
    if (l->section < 0) return section == NULL;
    if (!section) return 0;
    const cline *h = &c->lines[l->section];
    return span_eq(c, h->kstart, h->kend, section, 1);
}

/* Index of the assignment of key in section (NULL = any section), or -1. */
static int config_find(const config *c, const char *section, const char *key, int any_section) {
    for (int i = 0; i < c->n; i++) {
        const cline *l = &c->lines[i];
        if (l->kind != L_ASSIGN || !span_eq(c, l->kstart, l->kend, key, 0)) continue;
        if (any_section || line_in_section(c, l, section)) return i;
    }
    return -1;
}

/* Decodes a value literal: strings lose their quotes and escapes, other values stay as written. */
static char *decode_value(const char *p, size_t n) {
    char *out = malloc(n * 4 + 1);
    if (!out) return NULL;
    size_t o = 0;
    if (n >= 2 && p[0] == '\'') {
        memcpy(out, p + 1, n - 2);
        o = n - 2;
    } else if (n >= 2 && p[0] == '"') {
        for (size_t i = 1; i + 1 < n; i++) {
            char ch = p[i];
            if (ch != '\\' || i + 2 >= n) {
                out[o++] = ch;
                continue;
            }
            ch = p[++i];
            uint32_t cp = 0;
            int hex = 0;
            switch (ch) {
                case 'n': out[o++] = '\n'; break;
                case 't': out[o++] = '\t'; break;
                case 'r': out[o++] = '\r'; break;
                case 'b': out[o++] = '\b'; break;
                case 'f': out[o++] = '\f'; break;
                case 'e': out[o++] = 0x1B; break;
                case 'u': hex = 4; break;
                case 'U': hex = 8; break;
                default: out[o++] = ch; break;
            }
            if (hex) {
                for (int k = 0; k < hex && i + 1 + 1 < n; k++) {
                    char h = p[++i];
                    cp = cp * 16 + (uint32_t) (h >= 'a' ? h - 'a' + 10 : h >= 'A' ? h - 'A' + 10 : h - '0');
                }
                if (cp == 0 || cp > 0x10FFFF) cp = 0xFFFD;
                if (cp < 0x80) {
                    out[o++] = (char) cp;
                } else if (cp < 0x800) {
                    out[o++] = (char) (0xC0 | (cp >> 6));
                    out[o++] = (char) (0x80 | (cp & 0x3F));
                } else if (cp < 0x10000) {
                    out[o++] = (char) (0xE0 | (cp >> 12));
                    out[o++] = (char) (0x80 | ((cp >> 6) & 0x3F));
                    out[o++] = (char) (0x80 | (cp & 0x3F));
                } else {
                    out[o++] = (char) (0xF0 | (cp >> 18));
                    out[o++] = (char) (0x80 | ((cp >> 12) & 0x3F));
                    out[o++] = (char) (0x80 | ((cp >> 6) & 0x3F));
                    out[o++] = (char) (0x80 | (cp & 0x3F));
                }
            }
        }
    } else {
        memcpy(out, p, n);
        o = n;
    }
    out[o] = 0;
    return out;
}

/* Value of key in section as decoded text (malloc'd), or NULL when it is not set. */
static char *config_get(const config *c, const char *section, const char *key) {
    int i = config_find(c, section, key, 0);
    if (i < 0) return NULL;
    const cline *l = &c->lines[i];
    return decode_value(c->text + l->vstart, l->vend - l->vstart);
}

static int quote_string(sbuf *b, const char *s) {
    if (sb_add(b, "\"", 1)) return -1;
    for (const unsigned char *p = (const unsigned char *) s; *p; p++) {
        int r;
        switch (*p) {
            case '"': r = sb_adds(b, "\\\""); break;
            case '\\': r = sb_adds(b, "\\\\"); break;
            case '\n': r = sb_adds(b, "\\n"); break;
            case '\t': r = sb_adds(b, "\\t"); break;
            case '\r': r = sb_adds(b, "\\r"); break;
            default:
                r = *p < 0x20 || *p == 0x7F ? sb_printf(b, "\\u%04X", *p) : sb_add(b, (const char *) p, 1);
        }
        if (r) return -1;
    }
    return sb_add(b, "\"", 1);
}

static int choice_allowed(const char *choices, const char *v) {
    size_t n = strlen(v);
    for (const char *p = choices; p;) {
        const char *bar = strchr(p, '|');
        size_t len = bar ? (size_t) (bar - p) : strlen(p);
        if (len == n && strncmp(p, v, n) == 0) return 1;
        p = bar ? bar + 1 : NULL;
    }
    return 0;
}

/* Checks value against the setting's type and writes its TOML literal; throws on a bad value. */
static int format_value(JNIEnv *env, const setting_def *d, const char *v, sbuf *out) {
    if (strcmp(d->type, "bool") == 0) {
        if (strcmp(v, "true") && strcmp(v, "false")) {
            throw_iae(env, "%s must be true or false", d->key);
            return -1;
        }
        return sb_adds(out, v);
    }
    if (strcmp(d->type, "integer") == 0) {
        char *end;
        errno = 0;
        long long n = strtoll(v, &end, 10);
        if (!*v || *end || errno || *v == ' ') {
            throw_iae(env, "%s must be an integer", d->key);
            return -1;
        }
        char canon[32];
        snprintf(canon, sizeof canon, "%lld", n);
        if (d->choices && !choice_allowed(d->choices, canon)) {
            throw_iae(env, "%s does not allow %s", d->key, canon);
            return -1;
        }
        return sb_adds(out, canon);
    }
    if (strcmp(d->type, "double") == 0) {
        char *end;
        errno = 0;
        double x = strtod(v, &end);
        if (!*v || *end || errno || !isfinite(x) || *v == ' ' || strpbrk(v, "xXnNiI")) {
            throw_iae(env, "%s must be a number", d->key);
            return -1;
        }
        if (sb_adds(out, v)) return -1;
        return strpbrk(v, ".eE") ? 0 : sb_adds(out, ".0");
    }
    if (d->choices && !choice_allowed(d->choices, v)) {
        throw_iae(env, "%s does not allow %s", d->key, v);
        return -1;
    }
    return quote_string(out, v);
}

/* Rebuilds the text with line `replace` (or none) replaced by `repl` and lines in `drop` removed,
   inserting `insert` before line index `insert_at` (c->n = at the end). */
static char *config_rebuild(const config *c, int replace, const char *repl, const char *insert,
                            int insert_at, const char *drop_key, const char *drop_section, int drop_any) {
    sbuf b;
    sb_init(&b);
    int fail = 0;
    for (int i = 0; i <= c->n && !fail; i++) {
        if (i == insert_at && insert) fail |= sb_adds(&b, insert);
        if (i == c->n) break;
        const cline *l = &c->lines[i];
        if (drop_key && l->kind == L_ASSIGN && span_eq(c, l->kstart, l->kend, drop_key, 0) &&
            (drop_any || line_in_section(c, l, drop_section)))
            continue;
        if (i == replace) {
            fail |= sb_adds(&b, repl);
            if (l->next > l->end) fail |= sb_add(&b, c->text + l->end, l->next - l->end);
            else fail |= sb_add(&b, "\n", 1);
            continue;
        }
        fail |= sb_add(&b, c->text + l->start, l->next - l->start);
    }
    if (fail) {
        sb_free(&b);
        return NULL;
    }
    if (!b.data && sb_add(&b, "", 0)) return NULL;
    return b.data;
}

/* Sets key = literal in section; returns new malloc'd text or NULL (exception pending). */
static char *config_set(JNIEnv *env, const config *c, const char *section, const char *key, const char *literal) {
    sbuf line;
    sb_init(&line);
    int idx = config_find(c, section, key, 0);
    char *out = NULL;
    if (idx >= 0) {
        const cline *l = &c->lines[idx];
        if (sb_add(&line, c->text + l->start, l->kstart - l->start) || sb_printf(&line, "%s = %s", key, literal) ||
            (l->cstart < l->end &&
             (sb_add(&line, " ", 1) || sb_add(&line, c->text + l->cstart, l->end - l->cstart)))) {
            sb_free(&line);
            throw_oom(env);
            return NULL;
        }
        out = config_rebuild(c, idx, line.data, NULL, -1, NULL, NULL, 0);
    } else {
        int header = -1, last = -1;
        for (int i = 0; i < c->n; i++) {
            const cline *l = &c->lines[i];
            if (l->kind == L_SECTION && header < 0 && line_in_section(c, l, section)) header = i;
            if (header >= 0 && l->section == header && l->kind != L_BLANK) last = i;
        }
        int fail;
        if (header >= 0) {
            fail = sb_printf(&line, "%s = %s\n", key, literal);
            /* A last line without a line break needs one before the inserted line. */
            if (!fail && c->lines[last].next == c->lines[last].end) {
                sbuf fixed;
                sb_init(&fixed);
                fail = sb_add(&fixed, "\n", 1) || sb_adds(&fixed, line.data);
                sb_free(&line);
                line = fixed;
            }
            out = fail ? NULL : config_rebuild(c, -1, NULL, line.data, last + 1, NULL, NULL, 0);
        } else {
            if (c->len && c->text[c->len - 1] != '\n') fail = sb_add(&line, "\n", 1);
            else fail = 0;
            if (!fail && c->len) fail = sb_add(&line, "\n", 1);
            if (!fail) fail = sb_printf(&line, "[%s]\n%s = %s\n", section, key, literal);
            out = fail ? NULL : config_rebuild(c, -1, NULL, line.data, c->n, NULL, NULL, 0);
        }
    }
    sb_free(&line);
    if (!out) throw_oom(env);
    return out;
}

/* ---- GameSettings natives ---- */

JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_GameSettings_editNative(JNIEnv *env, jclass cls, jstring jtext,
                                                                          jstring jkey, jstring jvalue) {
    (void) cls;
    if (!jkey) {
        throw_iae(env, "Missing setting name");
        return NULL;
    }
    char *text = jstr_dup(env, jtext), *key = jstr_dup(env, jkey), *value = jstr_dup(env, jvalue);
    jstring result = NULL;
    config c = {0};
    const setting_def *d = key ? find_setting(key) : NULL;
    if ((*env)->ExceptionCheck(env)) goto done;
    if (!d) {
        throw_iae(env, "Unknown setting: %s", key);
        goto done;
    }
    if (config_parse(env, &c, text) != 0) goto done;
    char *out;
    if (!value) {
        out = config_rebuild(&c, -1, NULL, NULL, -1, d->key, d->category, 0);
        if (!out) throw_oom(env);
    } else {
        sbuf lit;
        sb_init(&lit);
        if (format_value(env, d, value, &lit) != 0) {
            sb_free(&lit);
            goto done;
        }
        out = config_set(env, &c, d->category, d->key, lit.data);
        sb_free(&lit);
    }
    if (out) result = jstr_new(env, out);
    free(out);
done:
    config_free(&c);
    free(text);
    free(key);
    free(value);
    return result;
}

JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_GameSettings_resetNative(JNIEnv *env, jclass cls, jstring jtext,
                                                                           jobjectArray jkeys) {
    (void) cls;
    char *text = jstr_dup(env, jtext);
    if ((*env)->ExceptionCheck(env)) return NULL;
    char *cur = text ? text : strdup("");
    jsize n = jkeys ? (*env)->GetArrayLength(env, jkeys) : 0;
    for (jsize i = 0; i < n && cur; i++) {
        jstring jk = (*env)->GetObjectArrayElement(env, jkeys, i);
        char *key = jstr_dup(env, jk);
        (*env)->DeleteLocalRef(env, jk);
        if (!key) {
            if (!(*env)->ExceptionCheck(env)) throw_iae(env, "Null setting name");
            free(cur);
            return NULL;
        }
        config c;
        if (config_parse(env, &c, cur) != 0) {
            free(key);
            free(cur);
            return NULL;
        }
        const setting_def *d = find_setting(key);
        char *next = config_rebuild(&c, -1, NULL, NULL, -1, key, d ? d->category : NULL, d == NULL);
        config_free(&c);
        free(key);
        free(cur);
        cur = next;
    }
    if (!cur) {
        throw_oom(env);
        return NULL;
    }
    /* The result is parsed once more so a malformed text is reported even with no keys. */
    config c;
    jstring r = NULL;
    if (config_parse(env, &c, cur) == 0) {
        config_free(&c);
        r = jstr_new(env, cur);
    }
    free(cur);
    return r;
}

/*
 * Rows of the catalogue as seen through a scope: base is the text of the enclosing scope (""
 * for the global scope), text the scope's own config. Each row: key, category, description,
 * type, effective value, inherited value, "true" when text sets the key, default, then the
 * allowed choices. first/count select a range of rows; negative values mean from the start and
 * all rows.
 */
JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_GameSettings_listNative(JNIEnv *env, jclass cls, jstring jbase,
                                                                               jstring jtext, jint first, jint count) {
    (void) cls;
    char *base = jstr_dup(env, jbase), *text = jstr_dup(env, jtext);
    jobjectArray table = NULL;
    config cb = {0}, ct = {0};
    if ((*env)->ExceptionCheck(env)) goto done;
    if (config_parse(env, &cb, base) != 0 || config_parse(env, &ct, text) != 0) goto done;
    int start = first < 0 ? 0 : first > CATALOGUE_SIZE ? CATALOGUE_SIZE : first;
    int rows = CATALOGUE_SIZE - start;
    if (count >= 0 && count < rows) rows = count;
    table = jstr_table(env, rows);
    for (int r = 0; table && r < rows; r++) {
        const setting_def *d = &CATALOGUE[start + r];
        char *own = config_get(&ct, d->category, d->key);
        char *inherited = config_get(&cb, d->category, d->key);
        const char *items[64];
        int n = 0;
        items[n++] = d->key;
        items[n++] = d->category;
        items[n++] = d->desc;
        items[n++] = d->type;
        items[n++] = own ? own : inherited ? inherited : d->def;
        items[n++] = inherited ? inherited : d->def;
        items[n++] = own ? "true" : "false";
        items[n++] = d->def;
        char choices[512] = "";
        if (d->choices) {
            snprintf(choices, sizeof choices, "%s", d->choices);
            for (char *p = strtok(choices, "|"); p && n < 64; p = strtok(NULL, "|")) items[n++] = p;
        }
        int fail = jstr_table_set(env, table, r, items, n);
        free(own);
        free(inherited);
        if (fail) {
            table = NULL;
            break;
        }
    }
done:
    config_free(&cb);
    config_free(&ct);
    free(base);
    free(text);
    return table;
}

JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_GameSettings_recommendedStateNative(JNIEnv *env, jclass cls,
                                                                                      jstring jtext) {
    (void) cls;
    char *text = jstr_dup(env, jtext);
    if ((*env)->ExceptionCheck(env)) return NULL;
    config c;
    jstring r = NULL;
    if (config_parse(env, &c, text) == 0) {
        char *journal = config_get(&c, JOURNAL_SECTION, JOURNAL_KEY);
        r = jstr_new(env, journal ? journal : "{}");
        free(journal);
        config_free(&c);
    }
    free(text);
    return r;
}

JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_GameSettings_editRecommendedStateNative(JNIEnv *env, jclass cls,
                                                                                          jstring jtext, jstring jjson) {
    (void) cls;
    char *text = jstr_dup(env, jtext), *json = jstr_dup(env, jjson);
    jstring r = NULL;
    config c = {0};
    if ((*env)->ExceptionCheck(env)) goto done;
    const char *js = json ? json : "";
    while (*js == ' ' || *js == '\t' || *js == '\n' || *js == '\r') js++;
    size_t jl = strlen(js);
    while (jl && (js[jl - 1] == ' ' || js[jl - 1] == '\t' || js[jl - 1] == '\n' || js[jl - 1] == '\r')) jl--;
    if (jl < 2 || js[0] != '{' || js[jl - 1] != '}') {
        throw_iae(env, "Recommended settings journal must be a JSON object");
        goto done;
    }
    if (config_parse(env, &c, text) != 0) goto done;
    char *trimmed = strndup(js, jl);
    sbuf lit;
    sb_init(&lit);
    char *out = NULL;
    if (trimmed && quote_string(&lit, trimmed) == 0) out = config_set(env, &c, JOURNAL_SECTION, JOURNAL_KEY, lit.data);
    else throw_oom(env);
    free(trimmed);
    sb_free(&lit);
    if (out) r = jstr_new(env, out);
    free(out);
done:
    config_free(&c);
    free(text);
    free(json);
    return r;
}

JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_GameSettings_buildNative(JNIEnv *env, jclass cls) {
    (void) cls;
    static const char *months = "JanFebMarAprMayJunJulAugSepOctNovDec";
    const char *date = __DATE__; /* "Mmm dd yyyy" */
    int month = (int) ((strstr(months, (char[]) {date[0], date[1], date[2], 0}) - months) / 3) + 1;
    char iso[32];
    snprintf(iso, sizeof iso, "%.4s-%02d-%02d", date + 7, month, atoi(date + 4));
    const char *items[4] = {"native-stand-in", "unversioned", iso, ""};
    return jstr_array(env, items, 4);
}

JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_GameSettings_translateNative(JNIEnv *env, jclass cls,
                                                                               jstring jcategory) {
    (void) cls;
    char *category = jstr_dup(env, jcategory);
    if (!category) return NULL;
    const char *name = category;
    for (size_t i = 0; i < sizeof CATEGORY_NAMES / sizeof CATEGORY_NAMES[0]; i++)
        if (strcasecmp(CATEGORY_NAMES[i].id, category) == 0) name = CATEGORY_NAMES[i].name;
    jstring r = jstr_new(env, name);
    free(category);
    return r;
}

/* Reads the config file and returns {content_root, cache_root, log_file, ui_locale}, "" when unset. */
JNIEXPORT jobjectArray JNICALL Java_jp_pridanex_emulator_GameSettings_rootsNative(JNIEnv *env, jclass cls,
                                                                                jstring jpath) {
    (void) cls;
    char *path = jstr_dup(env, jpath);
    if (!path) {
        if (!(*env)->ExceptionCheck(env)) throw_iae(env, "Missing config path");
        return NULL;
    }
    char *text = NULL;
    size_t len;
    int err = read_file(path, 16u << 20, &text, &len);
    if (err && err != ENOENT) {
        throw_io(env, "%s: %s", path, strerror(err));
        free(path);
        return NULL;
    }
    config c;
    if (config_parse(env, &c, text) != 0) {
        free(text);
        free(path);
        return NULL;
    }
    static const char *keys[4] = {"content_root", "cache_root", "log_file", "ui_locale"};
    char *vals[4];
    for (int i = 0; i < 4; i++) vals[i] = config_get(&c, find_setting(keys[i])->category, keys[i]);
    /* The content folder: the configured root, relative to the config's folder, else its content. */
    char root[4096], *slash = strrchr(path, '/');
    const char *content = vals[0] && vals[0][0] ? vals[0] : "content";
    if (content[0] == '/') snprintf(root, sizeof root, "%s", content);
    else snprintf(root, sizeof root, "%.*s/%s", slash ? (int) (slash - path) : 1, slash ? path : ".", content);
    tools_set_root(root);
    free(path);
    const char *items[4];
    for (int i = 0; i < 4; i++) items[i] = vals[i] ? vals[i] : "";
    jobjectArray r = jstr_array(env, items, 4);
    for (int i = 0; i < 4; i++) free(vals[i]);
    config_free(&c);
    free(text);
    return r;
}

/* Latest modification time (ms) of regular files under dir, depth-limited. */
static int64_t latest_write(const char *dir, int depth) {
    int64_t best = 0;
    DIR *d = opendir(dir);
    if (!d) return 0;
    struct dirent *e;
    while ((e = readdir(d))) {
        if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
        char path[4096];
        if (snprintf(path, sizeof path, "%s/%s", dir, e->d_name) >= (int) sizeof path) continue;
        struct stat st;
        if (lstat(path, &st) != 0) continue;
        if (S_ISREG(st.st_mode)) {
            int64_t t = (int64_t) st.st_mtim.tv_sec * 1000 + st.st_mtim.tv_nsec / 1000000;
            if (t > best) best = t;
        } else if (S_ISDIR(st.st_mode) && depth > 0) {
            int64_t t = latest_write(path, depth - 1);
            if (t > best) best = t;
        }
    }
    closedir(d);
    return best;
}

/*
 * Play history from the content folder: for every title folder <profile xuid>/<title id> the
 * title id and the latest write (ms since the epoch) of anything stored there, as pairs. The
 * config text is checked for being well formed.
 */
JNIEXPORT jlongArray JNICALL Java_jp_pridanex_emulator_GameSettings_historyNative(JNIEnv *env, jclass cls,
                                                                                jstring jdir, jstring jconfig) {
    (void) cls;
    char *config_text = jstr_dup(env, jconfig);
    if ((*env)->ExceptionCheck(env)) return NULL;
    config c;
    int bad = config_parse(env, &c, config_text);
    free(config_text);
    if (bad) return NULL;
    config_free(&c);
    char *dir = jstr_dup(env, jdir);
    if (!dir) {
        if (!(*env)->ExceptionCheck(env)) throw_iae(env, "Missing content folder");
        return NULL;
    }
    uint64_t ids[512];
    int64_t times[512];
    int n = 0;
    DIR *root = opendir(dir);
    if (!root && errno != ENOENT) {
        throw_io(env, "%s: %s", dir, strerror(errno));
        free(dir);
        return NULL;
    }
    struct dirent *pe;
    while (root && (pe = readdir(root))) {
        uint64_t xuid;
        if (!hex_name(pe->d_name, 16, &xuid)) continue;
        char pdir[4096];
        if (snprintf(pdir, sizeof pdir, "%s/%s", dir, pe->d_name) >= (int) sizeof pdir) continue;
        DIR *pd = opendir(pdir);
        struct dirent *te;
        while (pd && (te = readdir(pd))) {
            uint64_t title;
            if (!hex_name(te->d_name, 8, &title) || title == 0 || title == 0xFFFE07D1u) continue;
            char tdir[4096];
            if (snprintf(tdir, sizeof tdir, "%s/%s", pdir, te->d_name) >= (int) sizeof tdir) continue;
            int64_t t = latest_write(tdir, 6);
            if (t <= 0) continue;
            int k;
            for (k = 0; k < n && ids[k] != title; k++) {}
            if (k == n) {
                if (n == 512) continue;
                ids[n] = title;
                times[n++] = t;
            } else if (t > times[k]) {
                times[k] = t;
            }
        }
        if (pd) closedir(pd);
    }
    if (root) closedir(root);
    free(dir);
    jlongArray r = (*env)->NewLongArray(env, n * 2);
    if (!r) return NULL;
    for (int i = 0; i < n; i++) {
        jlong pair[2] = {(jlong) ids[i], (jlong) times[i]};
        (*env)->SetLongArrayRegion(env, r, i * 2, 2, pair);
    }
    return r;
}
