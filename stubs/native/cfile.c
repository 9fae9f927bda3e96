/* Stands in for the native CF file-encryption library (libcfile): a small CF file format over OpenSSL.
 *
 * File: "CF01" | u32 nPri { u32 certLen cert | u32 nCustom i32[nCustom] | u32 wrapLen wrap }
 *              | u32 nExt { i32 id | u32 len data } | iv[12] | tag[16] | AES-256-GCM ciphertext (to the end).
 * Integers are big-endian. cert = X.509 SubjectPublicKeyInfo DER; wrap = the 32-byte file key
 * encrypted to that cert with RSA-OAEP (SHA-256). The owner (the key given to cf_init) always gets an entry. */
#include "cfile.h"
#include <openssl/evp.h>
#include <openssl/rsa.h>
#include <openssl/rand.h>
#include <openssl/x509.h>
#include <openssl/pkcs12.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>

#define KEYLEN 32
#define IVLEN 12
#define TAGLEN 16
static const unsigned char MAGIC[4] = {'C', 'F', '0', '1'};

typedef struct { unsigned char *cert; size_t clen; int *cus; size_t ncus; unsigned char *wrap; size_t wlen; } pri_t;
typedef struct { int id; unsigned char *d; size_t len; } ext_t;
struct cf_ctx {
    cf_ctx *next;
    pri_t *pri; int npri;
    ext_t *ext; int next_;
    unsigned char iv[IVLEN], tag[TAGLEN];
    unsigned char *ct; size_t ctlen; int has_payload;
};

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static EVP_PKEY *g_key;                 /* current user's private key */
static unsigned char *g_spki; static size_t g_spki_len;
static cf_ctx *g_open;                  /* live handles */

static void *dup_mem(const void *p, size_t n) { void *r = malloc(n ? n : 1); if (r && n) memcpy(r, p, n); return r; }

static void set_key(EVP_PKEY *k, unsigned char *spki, size_t sl) {
    pthread_mutex_lock(&mu);
    EVP_PKEY_free(g_key); OPENSSL_free(g_spki);
    g_key = k; g_spki = spki; g_spki_len = sl;
    pthread_mutex_unlock(&mu);
}

/* A reference to the current key and a copy of its public key, or NULL when not initialized. */
static EVP_PKEY *take_key(unsigned char **spki, size_t *sl) {
    EVP_PKEY *k = NULL;
    pthread_mutex_lock(&mu);
    if (g_key && (*spki = dup_mem(g_spki, g_spki_len)) != NULL) {
        EVP_PKEY_up_ref(g_key); k = g_key; *sl = g_spki_len;
    }
    pthread_mutex_unlock(&mu);
    return k;
}

int cf_init(const unsigned char *key, size_t len, const char *pwd) {
    const unsigned char *p = key;
    EVP_PKEY *k;
    unsigned char *spki = NULL;
    int sl;
    if (!key || !len) { set_key(NULL, NULL, 0); return CF_EPARAM; }
    k = d2i_AutoPrivateKey(NULL, &p, (long)len);
    if (!k) {                           /* maybe an encrypted PKCS#8 under pwd */
        X509_SIG *sig;
        p = key;
        if ((sig = d2i_X509_SIG(NULL, &p, (long)len)) != NULL) {
            PKCS8_PRIV_KEY_INFO *inf = PKCS8_decrypt(sig, pwd ? pwd : "", pwd ? (int)strlen(pwd) : 0);
            X509_SIG_free(sig);
            if (!inf) { set_key(NULL, NULL, 0); return CF_EPWD; }
            k = EVP_PKCS82PKEY(inf);
            PKCS8_PRIV_KEY_INFO_free(inf);
        }
    }
    if (!k || EVP_PKEY_get_base_id(k) != EVP_PKEY_RSA || (sl = i2d_PUBKEY(k, &spki)) <= 0) {
        EVP_PKEY_free(k); set_key(NULL, NULL, 0); return CF_ECERT;
    }
    set_key(k, spki, (size_t)sl);
    return CF_OK;
}

/* ---- contexts ---- */

static void free_ctx(cf_ctx *c) {
    int i;
    for (i = 0; i < c->npri; i++) { free(c->pri[i].cert); free(c->pri[i].cus); free(c->pri[i].wrap); }
    for (i = 0; i < c->next_; i++) free(c->ext[i].d);
    free(c->pri); free(c->ext); free(c->ct); free(c);
}

