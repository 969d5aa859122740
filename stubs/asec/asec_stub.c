/*
 * Stand-in for the native speech-scoring engines behind com.up366.asecengine.jni.AsecJni, written
 * for this project. It scores plainly from the recorded audio: 20 ms frames louder than a floor
 * count as voiced; a reference text (the net file: the sentence as text) is split into words at
 * spaces; the voiced stretch is divided among the words in order. A word scores by how much of its
 * share is voiced and how loud it is; a sentence by its words and by whether the voiced time is
 * long enough for its words. No voiced frame at all means "rejected".
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <dirent.h>

#define RATE 16000
#define FRAME 320            /* 20 ms */
#define VOICE_RMS 300.0      /* frame RMS counted as voice */
#define LOUD_RMS 2000.0      /* voice RMS scored as fully loud */
#define WORD_SECONDS 0.3     /* least speaking time per word */
#define MAX_SENT 32
#define MAX_WORDS 512

typedef struct {
    long samples;
    int16_t part[FRAME];
    int partLen;
    double *energy;          /* mean square per frame */
    long frames, cap;
} Audio;

typedef struct {
    char *text;              /* as loaded, 0-terminated */
    int len;
    int words;
    int start[MAX_WORDS];    /* byte offsets of the words */
} Sentence;

typedef struct {
    Audio audio;
    Sentence sent[MAX_SENT];
    int sentNum;             /* paragraph mode: set by PsSetSentNumInPara */
    int voicedSeen;
    /* results */
    int wordScore[MAX_SENT][MAX_WORDS];
    int sentScore[MAX_SENT], sentPron[MAX_SENT], sentRhythm[MAX_SENT];
    int total, pron, rhythm, rej;
    int answerId;            /* Part B */
    double snr;              /* Part C */
    char dir[1024];          /* Part C psData */
} Session;

static void audio_frame(Audio *a, const int16_t *s, int n) {
    double sum = 0;
    for (int i = 0; i < n; i++) {
        sum += (double) s[i] * s[i];
    }
    if (a->frames == a->cap) {
        a->cap = a->cap ? a->cap * 2 : 256;
        a->energy = realloc(a->energy, a->cap * sizeof(double));
    }
    a->energy[a->frames++] = sum / n;
}

/* Feeds little-endian 16-bit PCM; returns 1 when a voiced frame was completed. */
static int audio_in(Audio *a, const unsigned char *pcm, long len) {
    int voiced = 0;
    for (long i = 0; i + 1 < len; i += 2) {
        a->part[a->partLen++] = (int16_t) (pcm[i] | (pcm[i + 1] << 8));
        a->samples++;
        if (a->partLen == FRAME) {
            audio_frame(a, a->part, FRAME);
            a->partLen = 0;
            if (sqrt(a->energy[a->frames - 1]) > VOICE_RMS) {
                voiced = 1;
            }
        }
    }
    return voiced;
}

static int is_voiced(const Audio *a, long f) {
    return sqrt(a->energy[f]) > VOICE_RMS;
}

static int clamp100(double v) {
    return v < 0 ? 0 : v > 100 ? 100 : (int) lround(v);
}

static void sentence_set(Sentence *s, const char *data, int len) {
    free(s->text);
    s->text = calloc(len + 1, 1);
    memcpy(s->text, data, len);
    while (len > 0 && (s->text[len - 1] == '\n' || s->text[len - 1] == '\r' || s->text[len - 1] == ' ' || s->text[len - 1] == 0)) {
        s->text[--len] = 0;
    }
    s->len = len;
    s->words = 0;
    for (int i = 0; i < len && s->words < MAX_WORDS; i++) {
        if (s->text[i] != ' ' && (i == 0 || s->text[i - 1] == ' ')) {
            s->start[s->words++] = i;
        }
    }
}

/*
 * Scores sentences [from, from + n) against the audio: the voiced stretch (first to last voiced
 * frame) is cut into one share per word of all those sentences, in order.
 */
