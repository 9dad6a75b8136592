/*
 * Stand-in for Windows on Linux: the RAS service and its modem line (ras.h), the
 * registry, Sleep and GetTickCount (windows.h), as far as jdlite.c calls them.
 * Its files are read anew on each call:
 *   $RASPHONE  the phonebook; each [section] an entry with PhoneNumber, User and
 *              Password (the saved credentials, which the far end accepts) and Speed (bps)
 *   $WINREG    the registry; each [section] a key such as HKEY_CURRENT_USER\RemoteAccess
 * A dial ends about a second later on a thread of its own.
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <windows.h>
#include <ras.h>
#include <raserror.h>

#define DIAL_TIME 1000  /* msec the line takes to answer */

/* the name in a "[section]" line, NULL for other lines */
static char *sectionName(char *line) {
    char *end = strchr(line, ']');
    if (line[0] != '[' || end == NULL) return NULL;
    *end = '\0';
    return line + 1;
}

/* Looks up key in [section] of the INI file that the variable var names and copies
   its value into out; a NULL key only looks for the section. 1 where found. */
static int iniGet(const char *var, const char *section, const char *key, char *out, size_t size) {
    const char *path = getenv(var);
    FILE *f = path != NULL ? fopen(path, "r") : NULL;
    char line[1024], *name, *eq;
    int in = 0, found = 0;
    if (f == NULL) return 0;
    while (!found && fgets(line, sizeof(line), f) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        if ((name = sectionName(line)) != NULL) {
            in = strcasecmp(name, section) == 0;
            found = in && key == NULL;
        } else if (in && key != NULL && (eq = strchr(line, '=')) != NULL) {
            *eq = '\0';
            if ((found = strcasecmp(line, key) == 0)) snprintf(out, size, "%s", eq + 1);
        }
    }
    fclose(f);
    return found;
}

/* RAS */

struct conn {
    HRASCONN handle;
    CHAR entry[RAS_MaxEntryName + 1], user[UNLEN + 1], password[PWLEN + 1];
    RASCONNSTATE state;
    DWORD error;
    RASDIALFUNC notify;
    struct conn *next;
};

static struct conn *conns;  /* the connections not yet hung up */
static ULONG_PTR lastHandle;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* the connection of a handle, NULL once hung up; the lock is held */
static struct conn *findConn(HRASCONN handle) {
    struct conn *c = conns;
    while (c != NULL && c->handle != handle) c = c->next;
    return c;
}

DWORD WINAPI RasEnumEntriesA(LPCSTR reserved, LPCSTR lpszPhonebook, LPRASENTRYNAMEA lprasentryname,
                             LPDWORD lpcb, LPDWORD lpcEntries) {
    const char *path = getenv("RASPHONE");
    FILE *f = path != NULL ? fopen(path, "r") : NULL;
    char line[1024], *name;
    DWORD n = 0;
    while (f != NULL && fgets(line, sizeof(line), f) != NULL) {
        if ((name = sectionName(line)) == NULL) continue;
        if ((n + 1) * sizeof(RASENTRYNAMEA) <= *lpcb) {
            lprasentryname[n].dwSize = sizeof(RASENTRYNAMEA);
            snprintf(lprasentryname[n].szEntryName, RAS_MaxEntryName + 1, "%s", name);
        }
        n++;
    }
    if (f != NULL) fclose(f);
    *lpcEntries = n;
    if (n * sizeof(RASENTRYNAMEA) > *lpcb) {
        *lpcb = n * sizeof(RASENTRYNAMEA);
        return ERROR_BUFFER_TOO_SMALL;
    }
    return 0;
}

DWORD WINAPI RasGetEntryDialParamsA(LPCSTR lpszPhonebook, LPRASDIALPARAMSA lprasdialparams, LPBOOL lpfPassword) {
    const char *entry = lprasdialparams->szEntryName;
    if (!iniGet("RASPHONE", entry, NULL, NULL, 0)) return ERROR_CANNOT_FIND_PHONEBOOK_ENTRY;
    lprasdialparams->szUserName[0] = lprasdialparams->szPassword[0] = '\0';
    iniGet("RASPHONE", entry, "User", lprasdialparams->szUserName, UNLEN + 1);
    *lpfPassword = iniGet("RASPHONE", entry, "Password", lprasdialparams->szPassword, PWLEN + 1);
    return 0;
}

/* the modem line: after DIAL_TIME the far end answers, or not */
static void *dialLine(void *handle) {
    CHAR phone[128] = "", user[UNLEN + 1] = "", password[PWLEN + 1] = "";
    RASDIALFUNC notify = NULL;
    RASCONNSTATE state = RASCS_Disconnected;
    DWORD error = 0;
    struct conn *c;
    Sleep(DIAL_TIME);
    pthread_mutex_lock(&lock);
    if ((c = findConn(handle)) != NULL) {
        iniGet("RASPHONE", c->entry, "PhoneNumber", phone, sizeof(phone));
        iniGet("RASPHONE", c->entry, "User", user, sizeof(user));
        iniGet("RASPHONE", c->entry, "Password", password, sizeof(password));
        if (phone[0] == '\0') c->error = ERROR_NO_ANSWER;
        else if (strcmp(c->user, user) != 0 || strcmp(c->password, password) != 0)
            c->error = ERROR_AUTHENTICATION_FAILURE;
        else c->state = RASCS_Connected;
        notify = c->notify;
        state = c->state;
        error = c->error;
    }
    pthread_mutex_unlock(&lock);
    if (notify != NULL) notify(WM_RASDIALEVENT, state, error);
    return NULL;
}

