/*
 * Stand-in for the C API of the PAX terminal's printer (libpaxapi, not served by any registry), as
 * far as the JNI stand-in libmonprnjni uses it. See paxapi.c.
 */
#ifndef STUB_PAXAPI_H
#define STUB_PAXAPI_H

unsigned char PrnInit(void);
unsigned char PrnStr(const char *text);
unsigned char PrnStart(const char *outPath);

#endif