static void score(Session *s, int from, int n) {
    Audio *a = &s->audio;
    long first = -1, last = -1, voiced = 0;
    double voicedEnergy = 0, silentEnergy = 0;
    for (long f = 0; f < a->frames; f++) {
        if (is_voiced(a, f)) {
            if (first < 0) first = f;
            last = f;
            voiced++;
            voicedEnergy += a->energy[f];
        } else {
            silentEnergy += a->energy[f];
        }
    }
    int words = 0;
    for (int i = from; i < from + n; i++) {
        words += s->sent[i].words;
    }
    s->rej = voiced == 0;
    double loud = voiced ? fmin(1.0, sqrt(voicedEnergy / voiced) / LOUD_RMS) : 0;
    double coverage = words ? fmin(1.0, voiced * FRAME / (double) RATE / (WORD_SECONDS * words)) : (voiced ? 1 : 0);
    long silent = a->frames - voiced;
    s->snr = voiced ? 10 * log10((voicedEnergy / voiced + 1) / ((silent ? silentEnergy / silent : 0) + 1)) : 0;
    long span = voiced ? last - first + 1 : 0;
    int w = 0;
    double sum = 0;
    for (int i = from; i < from + n; i++) {
        double sentSum = 0;
        for (int k = 0; k < s->sent[i].words; k++, w++) {
            long from = first + span * w / words, to = first + span * (w + 1) / words;
            long on = 0;
            for (long f = from; f < to; f++) {
                on += is_voiced(a, f);
            }
            int ws = to > from ? clamp100(100.0 * loud * on / (to - from)) : 0;
            s->wordScore[i][k] = ws;
            sentSum += ws;
        }
        double mean = s->sent[i].words ? sentSum / s->sent[i].words : 100.0 * loud;
        sum += sentSum;
        s->sentScore[i] = s->rej ? -1 : clamp100(mean * coverage);
        s->sentPron[i] = clamp100(mean);
        s->sentRhythm[i] = clamp100(100 * coverage);
    }
    double mean = words ? sum / words : 100.0 * loud;
    s->total = s->rej ? -1 : clamp100(mean * coverage);
    s->pron = clamp100(mean);
    s->rhythm = clamp100(100 * coverage);
}

static Session *new_session(void) {
    return calloc(1, sizeof(Session));
}

static void free_session(Session *s) {
    if (!s) return;
    for (int i = 0; i < MAX_SENT; i++) free(s->sent[i].text);
    free(s->audio.energy);
    free(s);
}

static Session *S(jlong h) {
    return (Session *) (intptr_t) h;
}

static int read_file(const char *path, char **out) {
    FILE *f = fopen(path, "rb");
    if (!f) return -1;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    *out = malloc(n + 1);
    n = (long) fread(*out, 1, n, f);
    (*out)[n] = 0;
    fclose(f);
    return (int) n;
}

static jbyteArray text_bytes(JNIEnv *env, Sentence *t) {
    jbyteArray arr = (*env)->NewByteArray(env, t->len + 1);
    if (t->text) (*env)->SetByteArrayRegion(env, arr, 0, t->len, (const jbyte *) t->text);
    return arr;
}

static jstring split_item(JNIEnv *env, Sentence *t, int w) {
    char buf[32];
    if (w < 0 || w >= t->words) return NULL;
    int end = w + 1 < t->words ? t->start[w + 1] : t->len;
    snprintf(buf, sizeof buf, "%d-%d", t->start[w], end - t->start[w]);
    return (*env)->NewStringUTF(env, buf);
}

static int sent_index(Session *s, int i) {
    return i < 0 ? 0 : i >= MAX_SENT ? MAX_SENT - 1 : i;
}

#define FN(name) Java_com_up366_asecengine_jni_AsecJni_##name

/* ---- Part A (read aloud): one engine, sessions by handle ---- */

JNIEXPORT jlong JNICALL FN(PsStartEngine)(JNIEnv *env, jobject o, jstring model) { return 0; }
JNIEXPORT jint JNICALL FN(PsEndEngine)(JNIEnv *env, jobject o) { return 0; }
JNIEXPORT jlong JNICALL FN(PsStartSession)(JNIEnv *env, jobject o) { return (jlong) (intptr_t) new_session(); }
JNIEXPORT jboolean JNICALL FN(PsEndSession)(JNIEnv *env, jobject o, jlong h) { free_session(S(h)); return JNI_TRUE; }

JNIEXPORT jint JNICALL FN(PsSetSentNumInPara)(JNIEnv *env, jobject o, jlong h, jint n) {
    S(h)->sentNum = n > MAX_SENT ? MAX_SENT : n;
    return 0;
}

JNIEXPORT jint JNICALL FN(PsGetSentNumInPara)(JNIEnv *env, jobject o, jlong h) {
    return S(h)->sentNum > 0 ? S(h)->sentNum : 1;
}

