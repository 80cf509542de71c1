/*
 * Stands in for the emulator core's native library (xenia-app): the ICE transport behind
 * NetplayIce. Each peer owns a UDP socket on 127.0.0.1 and gathers that one host candidate;
 * remote candidates outside 127.0.0.0/8 are ignored, so peers only reach each other on this
 * machine. Connectivity checks carry the ICE user fragments from the session descriptions, and
 * once a check succeeds the peers exchange datagrams. poll(group) waits up to 100 ms and returns
 * one event: 8-byte peer id, 1-byte type (1 local candidate, 2 gathering done, 3 state,
 * 4 received datagram), then the payload.
 */
#include "native.h"

#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

enum { ST_NEW = 0, ST_GATHERING = 1, ST_CONNECTING = 2, ST_CONNECTED = 3, ST_COMPLETED = 4, ST_FAILED = 5 };
enum { EV_CANDIDATE = 1, EV_DONE = 2, EV_STATE = 3, EV_DATA = 4 };

#define MAX_REMOTE 16
#define CHECK_INTERVAL_MS 200
#define CONNECT_TIMEOUT_MS 30000

typedef struct event {
    struct event *next;
    size_t len;
    unsigned char data[];
} event;

typedef struct peer {
    int64_t id;
    int64_t group;
    int fd;
    int port;
    int state;
    int gathered;
    char ufrag[9], pwd[25];
    char rufrag[65];
    int have_remote;
    struct sockaddr_in remote[MAX_REMOTE];
    int nremote;
    struct sockaddr_in selected;
    int64_t connect_start, next_check;
    int64_t dropped;
} peer;

typedef struct {
    int64_t id;
    int polling;
    event *head, *tail;
    int *dead_fds; /* closed peers' sockets, closed once no poll uses them */
    int ndead;
} group;

static pthread_mutex_t ice_lock = PTHREAD_MUTEX_INITIALIZER;
static handle_table groups, peers;

static void random_token(char *out, int n) {
    static const char alphabet[] = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
    unsigned char raw[32];
    int fd = open("/dev/urandom", O_RDONLY | O_CLOEXEC);
    long got = fd >= 0 ? read(fd, raw, (size_t) n) : -1;
    if (fd >= 0) close(fd);
    for (int i = 0; i < n; i++) {
        unsigned v = got == n ? raw[i] : (unsigned) (now_ms() * 31 + i * 17 + rand());
        out[i] = alphabet[v % 64];
    }
    out[n] = 0;
}

static void push_event(group *g, int64_t peer_id, int type, const void *payload, size_t n) {
    event *e = malloc(sizeof *e + 9 + n);
    if (!e) return;
    e->next = NULL;
    e->len = 9 + n;
    for (int i = 0; i < 8; i++) e->data[i] = (unsigned char) ((uint64_t) peer_id >> (56 - 8 * i));
    e->data[8] = (unsigned char) type;
    if (n) memcpy(e->data + 9, payload, n);
    if (g->tail) g->tail->next = e;
    else g->head = e;
    g->tail = e;
}

static void set_state(peer *p, int state) {
    if (p->state == state) return;
    p->state = state;
    group *g = handle_get(&groups, p->group);
    unsigned char b = (unsigned char) state;
    if (g) push_event(g, p->id, EV_STATE, &b, 1);
}

static void release_fd(group *g, int fd) {
    if (fd < 0) return;
    if (g && g->polling) {
        int *d = realloc(g->dead_fds, sizeof(int) * (size_t) (g->ndead + 1));
        if (d) {
            g->dead_fds = d;
            g->dead_fds[g->ndead++] = fd;
            return;
        }
    }
    close(fd);
}

static void free_group(group *g) {
    for (event *e = g->head; e;) {
        event *n = e->next;
        free(e);
        e = n;
    }
    for (int i = 0; i < g->ndead; i++) close(g->dead_fds[i]);
    free(g->dead_fds);
    free(g);
}