int cf_valid(cf_ctx *c) {
    cf_ctx *i;
    pthread_mutex_lock(&mu);
    for (i = g_open; i && i != c; i = i->next) ;
    pthread_mutex_unlock(&mu);
    return c && i == c;
}

int cf_close(cf_ctx *c) {
    cf_ctx **pp;
    int found;
    pthread_mutex_lock(&mu);
    for (pp = &g_open; *pp && *pp != c; pp = &(*pp)->next) ;
    found = c && *pp == c;
    if (found) *pp = c->next;
    pthread_mutex_unlock(&mu);
    if (!found) return CF_EPARAM;
    free_ctx(c);
    return CF_OK;
}

/* Big-endian reader over a CF file image. */
typedef struct { const unsigned char *p; size_t left; } rd_t;
static int rd_u32(rd_t *r, size_t *v) {
    if (r->left < 4) return 0;
    *v = ((size_t)r->p[0] << 24) | ((size_t)r->p[1] << 16) | ((size_t)r->p[2] << 8) | r->p[3];
    r->p += 4; r->left -= 4;
    return 1;
}
static unsigned char *rd_bytes(rd_t *r, size_t n) {
    unsigned char *d;
    if (r->left < n || !(d = dup_mem(r->p, n))) return NULL;
    r->p += n; r->left -= n;
    return d;
}

static int parse(cf_ctx *c, const unsigned char *data, size_t len) {
    rd_t r = { data, len };
    size_t n, i, j, v = 0;
    if (len < 4 || memcmp(data, MAGIC, 4)) return CF_EBADTAG;
    r.p += 4; r.left -= 4;
    if (!rd_u32(&r, &n) || n > r.left / 12) return CF_ETAMPER;
    c->pri = calloc(n ? n : 1, sizeof(pri_t));
    if (!c->pri) return CF_ENOMEM;
    for (i = 0; i < n; i++) {
        pri_t *p = &c->pri[c->npri++];           /* counted first, so free_ctx frees a partial entry */
        if (!rd_u32(&r, &p->clen) || !(p->cert = rd_bytes(&r, p->clen))) return CF_ETAMPER;
        if (!rd_u32(&r, &p->ncus) || p->ncus > r.left / 4) return CF_ETAMPER;
        if (!(p->cus = calloc(p->ncus ? p->ncus : 1, sizeof(int)))) return CF_ENOMEM;
        for (j = 0; j < p->ncus; j++) { rd_u32(&r, &v); p->cus[j] = (int)(unsigned)v; }
        if (!rd_u32(&r, &p->wlen) || !(p->wrap = rd_bytes(&r, p->wlen))) return CF_ETAMPER;
    }
    if (!rd_u32(&r, &n) || n > r.left / 8) return CF_ETAMPER;
    c->ext = calloc(n ? n : 1, sizeof(ext_t));
    if (!c->ext) return CF_ENOMEM;
    for (i = 0; i < n; i++) {
        ext_t *e = &c->ext[c->next_++];
        if (!rd_u32(&r, &v)) return CF_ETAMPER;
        e->id = (int)(unsigned)v;
        if (!rd_u32(&r, &e->len) || !(e->d = rd_bytes(&r, e->len))) return CF_ETAMPER;
    }
    if (r.left < IVLEN + TAGLEN) return CF_ETAMPER;
    memcpy(c->iv, r.p, IVLEN); memcpy(c->tag, r.p + IVLEN, TAGLEN);
    r.p += IVLEN + TAGLEN; r.left -= IVLEN + TAGLEN;
    c->ctlen = r.left;
    if (!(c->ct = rd_bytes(&r, r.left))) return CF_ENOMEM;
    c->has_payload = 1;
    return CF_OK;
}

int cf_open(const unsigned char *data, size_t len, cf_ctx **out) {
    cf_ctx *c = calloc(1, sizeof(cf_ctx));
    int rc;
    *out = NULL;
    if (!c) return CF_ENOMEM;
    if (data && (rc = parse(c, data, len)) != CF_OK) { free_ctx(c); return rc; }
    pthread_mutex_lock(&mu);
    c->next = g_open; g_open = c;
    pthread_mutex_unlock(&mu);
    *out = c;
    return CF_OK;
}