DWORD WINAPI RasDialA(LPRASDIALEXTENSIONS lpRasDialExtensions, LPCSTR lpszPhonebook, LPRASDIALPARAMSA lpRasDialParams,
                      DWORD dwNotifierType, LPVOID lpvNotifier, LPHRASCONN lphRasConn) {
    struct conn *c;
    pthread_t thread;
    if (!iniGet("RASPHONE", lpRasDialParams->szEntryName, NULL, NULL, 0)) return ERROR_CANNOT_FIND_PHONEBOOK_ENTRY;
    c = calloc(1, sizeof(struct conn));
    strcpy(c->entry, lpRasDialParams->szEntryName);
    strcpy(c->user, lpRasDialParams->szUserName);
    strcpy(c->password, lpRasDialParams->szPassword);
    c->state = RASCS_ConnectDevice;
    c->notify = dwNotifierType == 0 ? (RASDIALFUNC)lpvNotifier : NULL;
    pthread_mutex_lock(&lock);
    c->handle = *lphRasConn = (HRASCONN)++lastHandle;
    c->next = conns;
    conns = c;
    pthread_mutex_unlock(&lock);
    pthread_create(&thread, NULL, dialLine, c->handle);
    pthread_detach(thread);
    return 0;
}

DWORD WINAPI RasEnumConnectionsA(LPRASCONNA lprasconn, LPDWORD lpcb, LPDWORD lpcConnections) {
    struct conn *c;
    DWORD n = 0;
    pthread_mutex_lock(&lock);
    for (c = conns; c != NULL; c = c->next) {
        if ((n + 1) * sizeof(RASCONNA) <= *lpcb) {
            lprasconn[n].dwSize = sizeof(RASCONNA);
            lprasconn[n].hrasconn = c->handle;
            strcpy(lprasconn[n].szEntryName, c->entry);
        }
        n++;
    }
    pthread_mutex_unlock(&lock);
    *lpcConnections = n;
    if (n * sizeof(RASCONNA) > *lpcb) {
        *lpcb = n * sizeof(RASCONNA);
        return ERROR_BUFFER_TOO_SMALL;
    }
    return 0;
}

DWORD WINAPI RasGetConnectStatusA(HRASCONN hrasconn, LPRASCONNSTATUSA lprasconnstatus) {
    struct conn *c;
    pthread_mutex_lock(&lock);
    if ((c = findConn(hrasconn)) != NULL) {
        lprasconnstatus->rasconnstate = c->state;
        lprasconnstatus->dwError = c->error;
    }
    pthread_mutex_unlock(&lock);
    return c != NULL ? 0 : ERROR_INVALID_HANDLE;
}

DWORD WINAPI RasHangUpA(HRASCONN hrasconn) {
    struct conn **p, *c = NULL;
    pthread_mutex_lock(&lock);
    for (p = &conns; *p != NULL; p = &(*p)->next)
        if ((*p)->handle == hrasconn) {
            c = *p;
            *p = c->next;
            break;
        }
    pthread_mutex_unlock(&lock);
    free(c);
    return c != NULL ? 0 : ERROR_INVALID_HANDLE;
}

DWORD WINAPI RasGetConnectionStatistics(HRASCONN hRasConn, RAS_STATS *lpStatistics) {
    CHAR speed[32] = "0";
    struct conn *c;
    pthread_mutex_lock(&lock);
    if ((c = findConn(hRasConn)) != NULL) iniGet("RASPHONE", c->entry, "Speed", speed, sizeof(speed));
    pthread_mutex_unlock(&lock);
    lpStatistics->dwBps = strtoul(speed, NULL, 10);
    return c != NULL ? 0 : ERROR_INVALID_HANDLE;
}

/* the registry: an open key is its path, "HKEY_CURRENT_USER\RemoteAccess" */

LONG WINAPI RegOpenKeyExA(HKEY hKey, LPCSTR lpSubKey, DWORD ulOptions, REGSAM samDesired, PHKEY phkResult) {
    char path[1024];
    snprintf(path, sizeof(path), "%s\\%s", hKey == HKEY_CURRENT_USER ? "HKEY_CURRENT_USER" : (char *)hKey, lpSubKey);
    if (!iniGet("WINREG", path, NULL, NULL, 0)) return ERROR_FILE_NOT_FOUND;
    *phkResult = (HKEY)strdup(path);
    return ERROR_SUCCESS;
}

LONG WINAPI RegQueryValueExA(HKEY hKey, LPCSTR lpValueName, LPDWORD lpReserved, LPDWORD lpType,
                             LPBYTE lpData, LPDWORD lpcbData) {
    char value[1024];
    DWORD size;
    if (!iniGet("WINREG", (char *)hKey, lpValueName, value, sizeof(value))) return ERROR_FILE_NOT_FOUND;
    size = strlen(value) + 1;
    if (lpType != NULL) *lpType = REG_SZ;
    if (size > *lpcbData) {
        *lpcbData = size;
        return ERROR_MORE_DATA;
    }
    memcpy(lpData, value, size);
    *lpcbData = size;
    return ERROR_SUCCESS;
}

LONG WINAPI RegCloseKey(HKEY hKey) {
    free(hKey);
    return ERROR_SUCCESS;
}

VOID WINAPI Sleep(DWORD dwMilliseconds) {
    struct timespec ts;
    ts.tv_sec = dwMilliseconds / 1000;
    ts.tv_nsec = (dwMilliseconds % 1000) * 1000000L;
    nanosleep(&ts, NULL);
}

DWORD WINAPI GetTickCount(VOID) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (DWORD)(ts.tv_sec * 1000 + ts.tv_nsec / 1000000);
}