static void maybe_connect(peer *p) {
    if (p->gathered && p->have_remote && p->nremote > 0 && p->state < ST_CONNECTING) {
        p->connect_start = now_ms();
        p->next_check = 0;
        set_state(p, ST_CONNECTING);
    }
}

static void send_check(peer *p, const struct sockaddr_in *to, char kind) {
    char msg[160];
    int n = snprintf(msg, sizeof msg, "%c%s:%s", kind, kind == 'C' ? p->rufrag : p->ufrag, kind == 'C' ? p->ufrag : p->rufrag);
    sendto(p->fd, msg, (size_t) n, MSG_DONTWAIT, (const struct sockaddr *) to, sizeof *to);
}

static int same_addr(const struct sockaddr_in *a, const struct sockaddr_in *b) {
    return a->sin_addr.s_addr == b->sin_addr.s_addr && a->sin_port == b->sin_port;
}

/* Handles one datagram: checks ("C<dest ufrag>:<src ufrag>"), replies ("R...") and data ("D..."). */
static void receive(group *g, peer *p, const unsigned char *buf, size_t n, const struct sockaddr_in *from) {
    if ((ntohl(from->sin_addr.s_addr) >> 24) != 127 || n < 1) {
        p->dropped++;
        return;
    }
    if (buf[0] == 'D') {
        if (p->state >= ST_CONNECTED && p->state <= ST_COMPLETED && same_addr(from, &p->selected))
            push_event(g, p->id, EV_DATA, buf + 1, n - 1);
        else
            p->dropped++;
        return;
    }
    if ((buf[0] != 'C' && buf[0] != 'R') || !p->have_remote) {
        p->dropped++;
        return;
    }
    char text[160];
    size_t len = n - 1 < sizeof text - 1 ? n - 1 : sizeof text - 1;
    memcpy(text, buf + 1, len);
    text[len] = 0;
    char *colon = strchr(text, ':');
    if (!colon) {
        p->dropped++;
        return;
    }
    *colon = 0;
    const char *dest = text, *src = colon + 1;
    /* A check names us as destination and the remote as source; a reply the other way round. */
    int valid = buf[0] == 'C' ? !strcmp(dest, p->ufrag) && !strcmp(src, p->rufrag)
                              : !strcmp(dest, p->rufrag) && !strcmp(src, p->ufrag);
    if (!valid || p->state == ST_FAILED) {
        p->dropped++;
        return;
    }
    if (buf[0] == 'C') send_check(p, from, 'R');
    if (p->state < ST_CONNECTED) {
        p->selected = *from;
        set_state(p, ST_CONNECTED);
        set_state(p, ST_COMPLETED);
    }
}

JNIEXPORT jlong JNICALL Java_jp_pridanex_emulator_NetplayIce_createGroup(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    group *g = calloc(1, sizeof *g);
    if (!g) return 0;
    pthread_mutex_lock(&ice_lock);
    g->id = handle_put(&groups, g);
    int64_t id = g->id;
    pthread_mutex_unlock(&ice_lock);
    if (!id) free(g);
    return id;
}

/* The STUN/TURN arguments are accepted but unused: candidates stay on this machine. */
JNIEXPORT jlong JNICALL Java_jp_pridanex_emulator_NetplayIce_createPeer(JNIEnv *env, jclass cls, jlong gid, jstring host,
                                                                      jint port, jstring name, jint relay_port,
                                                                      jstring login, jstring password) {
    (void) env;
    (void) cls;
    (void) host;
    (void) port;
    (void) name;
    (void) relay_port;
    (void) login;
    (void) password;
    int fd = socket(AF_INET, SOCK_DGRAM | SOCK_CLOEXEC | SOCK_NONBLOCK, 0);
    if (fd < 0) return 0;
    struct sockaddr_in a = {0};
    a.sin_family = AF_INET;
    a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    socklen_t al = sizeof a;
    if (bind(fd, (struct sockaddr *) &a, sizeof a) != 0 || getsockname(fd, (struct sockaddr *) &a, &al) != 0) {
        close(fd);
        return 0;
    }
    peer *p = calloc(1, sizeof *p);
    if (!p) {
        close(fd);
        return 0;
    }
    p->fd = fd;
    p->port = ntohs(a.sin_port);
    random_token(p->ufrag, 8);
    random_token(p->pwd, 24);
    pthread_mutex_lock(&ice_lock);
    if (!handle_get(&groups, gid)) {
        pthread_mutex_unlock(&ice_lock);
        close(fd);
        free(p);
        return 0;
    }
    p->group = gid;
    p->id = handle_put(&peers, p);
    int64_t id = p->id;
    pthread_mutex_unlock(&ice_lock);
    if (!id) {
        close(fd);
        free(p);
    }
    return id;
}

JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_NetplayIce_description(JNIEnv *env, jclass cls, jlong pid) {
    (void) cls;
    char sdp[256];
    pthread_mutex_lock(&ice_lock);
    peer *p = handle_get(&peers, pid);
    if (p)
        snprintf(sdp, sizeof sdp, "a=ice-ufrag:%s\r\na=ice-pwd:%s\r\na=ice-options:ice2,trickle\r\n", p->ufrag, p->pwd);
    pthread_mutex_unlock(&ice_lock);
    return p ? jstr_new(env, sdp) : NULL;
}

/* Parses "a=candidate:<foundation> <component> UDP <priority> <address> <port> typ <type> ...". */
static int parse_candidate(const char *s, struct sockaddr_in *out, int *component) {
    const char *c = strstr(s, "candidate:");
    if (c) s = c + 10;
    char foundation[64], transport[16], addr[64], typ[8], type[16];
    unsigned long priority;
    int port;
    if (sscanf(s, "%63s %d %15s %lu %63s %d %7s %15s", foundation, component, transport, &priority, addr, &port, typ,
               type) != 8)
        return -1;
    if (strcasecmp(transport, "UDP") || strcmp(typ, "typ") || port < 1 || port > 65535) return -1;
    memset(out, 0, sizeof *out);
    out->sin_family = AF_INET;
    out->sin_port = htons((uint16_t) port);
    return inet_pton(AF_INET, addr, &out->sin_addr) == 1 ? 0 : 1; /* 1: not IPv4 */
}

JNIEXPORT jint JNICALL Java_jp_pridanex_emulator_NetplayIce_control(JNIEnv *env, jclass cls, jlong pid, jint type,
                                                                  jstring jvalue) {
    (void) cls;
    char *value = jstr_dup(env, jvalue);
    if ((*env)->ExceptionCheck(env)) return -1;
    int rc = 0;
    pthread_mutex_lock(&ice_lock);
    peer *p = handle_get(&peers, pid);
    group *g = p ? handle_get(&groups, p->group) : NULL;
    if (!p || !g) {
        rc = -1;
    } else if (type == 0) {
        if (!p->gathered) {
            set_state(p, ST_GATHERING);
            char cand[128];
            int n = snprintf(cand, sizeof cand, "a=candidate:1 1 UDP 2130706431 127.0.0.1 %d typ host", p->port);
            push_event(g, p->id, EV_CANDIDATE, cand, (size_t) n);
            push_event(g, p->id, EV_DONE, NULL, 0);
            p->gathered = 1;
            maybe_connect(p);
        }
    } else if (type == 1) {
        const char *u = value ? strstr(value, "a=ice-ufrag:") : NULL;
        if (!u) {
            rc = -1;
        } else {
            u += 12;
            size_t n = strcspn(u, "\r\n ");
            if (n == 0 || n >= sizeof p->rufrag) {
                rc = -1;
            } else {
                memcpy(p->rufrag, u, n);
                p->rufrag[n] = 0;
                p->have_remote = 1;
                /* Candidates may also come inside the description. */
                for (const char *c = strstr(value, "a=candidate:"); c; c = strstr(c + 1, "a=candidate:")) {
                    struct sockaddr_in a;
                    int comp;
                    if (parse_candidate(c, &a, &comp) == 0 && comp == 1 && (ntohl(a.sin_addr.s_addr) >> 24) == 127 &&
                        p->nremote < MAX_REMOTE)
                        p->remote[p->nremote++] = a;
                }
                maybe_connect(p);
            }
        }
    } else if (type == 2) {
        struct sockaddr_in a;
        int comp = 0;
        int r = value ? parse_candidate(value, &a, &comp) : -1;
        if (r < 0) {
            rc = -1;
        } else if (r == 0 && comp == 1 && (ntohl(a.sin_addr.s_addr) >> 24) == 127) {
            int dup = 0;
            for (int i = 0; i < p->nremote; i++) dup |= same_addr(&p->remote[i], &a);
            if (!dup && p->nremote < MAX_REMOTE) p->remote[p->nremote++] = a;
            maybe_connect(p);
        }
    } else if (type != 3) {
        rc = -1;
    }
    pthread_mutex_unlock(&ice_lock);
    free(value);
    return rc;
}

