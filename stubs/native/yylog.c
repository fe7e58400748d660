/*
 * Stand-in for libyylog, the native log file writer behind tv.athena.klog.hide.writer.FileLog.
 * Each open() names a folder and a file prefix (the main log, or the major / ANR / H5 logs by
 * their flags and prefix); logWrite() appends one plain-text line to <dir>/<prefix>_<yyyyMMdd>.xlog
 * of the matching log. No compression or encryption: the lines are written as they come.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <sys/time.h>
#include <pthread.h>

#define MAX_LOGS 8
enum { KIND_MAIN, KIND_MAJOR, KIND_ANR, KIND_H5 };

struct log_file {
    int used;
    int kind;
    char dir[512];
    char prefix[256];
    char day[16];
    FILE *fp;
};

static struct log_file logs[MAX_LOGS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int level_min = 0;
static int max_file_size = 0;
static int time_zone = 0;
static int console = 0;

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return;
    strncpy(out, c, size - 1);
    out[size - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static FILE *file_for(struct log_file *log) {
    char day[16];
    time_t now = time(NULL);
    struct tm tm;
    localtime_r(&now, &tm);
    strftime(day, sizeof day, "%Y%m%d", &tm);
    if (log->fp == NULL || strcmp(day, log->day) != 0) {
        char path[1024];
        if (log->fp) fclose(log->fp);
        snprintf(path, sizeof path, "%s/%s_%s.xlog", log->dir, log->prefix, day);
        log->fp = fopen(path, "a");
        strcpy(log->day, day);
    }
    return log->fp;
}

JNIEXPORT void JNICALL Java_tv_athena_klog_hide_writer_FileLog_setTimeZone(JNIEnv *env, jclass c, jint tz) {
    time_zone = tz;
}

JNIEXPORT void JNICALL Java_tv_athena_klog_hide_writer_FileLog_open(JNIEnv *env, jclass c, jstring dir,
        jstring mmapDir, jstring prefix, jint maxSize, jint maxCount, jstring pubKey, jboolean major,
        jboolean anr, jint mode) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_LOGS; i++) {
        if (!logs[i].used) {
            struct log_file *log = &logs[i];
            log->used = 1;
            copy_string(env, dir, log->dir, sizeof log->dir);
            copy_string(env, prefix, log->prefix, sizeof log->prefix);
            log->kind = major ? KIND_MAJOR : anr ? KIND_ANR : strstr(log->prefix, "__h5__") ? KIND_H5 : KIND_MAIN;
            log->fp = NULL;
            log->day[0] = 0;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tv_athena_klog_hide_writer_FileLog_level(JNIEnv *env, jclass c, jint level) {
    level_min = level;
}

JNIEXPORT void JNICALL Java_tv_athena_klog_hide_writer_FileLog_flush(JNIEnv *env, jclass c, jboolean stop) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_LOGS; i++) {
        if (logs[i].used && logs[i].fp) fflush(logs[i].fp);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tv_athena_klog_hide_writer_FileLog_close(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_LOGS; i++) {
        if (logs[i].used && logs[i].fp) fclose(logs[i].fp);
        logs[i].used = 0;
        logs[i].fp = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tv_athena_klog_hide_writer_FileLog_logWrite(JNIEnv *env, jclass c, jint level,
        jstring tag, jstring file, jstring func, jint line, jint pid, jint tid, jint mainTid, jstring msg,
        jboolean major, jboolean anr) {
    char ctag[128], cfile[64], cmsg[8192];
    copy_string(env, tag, ctag, sizeof ctag);
    copy_string(env, file, cfile, sizeof cfile);
    copy_string(env, msg, cmsg, sizeof cmsg);
    int kind = major ? KIND_MAJOR : anr ? KIND_ANR : strcmp(cfile, "h5") == 0 ? KIND_H5 : KIND_MAIN;
    struct timeval tv;
    gettimeofday(&tv, NULL);
    struct tm tm;
    localtime_r(&tv.tv_sec, &tm);
    char stamp[32];
    strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", &tm);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_LOGS; i++) {
        if (logs[i].used && logs[i].kind == kind) {
            FILE *fp = file_for(&logs[i]);
            if (fp) {
                fprintf(fp, "[%d][%s.%03ld][%d, %d%s][%s] %s\n", level, stamp, (long) (tv.tv_usec / 1000),
                        pid, tid, tid == mainTid ? "*" : "", ctag, cmsg);
            }
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (console) fprintf(stderr, "%s: %s\n", ctag, cmsg);
}

JNIEXPORT void JNICALL Java_tv_athena_klog_hide_writer_FileLog_fileMaxSize(JNIEnv *env, jclass c, jint size) {
    max_file_size = size;
}

JNIEXPORT void JNICALL Java_tv_athena_klog_hide_writer_FileLog_mode(JNIEnv *env, jclass c, jint mode) {
}

JNIEXPORT void JNICALL Java_tv_athena_klog_hide_writer_FileLog_useConsoleLog(JNIEnv *env, jclass c, jboolean enable) {
    console = enable;
}
