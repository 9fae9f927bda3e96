/* Stands in for the native CF file-encryption library (libcfile): the file-format API used by CFJNI.c. */
#ifndef CFILE_H
#define CFILE_H
#include <stddef.h>

/* Status codes, as CryptManager's error map reads them. */
enum { CF_OK = 0, CF_EUNKNOWN = 1, CF_ENOPERM = 2, CF_ETAMPER = 4, CF_EFILE = 5, CF_EBADTAG = 6,
       CF_ENOMEM = 7, CF_EPWD = 8, CF_ECERT = 10, CF_EINIT = 11, CF_EPARAM = 12, CF_ENOATTR = 13,
       CF_ERSADEC = 15, CF_ERSAENC = 16 };

typedef struct cf_ctx cf_ctx;

int cf_init(const unsigned char *key, size_t len, const char *pwd);
/* data == NULL opens a new, empty context; otherwise data is parsed as a CF file. */
int cf_open(const unsigned char *data, size_t len, cf_ctx **out);
int cf_close(cf_ctx *c);                       /* also validates the handle */
int cf_valid(cf_ctx *c);
int cf_add_pri(cf_ctx *c, const unsigned char *cert, size_t clen, const int *cus, size_t ncus);
int cf_add_ext(cf_ctx *c, int id, const unsigned char *d, size_t len);
/* plain == NULL re-saves the content the context holds (needs read permission). Result is malloc'd. */
int cf_save(cf_ctx *c, const unsigned char *plain, size_t plen, unsigned char **out, size_t *olen);
int cf_dec(cf_ctx *c, unsigned char **out, size_t *olen);

int cf_read_file(const char *path, unsigned char **out, size_t *len);
int cf_write_file(const char *path, const unsigned char *d, size_t len);
#endif