/* ---- readers (Pri) and extensions (Ext) ---- */

static int find_pri(cf_ctx *c, const unsigned char *cert, size_t clen) {
    int i;
    for (i = 0; i < c->npri; i++)
        if (c->pri[i].clen == clen && !memcmp(c->pri[i].cert, cert, clen)) return i;
    return -1;
}

int cf_add_pri(cf_ctx *c, const unsigned char *cert, size_t clen, const int *cus, size_t ncus) {
    const unsigned char *p = cert;
    EVP_PKEY *k;
    int i, *nc;
    pri_t *np;
    if (!cf_valid(c) || !cert || !clen) return CF_EPARAM;
    k = d2i_PUBKEY(NULL, &p, (long)clen);
    i = k && EVP_PKEY_get_base_id(k) == EVP_PKEY_RSA && p == cert + clen;
    EVP_PKEY_free(k);
    if (!i) return CF_ECERT;
    if (!(nc = dup_mem(cus, ncus * sizeof(int)))) return CF_ENOMEM;
    if ((i = find_pri(c, cert, clen)) >= 0) {          /* known reader: new custom rights */
        free(c->pri[i].cus); c->pri[i].cus = nc; c->pri[i].ncus = ncus;
        return CF_OK;
    }
    if (!(np = realloc(c->pri, (c->npri + 1) * sizeof(pri_t)))) { free(nc); return CF_ENOMEM; }
    c->pri = np;
    np = &c->pri[c->npri];
    memset(np, 0, sizeof(*np));
    if (!(np->cert = dup_mem(cert, clen))) { free(nc); return CF_ENOMEM; }
    np->clen = clen; np->cus = nc; np->ncus = ncus;
    c->npri++;
    return CF_OK;
}

int cf_add_ext(cf_ctx *c, int id, const unsigned char *d, size_t len) {
    ext_t *ne;
    unsigned char *nd;
    int i;
    if (!cf_valid(c)) return CF_EPARAM;
    if (!(nd = dup_mem(d, len))) return CF_ENOMEM;
    for (i = 0; i < c->next_; i++)
        if (c->ext[i].id == id) { free(c->ext[i].d); c->ext[i].d = nd; c->ext[i].len = len; return CF_OK; }
    if (!(ne = realloc(c->ext, (c->next_ + 1) * sizeof(ext_t)))) { free(nd); return CF_ENOMEM; }
    c->ext = ne;
    c->ext[c->next_].id = id; c->ext[c->next_].d = nd; c->ext[c->next_].len = len;
    c->next_++;
    return CF_OK;
}

/* ---- crypto ---- */

static int rsa_op(int enc, EVP_PKEY *k, const unsigned char *in, size_t n, unsigned char **out, size_t *olen) {
    EVP_PKEY_CTX *x = EVP_PKEY_CTX_new(k, NULL);
    int ok = x && (enc ? EVP_PKEY_encrypt_init(x) : EVP_PKEY_decrypt_init(x)) > 0
        && EVP_PKEY_CTX_set_rsa_padding(x, RSA_PKCS1_OAEP_PADDING) > 0
        && EVP_PKEY_CTX_set_rsa_oaep_md(x, EVP_sha256()) > 0
        && EVP_PKEY_CTX_set_rsa_mgf1_md(x, EVP_sha256()) > 0
        && (enc ? EVP_PKEY_encrypt(x, NULL, olen, in, n) : EVP_PKEY_decrypt(x, NULL, olen, in, n)) > 0
        && (*out = malloc(*olen)) != NULL;
    if (ok && (enc ? EVP_PKEY_encrypt(x, *out, olen, in, n) : EVP_PKEY_decrypt(x, *out, olen, in, n)) <= 0) {
        free(*out); *out = NULL; ok = 0;
    }
    EVP_PKEY_CTX_free(x);
    return ok;
}

