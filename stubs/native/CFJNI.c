/* Stands in for the native CF file-encryption library (libCFJNI): the JNI layer of com.selvarel.cf.CFJni
 * over cfile.c. Handles are pointers to cf contexts; unknown handles give 12, Close(0) is a no-op reset. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include "com_selvarel_cf_CFJni.h"
#include "cfile.h"

#define CTX(h) ((cf_ctx *)(intptr_t)(h))

/* Copy of a Java byte[] (NULL for a null array); returns 0 when out of memory. */
static int get_bytes(JNIEnv *env, jbyteArray a, unsigned char **buf, size_t *len) {
    *buf = NULL; *len = 0;
    if (!a) return 1;
    *len = (size_t)(*env)->GetArrayLength(env, a);
    if (!(*buf = malloc(*len ? *len : 1))) return 0;
    (*env)->GetByteArrayRegion(env, a, 0, (jsize)*len, (jbyte *)*buf);
    return 1;
}

static jbyteArray new_bytes(JNIEnv *env, const unsigned char *d, size_t n) {
    jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
    if (a && n) (*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)d);
    return a;
}

static jobject new_obj(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    return c ? (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V")) : NULL;
}

static void set_int(JNIEnv *env, jobject o, const char *f, jint v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), f, "I"), v);
}

static jobject get_field(JNIEnv *env, jobject o, const char *f, const char *sig) {
    return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), f, sig));
}

static jobject union_bytes(JNIEnv *env, int ret, unsigned char *d, size_t n) {
    jobject o = new_obj(env, "com/selvarel/cf/UnionByteArray");
    if (o) {
        set_int(env, o, "ret", ret);
        if (ret == CF_OK && d)
            (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "bArray", "[B"),
                                   new_bytes(env, d, n));
    }
    free(d);
    return o;
}

static jobject union_handle(JNIEnv *env, int ret, cf_ctx *c) {
    jobject o = new_obj(env, "com/selvarel/cf/UnionHandle");
    if (o) {
        set_int(env, o, "ret", ret);
        (*env)->SetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "handle", "J"),
                             (jlong)(intptr_t)c);
    }
    return o;
}

static int write_path(JNIEnv *env, jstring path, const unsigned char *d, size_t n) {
    const char *p;
    int rc;
    if (!path) return CF_EPARAM;
    if (!(p = (*env)->GetStringUTFChars(env, path, NULL))) return CF_ENOMEM;
    rc = cf_write_file(p, d, n);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return rc;
}

static int read_path(JNIEnv *env, jstring path, unsigned char **d, size_t *n) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int rc = p ? cf_read_file(p, d, n) : CF_ENOMEM;
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    return rc;
}

/* Encrypt plain (NULL: the content the handle holds) into a CF image. */
static int save_to(jlong h, unsigned char *plain, size_t plen, unsigned char **out, size_t *olen) {
    int rc = cf_save(CTX(h), plain, plen, out, olen);
    free(plain);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_selvarel_cf_CFJni_Init(JNIEnv *env, jclass cls, jbyteArray key, jstring pwd) {
    unsigned char *k;
    size_t n;
    const char *p = pwd ? (*env)->GetStringUTFChars(env, pwd, NULL) : NULL;
    int rc = get_bytes(env, key, &k, &n) ? cf_init(k, n, p) : CF_ENOMEM;
    if (p) (*env)->ReleaseStringUTFChars(env, pwd, p);
    free(k);
    return rc;
}

JNIEXPORT jobject JNICALL Java_com_selvarel_cf_CFJni_Open___3B(JNIEnv *env, jclass cls, jbyteArray data) {
    unsigned char *d;
    size_t n;
    cf_ctx *c = NULL;
    int rc = get_bytes(env, data, &d, &n) ? cf_open(d, n, &c) : CF_ENOMEM;
    free(d);
    return union_handle(env, rc, c);
}

JNIEXPORT jobject JNICALL Java_com_selvarel_cf_CFJni_Open__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring path) {
    unsigned char *d = NULL;
    size_t n = 0;
    cf_ctx *c = NULL;
    int rc = path ? read_path(env, path, &d, &n) : CF_OK;
    if (rc == CF_OK) rc = cf_open(d, n, &c);
    free(d);
    return union_handle(env, rc, c);
}

