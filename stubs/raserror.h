/* Stand-in for Windows: the RAS error codes of <raserror.h> that jdlite.c and windows.c use. */
#ifndef JDLITE_STUB_RASERROR_H
#define JDLITE_STUB_RASERROR_H

#define RASBASE 600
#define ERROR_BUFFER_TOO_SMALL (RASBASE+3)
#define ERROR_CANNOT_FIND_PHONEBOOK_ENTRY (RASBASE+23)
#define ERROR_NO_ANSWER (RASBASE+78)
#define ERROR_AUTHENTICATION_FAILURE (RASBASE+91)

#endif
