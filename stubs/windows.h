/* Stand-in for Windows: the part of <windows.h> that jdlite.c uses (types, errors,
   the registry, Sleep and GetTickCount), implemented on Linux in windows.c. */
#ifndef JDLITE_STUB_WINDOWS_H
#define JDLITE_STUB_WINDOWS_H

#include <stdint.h>

#define WINAPI
#define VOID void
#define TRUE 1
#define FALSE 0

typedef char CHAR;
typedef unsigned char BYTE, *LPBYTE;
typedef unsigned int UINT;
typedef int BOOL, *LPBOOL;
typedef int32_t LONG;
typedef uint32_t DWORD, *LPDWORD;
typedef uintptr_t ULONG_PTR;
typedef void *LPVOID;
typedef const char *LPCSTR;

#define ERROR_SUCCESS 0L
#define ERROR_FILE_NOT_FOUND 2L
#define ERROR_INVALID_HANDLE 6L
#define ERROR_MORE_DATA 234L

/* the registry: keys and values of the INI file named by $WINREG */
typedef struct HKEY__ *HKEY, **PHKEY;
typedef DWORD REGSAM;
#define HKEY_CURRENT_USER ((HKEY) (ULONG_PTR)((LONG)0x80000001))
#define KEY_QUERY_VALUE (0x0001)
#define REG_SZ (1)

LONG WINAPI RegOpenKeyExA(HKEY hKey, LPCSTR lpSubKey, DWORD ulOptions, REGSAM samDesired, PHKEY phkResult);
LONG WINAPI RegQueryValueExA(HKEY hKey, LPCSTR lpValueName, LPDWORD lpReserved, LPDWORD lpType, LPBYTE lpData, LPDWORD lpcbData);
LONG WINAPI RegCloseKey(HKEY hKey);

VOID WINAPI Sleep(DWORD dwMilliseconds);
DWORD WINAPI GetTickCount(VOID);

#endif