JNIEXPORT jint JNICALL Java_com_selvarel_cf_CFJni_Close(JNIEnv *env, jclass cls, jlong h) {
    return h == 0 ? CF_OK : cf_close(CTX(h));
}

JNIEXPORT jint JNICALL Java_com_selvarel_cf_CFJni_Dec__JLjava_lang_String_2(JNIEnv *env, jclass cls, jlong h, jstring dest) {
    unsigned char *d = NULL;
    size_t n = 0;
    int rc = dest ? cf_dec(CTX(h), &d, &n) : CF_EPARAM;
    if (rc == CF_OK) rc = write_path(env, dest, d, n);
    free(d);
    return rc;
}

JNIEXPORT jobject JNICALL Java_com_selvarel_cf_CFJni_Dec__J(JNIEnv *env, jclass cls, jlong h) {
    unsigned char *d = NULL;
    size_t n = 0;
    int rc = cf_dec(CTX(h), &d, &n);
    return union_bytes(env, rc, d, n);
}

JNIEXPORT jint JNICALL Java_com_selvarel_cf_CFJni_Save__JLjava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass cls,
        jlong h, jstring src, jstring dest) {
    unsigned char *p = NULL, *o = NULL;
    size_t pn = 0, on = 0;
    int rc = !cf_valid(CTX(h)) || !dest ? CF_EPARAM : src ? read_path(env, src, &p, &pn) : CF_OK;
    if (rc != CF_OK) return rc;                   /* p is NULL here */
    if ((rc = save_to(h, p, pn, &o, &on)) == CF_OK) rc = write_path(env, dest, o, on);
    free(o);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_selvarel_cf_CFJni_Save__J_3BLjava_lang_String_2(JNIEnv *env, jclass cls,
        jlong h, jbyteArray data, jstring dest) {
    unsigned char *p, *o = NULL;
    size_t pn, on = 0;
    int rc;
    if (!dest) return CF_EPARAM;
    if (!get_bytes(env, data, &p, &pn)) return CF_ENOMEM;
    if ((rc = save_to(h, p, pn, &o, &on)) == CF_OK) rc = write_path(env, dest, o, on);
    free(o);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_selvarel_cf_CFJni_AddPri(JNIEnv *env, jclass cls, jlong h, jobject pri) {
    unsigned char *cert = NULL;
    size_t cl = 0, nc = 0;
    jintArray ia;
    jint *cus = NULL;
    int rc;
    if (!pri || !cf_valid(CTX(h))) return CF_EPARAM;
    ia = get_field(env, pri, "customPri", "[I");
    if (!get_bytes(env, get_field(env, pri, "cert", "[B"), &cert, &cl)) return CF_ENOMEM;
    if (ia && (nc = (size_t)(*env)->GetArrayLength(env, ia)) > 0) {
        if (!(cus = malloc(nc * sizeof(jint)))) { free(cert); return CF_ENOMEM; }
        (*env)->GetIntArrayRegion(env, ia, 0, (jsize)nc, cus);
    }
    rc = cf_add_pri(CTX(h), cert, cl, (const int *)cus, nc);
    free(cert); free(cus);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_selvarel_cf_CFJni_AddExt(JNIEnv *env, jclass cls, jlong h, jobject ext) {
    unsigned char *d;
    size_t n;
    int rc;
    jclass ec;
    if (!ext) return CF_EPARAM;
    ec = (*env)->GetObjectClass(env, ext);
    if (!get_bytes(env, get_field(env, ext, "extAttr", "[B"), &d, &n)) return CF_ENOMEM;
    rc = cf_add_ext(CTX(h), (*env)->GetIntField(env, ext, (*env)->GetFieldID(env, ec, "nId", "I")), d, n);
    free(d);
    return rc;
}
