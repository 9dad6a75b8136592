/* Stand-in for Windows' RAS service and modem line: the part of <ras.h> that jdlite.c
   uses, with the SDK's names and values, implemented on Linux in windows.c.
   The phonebook is the INI file named by $RASPHONE. */
#ifndef JDLITE_STUB_RAS_H
#define JDLITE_STUB_RAS_H

#include <windows.h>

#define RAS_MaxEntryName 256
#define UNLEN 256
#define PWLEN 256
#define WM_RASDIALEVENT 0xCCCD

typedef struct HRASCONN__ *HRASCONN, **LPHRASCONN;

#define RASCS_DONE 0x2000
typedef enum tagRASCONNSTATE {
    RASCS_OpenPort = 0, RASCS_PortOpened, RASCS_ConnectDevice,
    RASCS_Connected = RASCS_DONE, RASCS_Disconnected
} RASCONNSTATE;

typedef VOID (WINAPI *RASDIALFUNC)(UINT, RASCONNSTATE, DWORD);

typedef struct tagRASENTRYNAMEA {
    DWORD dwSize;
    CHAR szEntryName[RAS_MaxEntryName + 1];
} RASENTRYNAMEA, *LPRASENTRYNAMEA;

typedef struct tagRASCONNA {
    DWORD dwSize;
    HRASCONN hrasconn;
    CHAR szEntryName[RAS_MaxEntryName + 1];
} RASCONNA, *LPRASCONNA;

typedef struct tagRASCONNSTATUSA {
    DWORD dwSize;
    RASCONNSTATE rasconnstate;
    DWORD dwError;
} RASCONNSTATUSA, *LPRASCONNSTATUSA;

typedef struct tagRASDIALPARAMSA {
    DWORD dwSize;
    CHAR szEntryName[RAS_MaxEntryName + 1];
    CHAR szUserName[UNLEN + 1];
    CHAR szPassword[PWLEN + 1];
} RASDIALPARAMSA, *LPRASDIALPARAMSA;

typedef struct tagRASDIALEXTENSIONS RASDIALEXTENSIONS, *LPRASDIALEXTENSIONS;

typedef struct _RAS_STATS {
    DWORD dwSize;
    DWORD dwBps;
} RAS_STATS, *PRAS_STATS;

DWORD WINAPI RasEnumEntriesA(LPCSTR reserved, LPCSTR lpszPhonebook, LPRASENTRYNAMEA lprasentryname, LPDWORD lpcb, LPDWORD lpcEntries);
DWORD WINAPI RasEnumConnectionsA(LPRASCONNA lprasconn, LPDWORD lpcb, LPDWORD lpcConnections);
DWORD WINAPI RasGetConnectStatusA(HRASCONN hrasconn, LPRASCONNSTATUSA lprasconnstatus);
DWORD WINAPI RasGetEntryDialParamsA(LPCSTR lpszPhonebook, LPRASDIALPARAMSA lprasdialparams, LPBOOL lpfPassword);
DWORD WINAPI RasDialA(LPRASDIALEXTENSIONS lpRasDialExtensions, LPCSTR lpszPhonebook, LPRASDIALPARAMSA lpRasDialParams,
                      DWORD dwNotifierType, LPVOID lpvNotifier, LPHRASCONN lphRasConn);
DWORD WINAPI RasHangUpA(HRASCONN hrasconn);
DWORD WINAPI RasGetConnectionStatistics(HRASCONN hRasConn, RAS_STATS *lpStatistics);

#endif