/* AES-256-GCM with the magic as associated data; on decrypt a bad tag fails. */
static int gcm(int enc, const unsigned char *key, const unsigned char *iv, unsigned char *tag,
               const unsigned char *in, size_t n, unsigned char *out) {
    EVP_CIPHER_CTX *x = EVP_CIPHER_CTX_new();
    size_t off = 0;
    int l, ok = x && EVP_CipherInit_ex(x, EVP_aes_256_gcm(), NULL, NULL, NULL, enc)
        && EVP_CIPHER_CTX_ctrl(x, EVP_CTRL_GCM_SET_IVLEN, IVLEN, NULL)
        && EVP_CipherInit_ex(x, NULL, NULL, key, iv, enc)
        && EVP_CipherUpdate(x, NULL, &l, MAGIC, 4)
        && (enc || EVP_CIPHER_CTX_ctrl(x, EVP_CTRL_GCM_SET_TAG, TAGLEN, tag));
    while (ok && off < n) {
        int chunk = n - off > (1 << 24) ? (1 << 24) : (int)(n - off);
        ok = EVP_CipherUpdate(x, out + off, &l, in + off, chunk);
        off += chunk;
    }
    ok = ok && EVP_CipherFinal_ex(x, out + off, &l)
        && (!enc || EVP_CIPHER_CTX_ctrl(x, EVP_CTRL_GCM_GET_TAG, TAGLEN, tag));
    EVP_CIPHER_CTX_free(x);
    return ok;
}

/* The file key from the current user's entry. */
static int unwrap(cf_ctx *c, EVP_PKEY *k, const unsigned char *spki, size_t sl, unsigned char *fk) {
    unsigned char *o = NULL;
    size_t ol = 0;
    int i = find_pri(c, spki, sl);
    if (i < 0 || !c->pri[i].wrap || !c->pri[i].wlen) return CF_ENOPERM;
    if (!rsa_op(0, k, c->pri[i].wrap, c->pri[i].wlen, &o, &ol) || ol != KEYLEN) { free(o); return CF_ERSADEC; }
    memcpy(fk, o, KEYLEN);
    OPENSSL_cleanse(o, ol); free(o);
    return CF_OK;
}

static void put_u32(unsigned char **p, size_t v) {
    (*p)[0] = (unsigned char)(v >> 24); (*p)[1] = (unsigned char)(v >> 16);
    (*p)[2] = (unsigned char)(v >> 8); (*p)[3] = (unsigned char)v;
    *p += 4;
}
static void put(unsigned char **p, const void *d, size_t n) { if (n) memcpy(*p, d, n); *p += n; }

int cf_save(cf_ctx *c, const unsigned char *plain, size_t plen, unsigned char **out, size_t *olen) {
    unsigned char fk[KEYLEN], *spki = NULL, *w;
    size_t sl = 0, total, j;
    EVP_PKEY *k;
    int i, rc = CF_OK;
    *out = NULL;
    if (!cf_valid(c)) return CF_EPARAM;
    if (!plain && !c->has_payload) return CF_EPARAM;
    if (!(k = take_key(&spki, &sl))) return CF_EINIT;
    if (plain) {                                   /* new content: new file key, every reader re-wrapped */
        unsigned char *ct = malloc(plen ? plen : 1);
        if (!ct) { rc = CF_ENOMEM; goto done; }
        if (RAND_bytes(fk, KEYLEN) != 1 || RAND_bytes(c->iv, IVLEN) != 1
                || !gcm(1, fk, c->iv, c->tag, plain, plen, ct)) { free(ct); rc = CF_EUNKNOWN; goto done; }
        free(c->ct); c->ct = ct; c->ctlen = plen; c->has_payload = 1;
        for (i = 0; i < c->npri; i++) { free(c->pri[i].wrap); c->pri[i].wrap = NULL; c->pri[i].wlen = 0; }
    } else if ((rc = unwrap(c, k, spki, sl, fk)) != CF_OK) {
        goto done;                                 /* only a reader may re-save */
    }
    if (find_pri(c, spki, sl) < 0 && (rc = cf_add_pri(c, spki, sl, NULL, 0)) != CF_OK) goto done;
    for (i = 0; i < c->npri; i++) {
        const unsigned char *p = c->pri[i].cert;
        EVP_PKEY *pub;
        if (c->pri[i].wrap) continue;
        pub = d2i_PUBKEY(NULL, &p, (long)c->pri[i].clen);
        j = pub && rsa_op(1, pub, fk, KEYLEN, &c->pri[i].wrap, &c->pri[i].wlen);
        EVP_PKEY_free(pub);
        if (!j) { rc = CF_ERSAENC; goto done; }
    }
    total = 4 + 4 + 4 + IVLEN + TAGLEN + c->ctlen;
    for (i = 0; i < c->npri; i++) total += 12 + c->pri[i].clen + 4 * c->pri[i].ncus + c->pri[i].wlen;
    for (i = 0; i < c->next_; i++) total += 8 + c->ext[i].len;
    if (!(*out = w = malloc(total))) { rc = CF_ENOMEM; goto done; }
    put(&w, MAGIC, 4);
    put_u32(&w, c->npri);
    for (i = 0; i < c->npri; i++) {
        pri_t *p = &c->pri[i];
        put_u32(&w, p->clen); put(&w, p->cert, p->clen);
        put_u32(&w, p->ncus);
        for (j = 0; j < p->ncus; j++) put_u32(&w, (unsigned)p->cus[j]);
        put_u32(&w, p->wlen); put(&w, p->wrap, p->wlen);
    }
    put_u32(&w, c->next_);
    for (i = 0; i < c->next_; i++) { put_u32(&w, (unsigned)c->ext[i].id); put_u32(&w, c->ext[i].len); put(&w, c->ext[i].d, c->ext[i].len); }
    put(&w, c->iv, IVLEN); put(&w, c->tag, TAGLEN); put(&w, c->ct, c->ctlen);
    *olen = total;
done:
    OPENSSL_cleanse(fk, KEYLEN);
    EVP_PKEY_free(k); free(spki);
    return rc;
}

