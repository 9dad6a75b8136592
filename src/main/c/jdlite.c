/*
 * jdlite: the native side of com.syrira.jdlite.JDial.
 * Lists, dials and hangs up RAS entries through the Windows RAS API (ANSI calls).
 * Builds into jdlite.dll against the Windows SDK (with rasapi32 and advapi32),
 * and into libjdlite.so against the stand-in in stubs/.
 */
#include <stdlib.h>
#include <string.h>
#include <windows.h>
#include <ras.h>
#include <raserror.h>
#include <jni.h>
#include "com_syrira_jdlite_JDial.h"

#define TRIAL_ERR -100
#define TRIAL_TIME (10 * 60 * 1000)  /* 10 minutes in msec */
#define POLL_TIME 100                /* msec between two status polls */

static DWORD loadTime;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    loadTime = GetTickCount();
    return JNI_VERSION_1_2;
}

static BOOL trialExpired(void) {
    return GetTickCount() - loadTime >= TRIAL_TIME;
}

/* one of the JDial object's time-outs */
static jint timeOutField(JNIEnv *env, jobject obj, const char *name) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
    return (*env)->GetIntField(env, obj, id);
}

/* copies a Java string into a zeroed ANSI buffer; null leaves it empty */
static void copyString(JNIEnv *env, jstring s, CHAR *buf, size_t size) {
    const char *chars;
    if (s == NULL) return;
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    strncpy(buf, chars, size - 1);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static jobjectArray newStringArray(JNIEnv *env, jsize size) {
    return (*env)->NewObjectArray(env, size, (*env)->FindClass(env, "java/lang/String"), NULL);
}

static void setString(JNIEnv *env, jobjectArray array, jsize i, const CHAR *s) {
    jstring str = (*env)->NewStringUTF(env, s);
    (*env)->SetObjectArrayElement(env, array, i, str);
    (*env)->DeleteLocalRef(env, str);
}

/* the open connections, to be freed; NULL on failure */
static LPRASCONNA enumConns(LPDWORD count) {
    DWORD cb = sizeof(RASCONNA), ret;
    LPRASCONNA conns = NULL;
    do {
        free(conns);
        conns = malloc(cb);
        conns[0].dwSize = sizeof(RASCONNA);
        ret = RasEnumConnectionsA(conns, &cb, count);
    } while (ret == ERROR_BUFFER_TOO_SMALL);
    if (ret == 0) return conns;
    free(conns);
    return NULL;
}

/* the entry's connection, NULL where it has none */
static HRASCONN findConn(JNIEnv *env, jstring entry) {
    CHAR name[RAS_MaxEntryName + 1] = "";
    HRASCONN conn = NULL;
    DWORD count = 0, i;
    LPRASCONNA conns = enumConns(&count);
    copyString(env, entry, name, sizeof(name));
    for (i = 0; conns != NULL && i < count; i++)
        if (strcmp(conns[i].szEntryName, name) == 0) conn = conns[i].hrasconn;
    free(conns);
    return conn;
}

/* the entries whose connection is established, or else still dialing */
static jobjectArray connsInState(JNIEnv *env, BOOL connected) {
    DWORD count = 0, n = 0, i;
    LPRASCONNA conns = enumConns(&count);
    RASCONNSTATUSA status;
    jobjectArray result;
    if (conns == NULL) return NULL;
    for (i = 0; i < count; i++) {
        status.dwSize = sizeof(RASCONNSTATUSA);
        if (RasGetConnectStatusA(conns[i].hrasconn, &status) != 0) continue;
        if (connected ? status.rasconnstate == RASCS_Connected
                      : status.rasconnstate != RASCS_Connected && status.dwError == 0)
            conns[n++] = conns[i];
    }
    result = newStringArray(env, n);
    for (i = 0; i < n; i++) setString(env, result, i, conns[i].szEntryName);
    free(conns);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_syrira_jdlite_JDial_getEntriesNative(JNIEnv *env, jobject obj) {
    DWORD cb = sizeof(RASENTRYNAMEA), count = 0, ret, i;
    LPRASENTRYNAMEA names = NULL;
    jobjectArray result = NULL;
    do {
        free(names);
        names = malloc(cb);
        names[0].dwSize = sizeof(RASENTRYNAMEA);
        ret = RasEnumEntriesA(NULL, NULL, names, &cb, &count);
    } while (ret == ERROR_BUFFER_TOO_SMALL);
    if (ret == 0) {
        result = newStringArray(env, count);
        for (i = 0; i < count; i++) setString(env, result, i, names[i].szEntryName);
    }
    free(names);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_syrira_jdlite_JDial_getActiveConnsNative(JNIEnv *env, jobject obj) {
    return connsInState(env, TRUE);
}

JNIEXPORT jobjectArray JNICALL Java_com_syrira_jdlite_JDial_getDialingConnsNative(JNIEnv *env, jobject obj) {
    return connsInState(env, FALSE);
}

/* progress is polled with RasGetConnectStatus */
static VOID WINAPI dialNotify(UINT msg, RASCONNSTATE state, DWORD error) {
}

JNIEXPORT jint JNICALL Java_com_syrira_jdlite_JDial_dialUPAsyncNative(JNIEnv *env, jobject obj,
        jstring entry, jstring userName, jstring password) {
    jint timeOut = timeOutField(env, obj, "dialTimeOut");
    DWORD start = GetTickCount(), ret = 0;
    RASDIALPARAMSA params;
    RASCONNSTATUSA status;
    HRASCONN conn = NULL;
    BOOL hasPassword;

    if (trialExpired()) return TRIAL_ERR;
    memset(&params, 0, sizeof(params));
    params.dwSize = sizeof(RASDIALPARAMSA);
    copyString(env, entry, params.szEntryName, sizeof(params.szEntryName));
    if (userName == NULL) {
        ret = RasGetEntryDialParamsA(NULL, &params, &hasPassword);
    } else {
        copyString(env, userName, params.szUserName, sizeof(params.szUserName));
        copyString(env, password, params.szPassword, sizeof(params.szPassword));
    }
    if (ret == 0) ret = RasDialA(NULL, NULL, &params, 0, (LPVOID)dialNotify, &conn);
    for (; ret == 0; Sleep(POLL_TIME)) {
        status.dwSize = sizeof(RASCONNSTATUSA);
        if (RasGetConnectStatusA(conn, &status) != 0 || status.dwError != 0) break;
        if (status.rasconnstate == RASCS_Connected) return 1;
        if ((jint)(GetTickCount() - start) >= timeOut) break;
    }
    if (conn != NULL) RasHangUpA(conn);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_syrira_jdlite_JDial_hangUpNative(JNIEnv *env, jobject obj, jstring entry) {
    jint timeOut = timeOutField(env, obj, "hangUpTimeOut");
    DWORD start = GetTickCount();
    RASCONNSTATUSA status;
    HRASCONN conn;

    if (trialExpired()) return TRIAL_ERR;
    conn = findConn(env, entry);
    if (conn == NULL || RasHangUpA(conn) != 0) return 0;
    for (;; Sleep(POLL_TIME)) {
        status.dwSize = sizeof(RASCONNSTATUSA);
        if (RasGetConnectStatusA(conn, &status) == ERROR_INVALID_HANDLE) return 1;
        if ((jint)(GetTickCount() - start) >= timeOut) return 0;
    }
}

JNIEXPORT jlong JNICALL Java_com_syrira_jdlite_JDial_getConnectionSpeedNative(JNIEnv *env, jobject obj, jstring entry) {
    HRASCONN conn = findConn(env, entry);
    RAS_STATS stats;
    if (conn == NULL) return 0;
    stats.dwSize = sizeof(RAS_STATS);
    if (RasGetConnectionStatistics(conn, &stats) != 0) return 0;
    return stats.dwBps;
}

/* Windows keeps the default dial-up entry in HKCU\RemoteAccess, value InternetProfile */
JNIEXPORT jstring JNICALL Java_com_syrira_jdlite_JDial_getDefaultEntryNative(JNIEnv *env, jobject obj) {
    CHAR value[RAS_MaxEntryName + 1];
    DWORD type = 0, size = sizeof(value) - 1;
    HKEY key;
    LONG ret = RegOpenKeyExA(HKEY_CURRENT_USER, "RemoteAccess", 0, KEY_QUERY_VALUE, &key);
    if (ret == ERROR_SUCCESS) {
        ret = RegQueryValueExA(key, "InternetProfile", NULL, &type, (LPBYTE)value, &size);
        RegCloseKey(key);
    }
    if (ret == ERROR_FILE_NOT_FOUND) return (*env)->NewStringUTF(env, "\\#no default entries#\\");
    if (ret != ERROR_SUCCESS || type != REG_SZ) return (*env)->NewStringUTF(env, "\\#registry error#\\");
    value[size] = '\0';
    return (*env)->NewStringUTF(env, value);
}
