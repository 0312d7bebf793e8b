/*
 * Stand-in for libpaxapi, the PAX terminal's API library (not served by any registry), which
 * pax.util.MonPrinter loads before its JNI library. Only the printer calls that the app's print
 * path reaches: PrnInit empties the print buffer, PrnStr adds text (already in GB2312) to it, and
 * PrnStart prints it: the buffered bytes are appended to the file outPath (the paper), and the
 * buffer is emptied. 0 is success; 1 means the text could not be kept or printed.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "paxapi.h"

static char *buf;
static size_t len, cap;

unsigned char PrnInit(void)
{
    len = 0;
    return 0;
}

unsigned char PrnStr(const char *text)
{
    size_t n = strlen(text);
    if (len + n > cap) {
        size_t ncap = (len + n) * 2;
        char *nbuf = realloc(buf, ncap);
        if (nbuf == NULL)
            return 1;
        buf = nbuf;
        cap = ncap;
    }
    memcpy(buf + len, text, n);
    len += n;
    return 0;
}

unsigned char PrnStart(const char *outPath)
{
    FILE *f = fopen(outPath, "ab");
    if (f == NULL)
        return 1;
    size_t done = fwrite(buf, 1, len, f);
    int err = fclose(f);
    if (done != len || err != 0)
        return 1;
    len = 0;
    return 0;
}