static jint load_net(JNIEnv *env, Session *s, jbyteArray data, jint len, int i) {
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    sentence_set(&s->sent[sent_index(s, i)], (const char *) b, len);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL FN(PsLoadNet)(JNIEnv *env, jobject o, jlong h, jbyteArray data, jint len) {
    return load_net(env, S(h), data, len, 0);
}

JNIEXPORT jint JNICALL FN(PsLoadNetPara)(JNIEnv *env, jobject o, jlong h, jbyteArray data, jint len, jint i) {
    return load_net(env, S(h), data, len, i);
}

JNIEXPORT jboolean JNICALL FN(PsNetIsExist)(JNIEnv *env, jobject o, jlong h) { return S(h)->sent[0].text != NULL; }
JNIEXPORT jboolean JNICALL FN(PsNetIsExistPara)(JNIEnv *env, jobject o, jlong h, jint i) {
    return S(h)->sent[sent_index(S(h), i)].text != NULL;
}

JNIEXPORT jbyteArray JNICALL FN(PsGetOrgText)(JNIEnv *env, jobject o, jlong h) { return text_bytes(env, &S(h)->sent[0]); }
JNIEXPORT jbyteArray JNICALL FN(PsGetOrgTextPara)(JNIEnv *env, jobject o, jlong h, jint i) {
    return text_bytes(env, &S(h)->sent[sent_index(S(h), i)]);
}

/* VAD bits: 0x01 silence before any voice, 0x02 voice, 0x04 silence after voice. */
JNIEXPORT jint JNICALL FN(PsStreamPcmIn)(JNIEnv *env, jobject o, jlong h, jbyteArray data, jint len) {
    Session *s = S(h);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    int voiced = audio_in(&s->audio, (const unsigned char *) b, len);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    if (voiced) {
        s->voicedSeen = 1;
        return 0x02;
    }
    return s->voicedSeen ? 0x04 : 0x01;
}

/* 0 when scored, -1 when no audio came at all. */
JNIEXPORT jint JNICALL FN(PsStreamCal)(JNIEnv *env, jobject o, jlong h) {
    Session *s = S(h);
    if (s->audio.samples == 0) return -1;
    score(s, 0, s->sentNum > 0 ? s->sentNum : 1);
    return 0;
}

static jint result(Session *s, int i, jint type, int para) {
    switch (type) {
        case 0: return para ? s->total : s->sentScore[i];
        case 1: return para ? s->pron : s->sentPron[i];
        case 2: return para ? s->rhythm : s->sentRhythm[i];
        default: return s->rej;   /* the REJ types: 3 for a paragraph, 6 for a sentence */
    }
}

JNIEXPORT jint JNICALL FN(PsGetSentenceResult)(JNIEnv *env, jobject o, jlong h, jint type) { return result(S(h), 0, type, 0); }
JNIEXPORT jint JNICALL FN(PsGetSentenceResultPara)(JNIEnv *env, jobject o, jlong h, jint type, jint i) {
    return result(S(h), sent_index(S(h), i), type, 0);
}
JNIEXPORT jint JNICALL FN(PsGetParaResult)(JNIEnv *env, jobject o, jlong h, jint type) { return result(S(h), 0, type, 1); }

JNIEXPORT jint JNICALL FN(PsGetTextSplitCount)(JNIEnv *env, jobject o, jlong h) { return S(h)->sent[0].words; }
JNIEXPORT jint JNICALL FN(PsGetTextSplitCountPara)(JNIEnv *env, jobject o, jlong h, jint i) {
    return S(h)->sent[sent_index(S(h), i)].words;
}

JNIEXPORT jstring JNICALL FN(PsGetTextSplitItem)(JNIEnv *env, jobject o, jlong h, jint w) { return split_item(env, &S(h)->sent[0], w); }

/* Called as (handle, word, sentence), the order of the callers. */
JNIEXPORT jstring JNICALL FN(PsGetTextSplitItemPara)(JNIEnv *env, jobject o, jlong h, jint w, jint i) {
    return split_item(env, &S(h)->sent[sent_index(S(h), i)], w);
}

static jint word_result(Session *s, int i, jint w) {
    return w >= 0 && w < s->sent[i].words ? s->wordScore[i][w] : 0;
}

JNIEXPORT jint JNICALL FN(PsGetWordResult)(JNIEnv *env, jobject o, jlong h, jint w, jint type) { return word_result(S(h), 0, w); }
JNIEXPORT jint JNICALL FN(PsGetWordResultPara)(JNIEnv *env, jobject o, jlong h, jint w, jint type, jint i) {
    return word_result(S(h), sent_index(S(h), i), w);
}

/* ---- Part B (answers to choose from): the recorded WAV file is scored against each answer ---- */

JNIEXPORT jlong JNICALL FN(AsecMAStart)(JNIEnv *env, jobject o, jstring cfg) { return (jlong) (intptr_t) malloc(1); }
JNIEXPORT jint JNICALL FN(AsecMAEnd)(JNIEnv *env, jobject o, jlong e) { free((void *) (intptr_t) e); return 0; }
JNIEXPORT jlong JNICALL FN(AsecMAStartSession)(JNIEnv *env, jobject o, jlong e) { return (jlong) (intptr_t) new_session(); }
JNIEXPORT jint JNICALL FN(AsecMAEndSession)(JNIEnv *env, jobject o, jlong h) { free_session(S(h)); return 0; }

JNIEXPORT jint JNICALL FN(AsecMALoadNet)(JNIEnv *env, jobject o, jlong h, jstring path) {
    Session *s = S(h);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    char *text = NULL;
    int n = s->sentNum < MAX_SENT ? read_file(p, &text) : -1;
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (n < 0) return -1;
    sentence_set(&s->sent[s->sentNum++], text, n);
    free(text);
    return 0;
}

/* Reads as much PCM after the 44-byte header as the header's data size (little-endian, bytes 40-43) says. */
JNIEXPORT jint JNICALL FN(AsecMAScoring)(JNIEnv *env, jobject o, jlong h, jstring wav) {
    Session *s = S(h);
    const char *p = (*env)->GetStringUTFChars(env, wav, NULL);
    char *data = NULL;
    int n = read_file(p, &data);
    (*env)->ReleaseStringUTFChars(env, wav, p);
    if (n < 44) {
        free(data);
        return -1;
    }
    const unsigned char *d = (const unsigned char *) data;
    uint32_t size = d[40] | d[41] << 8 | d[42] << 16 | (uint32_t) d[43] << 24;
    audio_in(&s->audio, d + 44, size < (uint32_t) (n - 44) ? (long) size : n - 44);
    free(data);
    /* the answer whose length best fits the voiced time */
    long voiced = 0;
    for (long f = 0; f < s->audio.frames; f++) voiced += is_voiced(&s->audio, f);
    double seconds = voiced * FRAME / (double) RATE, best = 1e9;
    for (int i = 0; i < s->sentNum; i++) {
        double d = fabs(seconds - WORD_SECONDS * s->sent[i].words);
        if (d < best) {
            best = d;
            s->answerId = i;
        }
    }
    score(s, s->answerId, 1);
    return 0;
}

JNIEXPORT jfloat JNICALL FN(AsecMAGetScore)(JNIEnv *env, jobject o, jlong h) { return S(h)->rej ? 0 : S(h)->total / 50.0f; }
JNIEXPORT jfloat JNICALL FN(AsecMAGetScore100)(JNIEnv *env, jobject o, jlong h) { return S(h)->rej ? 0 : (jfloat) S(h)->total; }
JNIEXPORT jint JNICALL FN(AsecMAGetAnswerID)(JNIEnv *env, jobject o, jlong h) { return S(h)->answerId; }
JNIEXPORT jint JNICALL FN(AsecMAGetWordNum)(JNIEnv *env, jobject o, jlong h) { return S(h)->sent[S(h)->answerId].words; }
JNIEXPORT jint JNICALL FN(AsecMAGetWordScore)(JNIEnv *env, jobject o, jlong h, jint i) { return word_result(S(h), S(h)->answerId, i - 1); }

/* ---- Part C (retelling): the words of the text files in psData are the reference ---- */

JNIEXPORT jlong JNICALL FN(AsecRetEngineStart)(JNIEnv *env, jobject o, jstring cfg) { return (jlong) (intptr_t) new_session(); }
JNIEXPORT jint JNICALL FN(AsecRetEngineEnd)(JNIEnv *env, jobject o, jlong h) { free_session(S(h)); return 0; }

JNIEXPORT jint JNICALL FN(AsecRetScStart)(JNIEnv *env, jobject o, jlong h, jstring dirPath) {
    Session *s = S(h);
    const char *p = (*env)->GetStringUTFChars(env, dirPath, NULL);
    DIR *d = opendir(p);
    if (!d) {
        (*env)->ReleaseStringUTFChars(env, dirPath, p);
        return -1;
    }
    struct dirent *e;
    while ((e = readdir(d)) != NULL && s->sentNum < MAX_SENT) {
        size_t l = strlen(e->d_name);
        if (l > 4 && strcmp(e->d_name + l - 4, ".txt") == 0) {
            char path[2048], *text = NULL;
            snprintf(path, sizeof path, "%s/%s", p, e->d_name);
            int n = read_file(path, &text);
            if (n >= 0) sentence_set(&s->sent[s->sentNum++], text, n);
            free(text);
        }
    }
    closedir(d);
    (*env)->ReleaseStringUTFChars(env, dirPath, p);
    return 0;
}

JNIEXPORT jint JNICALL FN(AsecRetScPcmIn)(JNIEnv *env, jobject o, jlong h, jbyteArray data, jint len) {
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    audio_in(&S(h)->audio, (const unsigned char *) b, len);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL FN(AsecRetScEnd)(JNIEnv *env, jobject o, jlong h) {
    score(S(h), 0, S(h)->sentNum);
    return 0;
}

JNIEXPORT jfloat JNICALL FN(AsecRetGetSnr)(JNIEnv *env, jobject o, jlong h) { return (jfloat) S(h)->snr; }

/* 0-24, as the retelling engine scores. */
JNIEXPORT jfloat JNICALL FN(AsecRetGetScore)(JNIEnv *env, jobject o, jlong h) { return S(h)->rej ? 0 : S(h)->total * 24 / 100.0f; }