JNIEXPORT jint JNICALL Java_jp_pridanex_emulator_NetplayIce_send(JNIEnv *env, jclass cls, jlong pid, jbyteArray packet) {
    (void) cls;
    if (!packet) return -1;
    jsize n = (*env)->GetArrayLength(env, packet);
    if (n > 65000) return -1;
    unsigned char *buf = malloc((size_t) n + 1);
    if (!buf) return -1;
    buf[0] = 'D';
    (*env)->GetByteArrayRegion(env, packet, 0, n, (jbyte *) buf + 1);
    int rc = -1;
    pthread_mutex_lock(&ice_lock);
    peer *p = handle_get(&peers, pid);
    if (p && p->state >= ST_CONNECTED && p->state <= ST_COMPLETED &&
        sendto(p->fd, buf, (size_t) n + 1, MSG_DONTWAIT, (struct sockaddr *) &p->selected, sizeof p->selected) ==
            (ssize_t) n + 1)
        rc = 0;
    pthread_mutex_unlock(&ice_lock);
    free(buf);
    return rc;
}

JNIEXPORT jbyteArray JNICALL Java_jp_pridanex_emulator_NetplayIce_poll(JNIEnv *env, jclass cls, jlong gid) {
    (void) cls;
    struct pollfd fds[64];
    int64_t owners[64];
    pthread_mutex_lock(&ice_lock);
    group *g = handle_get(&groups, gid);
    if (!g) {
        pthread_mutex_unlock(&ice_lock);
        poll(NULL, 0, 50);
        return NULL;
    }
    int nf = 0;
    if (!g->head) {
        int64_t now = now_ms();
        for (int i = 0; i < peers.count && nf < 64; i++) {
            peer *p = peers.ptrs[i];
            if (p->group != gid) continue;
            /* Connectivity checks go to every remote candidate until one succeeds. */
            if (p->state == ST_CONNECTING) {
                if (now - p->connect_start > CONNECT_TIMEOUT_MS) {
                    set_state(p, ST_FAILED);
                } else if (now >= p->next_check) {
                    for (int k = 0; k < p->nremote; k++) send_check(p, &p->remote[k], 'C');
                    p->next_check = now + CHECK_INTERVAL_MS;
                }
            }
            fds[nf].fd = p->fd;
            fds[nf].events = POLLIN;
            fds[nf].revents = 0;
            owners[nf++] = p->id;
        }
    }
    if (!g->head) {
        g->polling++;
        pthread_mutex_unlock(&ice_lock);
        int r = poll(fds, (nfds_t) nf, nf ? 100 : 50);
        pthread_mutex_lock(&ice_lock);
        g = handle_get(&groups, gid);
        if (g) g->polling--;
        for (int i = 0; g && r > 0 && i < nf; i++) {
            if (!(fds[i].revents & POLLIN)) continue;
            peer *p = handle_get(&peers, owners[i]);
            if (!p || p->fd != fds[i].fd) continue;
            unsigned char buf[2048];
            for (int k = 0; k < 32; k++) {
                struct sockaddr_in from;
                socklen_t fl = sizeof from;
                ssize_t got = recvfrom(p->fd, buf, sizeof buf, MSG_DONTWAIT, (struct sockaddr *) &from, &fl);
                if (got < 0) break;
                receive(g, p, buf, (size_t) got, &from);
            }
        }
        if (g && !g->polling) {
            for (int i = 0; i < g->ndead; i++) close(g->dead_fds[i]);
            g->ndead = 0;
        }
    }
    event *e = g ? g->head : NULL;
    if (e) {
        g->head = e->next;
        if (!g->head) g->tail = NULL;
    }
    pthread_mutex_unlock(&ice_lock);
    if (!e) return NULL;
    jbyteArray r = (*env)->NewByteArray(env, (jsize) e->len);
    if (r) (*env)->SetByteArrayRegion(env, r, 0, (jsize) e->len, (const jbyte *) e->data);
    free(e);
    return r;
}