int cf_dec(cf_ctx *c, unsigned char **out, size_t *olen) {
    unsigned char fk[KEYLEN], *spki = NULL;
    size_t sl = 0;
    EVP_PKEY *k;
    int rc;
    *out = NULL;
    if (!cf_valid(c) || !c->has_payload) return CF_EPARAM;
    if (!(k = take_key(&spki, &sl))) return CF_EINIT;
    if ((rc = unwrap(c, k, spki, sl, fk)) == CF_OK) {
        if (!(*out = malloc(c->ctlen ? c->ctlen : 1))) rc = CF_ENOMEM;
        else if (!gcm(0, fk, c->iv, c->tag, c->ct, c->ctlen, *out)) { free(*out); *out = NULL; rc = CF_ETAMPER; }
        else *olen = c->ctlen;
    }
    OPENSSL_cleanse(fk, KEYLEN);
    EVP_PKEY_free(k); free(spki);
    return rc;
}

/* ---- files ---- */

int cf_read_file(const char *path, unsigned char **out, size_t *len) {
    FILE *f = path ? fopen(path, "rb") : NULL;
    long n;
    *out = NULL;
    if (!f) return CF_EFILE;
    if (fseek(f, 0, SEEK_END) || (n = ftell(f)) < 0 || fseek(f, 0, SEEK_SET)) { fclose(f); return CF_EFILE; }
    if (!(*out = malloc(n ? (size_t)n : 1))) { fclose(f); return CF_ENOMEM; }
    if (fread(*out, 1, (size_t)n, f) != (size_t)n) { fclose(f); free(*out); *out = NULL; return CF_EFILE; }
    fclose(f);
    *len = (size_t)n;
    return CF_OK;
}

/* Written to a temporary file next to path, then renamed over it. */
int cf_write_file(const char *path, const unsigned char *d, size_t len) {
    size_t pl = path ? strlen(path) : 0;
    char *tmp = pl ? malloc(pl + 8) : NULL;
    FILE *f;
    int fd, ok;
    if (!tmp) return pl ? CF_ENOMEM : CF_EPARAM;
    memcpy(tmp, path, pl); memcpy(tmp + pl, ".XXXXXX", 8);
    if ((fd = mkstemp(tmp)) < 0) { free(tmp); return CF_EFILE; }
    fchmod(fd, 0644);
    f = fdopen(fd, "wb");
    ok = f && fwrite(d, 1, len, f) == len;
    ok = (f ? fclose(f) == 0 : (close(fd), 0)) && ok && rename(tmp, path) == 0;
    if (!ok) unlink(tmp);
    free(tmp);
    return ok ? CF_OK : CF_EFILE;
}