JNIEXPORT jlong JNICALL Java_jp_pridanex_emulator_NetplayIce_dropped(JNIEnv *env, jclass cls, jlong pid) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&ice_lock);
    peer *p = handle_get(&peers, pid);
    int64_t n = p ? p->dropped : 0;
    pthread_mutex_unlock(&ice_lock);
    return n;
}

/* A server-reflexive candidate for the peer's socket seen at address:port (from a port mapping). */
JNIEXPORT jstring JNICALL Java_jp_pridanex_emulator_NetplayIce_mapped(JNIEnv *env, jclass cls, jlong pid,
                                                                    jstring jaddress, jint port) {
    (void) cls;
    char *address = jstr_dup(env, jaddress);
    if (!address) return NULL;
    struct in_addr ia;
    char text[64];
    if (inet_pton(AF_INET, address, &ia) != 1) {
        struct sockaddr_in a;
        int comp;
        if (parse_candidate(address, &a, &comp) != 0) {
            free(address);
            return NULL;
        }
        ia = a.sin_addr;
    }
    free(address);
    if (port < 1 || port > 65535 || !inet_ntop(AF_INET, &ia, text, sizeof text)) return NULL;
    char cand[192];
    int ok = 0;
    pthread_mutex_lock(&ice_lock);
    peer *p = handle_get(&peers, pid);
    if (p) {
        snprintf(cand, sizeof cand, "a=candidate:2 1 UDP 1694498815 %s %d typ srflx raddr 127.0.0.1 rport %d", text,
                 port, p->port);
        ok = 1;
    }
    pthread_mutex_unlock(&ice_lock);
    return ok ? jstr_new(env, cand) : NULL;
}

JNIEXPORT void JNICALL Java_jp_pridanex_emulator_NetplayIce_closePeer(JNIEnv *env, jclass cls, jlong pid) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&ice_lock);
    peer *p = handle_take(&peers, pid);
    if (p) release_fd(handle_get(&groups, p->group), p->fd);
    pthread_mutex_unlock(&ice_lock);
    free(p);
}

JNIEXPORT void JNICALL Java_jp_pridanex_emulator_NetplayIce_closeGroup(JNIEnv *env, jclass cls, jlong gid) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&ice_lock);
    group *g = handle_get(&groups, gid);
    if (g) {
        for (int i = peers.count - 1; i >= 0; i--) {
            peer *p = peers.ptrs[i];
            if (p->group != gid) continue;
            handle_take(&peers, p->id);
            release_fd(g, p->fd);
            free(p);
        }
        handle_take(&groups, gid);
        /* A poll still waiting on the sockets finds the group gone and returns without it. */
        if (g->polling) {
            for (int i = 0; i < g->ndead; i++) close(g->dead_fds[i]);
            g->ndead = 0;
        }
    }
    pthread_mutex_unlock(&ice_lock);
    if (g) free_group(g);
}
