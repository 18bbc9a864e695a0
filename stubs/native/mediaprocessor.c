/*
 * STAND-IN for the native library libmediaprocessor, which can't be had. It implements only the
 * native methods declared by com.ximalaya.mediaprocessor.* and does the simplest real thing on
 * 16-bit little-endian PCM:
 *   - MediaNS, MediaAEC, VoiceMorph: pass-through (no noise suppression, echo cancelling or pitch
 *     change; the far-end buffer is only counted);
 *   - MediaMixer, EffectMicMixer: mixing by adding samples, clipped to 16 bits;
 *   - MediaEncoder: writes a WAV file (PCM) instead of AAC, its header kept valid after every block;
 *   - MediaDecoder: reads 16-bit PCM WAV files (mono out: channels are averaged; no resampling).
 * Built by build.sh with the machine's gcc into libmediaprocessor.so.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG(cls, name) Java_com_ximalaya_mediaprocessor_##cls##_##name

static int16_t clip16(int32_t v) {
    return v > 32767 ? 32767 : (v < -32768 ? -32768 : (int16_t) v);
}

static int16_t sample_at(const jbyte *p, int i) {
    return (int16_t) ((uint8_t) p[2 * i] | ((uint16_t) (uint8_t) p[2 * i + 1] << 8));
}

static void put_sample(jbyte *p, int i, int16_t v) {
    p[2 * i] = (jbyte) (v & 0xff);
    p[2 * i + 1] = (jbyte) ((v >> 8) & 0xff);
}

static void set_int_out(JNIEnv *env, jintArray arr, jint value) {
    if (arr != NULL && (*env)->GetArrayLength(env, arr) > 0) {
        (*env)->SetIntArrayRegion(env, arr, 0, 1, &value);
    }
}

/* Copies n bytes from src to dst (both Java arrays), bounded by both lengths; returns bytes copied. */
static jint copy_bytes(JNIEnv *env, jbyteArray src, jint n, jbyteArray dst) {
    if (src == NULL || dst == NULL || n <= 0) {
        return 0;
    }
    jint len = (*env)->GetArrayLength(env, src);
    jint dlen = (*env)->GetArrayLength(env, dst);
    if (n > len) n = len;
    if (n > dlen) n = dlen;
    jbyte *s = (*env)->GetByteArrayElements(env, src, NULL);
    (*env)->SetByteArrayRegion(env, dst, 0, n, s);
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
    return n;
}

/* out = a + b over the first min(a_size, b_size) bytes, then the rest of a; returns bytes written. */
static jint add_into(JNIEnv *env, jbyteArray a, jint a_size, jbyteArray b, jint b_size, jbyteArray out, float b_gain) {
    jint alen = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
    jint blen = b == NULL ? 0 : (*env)->GetArrayLength(env, b);
    jint olen = (*env)->GetArrayLength(env, out);
    if (a_size > alen) a_size = alen;
    if (b_size > blen) b_size = blen;
    if (a_size < 0) a_size = 0;
    if (b_size < 0) b_size = 0;
    jint total = a_size > b_size ? a_size : b_size;
    if (total > olen) total = olen;
    jbyte *pa = a_size > 0 ? (*env)->GetByteArrayElements(env, a, NULL) : NULL;
    jbyte *pb = b_size > 0 ? (*env)->GetByteArrayElements(env, b, NULL) : NULL;
    jbyte *po = (*env)->GetByteArrayElements(env, out, NULL);
    int samples = total / 2;
    for (int i = 0; i < samples; i++) {
        int32_t v = 0;
        if (2 * i + 1 < a_size) v += sample_at(pa, i);
        if (2 * i + 1 < b_size) v += (int32_t) lrintf(sample_at(pb, i) * b_gain);
        put_sample(po, i, clip16(v));
    }
    (*env)->ReleaseByteArrayElements(env, out, po, 0);
    if (pa) (*env)->ReleaseByteArrayElements(env, a, pa, JNI_ABORT);
    if (pb) (*env)->ReleaseByteArrayElements(env, b, pb, JNI_ABORT);
    return samples * 2;
}

/* ---------------- MediaNS ---------------- */

JNIEXPORT void JNICALL PKG(MediaNS, init)(JNIEnv *env, jobject self) {
}

JNIEXPORT jint JNICALL PKG(MediaNS, ns)(JNIEnv *env, jobject self, jbyteArray in, jint in_size, jbyteArray out,
                                        jshort samples_per_10ms, jboolean dc, jfloat dc_alpha) {
    return copy_bytes(env, in, in_size, out);
}

/* ---------------- MediaAEC ---------------- */

static int64_t aec_far_bytes;

JNIEXPORT jint JNICALL PKG(MediaAEC, createJni)(JNIEnv *env, jobject self) {
    aec_far_bytes = 0;
    return 0;
}

JNIEXPORT jint JNICALL PKG(MediaAEC, initJni)(JNIEnv *env, jobject self, jfloat echo_min, jfloat echo_max, jint delay) {
    return 0;
}

JNIEXPORT jint JNICALL PKG(MediaAEC, processJni)(JNIEnv *env, jobject self, jbyteArray in, jshort size,
                                                 jbyteArray out, jintArray out_size, jbyteArray aec_out,
                                                 jintArray aec_out_size, jboolean drop_stable, jboolean do_ns,
                                                 jboolean do_dc, jfloat dc_alpha, jfloat dc_out_alpha) {
    set_int_out(env, out_size, copy_bytes(env, in, size, out));
    set_int_out(env, aec_out_size, copy_bytes(env, in, size, aec_out));
    return 0;
}

JNIEXPORT jint JNICALL PKG(MediaAEC, fillFarBufJni)(JNIEnv *env, jobject self, jbyteArray buf, jshort size,
                                                    jboolean mute, jboolean header) {
    aec_far_bytes += size;
    return 0;
}

JNIEXPORT jint JNICALL PKG(MediaAEC, clearFarFrameBufJni)(JNIEnv *env, jobject self) {
    aec_far_bytes = 0;
    return 0;
}

JNIEXPORT jint JNICALL PKG(MediaAEC, resetNearStateJni)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL PKG(MediaAEC, resetFarStateJni)(JNIEnv *env, jobject self) {
    aec_far_bytes = 0;
    return 0;
}

/* ---------------- MediaMixer ---------------- */

static int mixer_created;
static int mixer_rate = 44100, mixer_channels = 1;
static float mixer_system_volume = 1.0f;
static int16_t mixer_high, mixer_low, mixer_current;

static void track_volume(JNIEnv *env, jbyteArray pcm, jint size) {
    if (pcm == NULL || size <= 0) return;
    jbyte *p = (*env)->GetByteArrayElements(env, pcm, NULL);
    int16_t peak = 0;
    for (int i = 0; i < size / 2; i++) {
        int16_t s = sample_at(p, i);
        int16_t a = s == -32768 ? 32767 : (int16_t) abs(s);
        if (a > peak) peak = a;
    }
    (*env)->ReleaseByteArrayElements(env, pcm, p, JNI_ABORT);
    mixer_current = peak;
    if (peak > mixer_high) mixer_high = peak;
    if (mixer_low == 0 || peak < mixer_low) mixer_low = peak;
}

JNIEXPORT jint JNICALL PKG(MediaMixer, createJni)(JNIEnv *env, jobject self, jint react_degree) {
    mixer_created = 1;
    mixer_high = mixer_low = mixer_current = 0;
    return 0;
}

JNIEXPORT jint JNICALL PKG(MediaMixer, initJni)(JNIEnv *env, jobject self, jshort rate, jshort channels) {
    if (!mixer_created) return -1;
    mixer_rate = (uint16_t) rate;
    mixer_channels = channels;
    return 0;
}

JNIEXPORT jint JNICALL PKG(MediaMixer, mixJni)(JNIEnv *env, jobject self, jbyteArray bg, jint bg_size,
                                               jbyteArray voice, jint voice_size, jbyteArray result,
                                               jintArray result_size, jbyteArray raw, jintArray raw_size,
                                               jbooleanArray is_eof, jint react, jshortArray vol_range,
                                               jboolean karaoke, jboolean change_vol) {
    if (!mixer_created || result == NULL) return -1;
    float gain = change_vol ? mixer_system_volume : 1.0f;
    set_int_out(env, result_size, add_into(env, voice, voice_size, bg, bg_size, result, gain));
    set_int_out(env, raw_size, copy_bytes(env, voice, voice_size, raw));
    if (is_eof != NULL && (*env)->GetArrayLength(env, is_eof) > 0) {
        jboolean f = JNI_FALSE;
        (*env)->SetBooleanArrayRegion(env, is_eof, 0, 1, &f);
    }
    track_volume(env, voice, voice_size);
    return 0;
}

JNIEXPORT jint JNICALL PKG(MediaMixer, addEffectJni)(JNIEnv *env, jobject self, jboolean last, jbyteArray mic,
                                                     jbyteArray eff, jint eff_size, jbyteArray out, jintArray out_size) {
    jint mic_size = (*env)->GetArrayLength(env, mic);
    set_int_out(env, out_size, add_into(env, mic, mic_size, eff, eff_size, out, 1.0f));
    return 0;
}

JNIEXPORT jshort JNICALL PKG(MediaMixer, getHighVolumeJni)(JNIEnv *env, jobject self) {
    return mixer_high;
}

JNIEXPORT jshort JNICALL PKG(MediaMixer, getLowVolumeJni)(JNIEnv *env, jobject self) {
    return mixer_low;
}

JNIEXPORT jshort JNICALL PKG(MediaMixer, getCurrentVolumeJni)(JNIEnv *env, jobject self) {
    return mixer_current;
}

JNIEXPORT jint JNICALL PKG(MediaMixer, getRfStateJni)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL PKG(MediaMixer, setSystemVolumeJni)(JNIEnv *env, jobject self, jfloat volume) {
    mixer_system_volume = volume;
}

/* Scales the background block in place by the system volume. */
JNIEXPORT jint JNICALL PKG(MediaMixer, mixSignalJni)(JNIEnv *env, jobject self, jbyteArray bg, jint size) {
    if (bg == NULL) return -1;
    jint len = (*env)->GetArrayLength(env, bg);
    if (size > len) size = len;
    jbyte *p = (*env)->GetByteArrayElements(env, bg, NULL);
    for (int i = 0; i < size / 2; i++) {
        put_sample(p, i, clip16((int32_t) lrintf(sample_at(p, i) * mixer_system_volume)));
    }
    (*env)->ReleaseByteArrayElements(env, bg, p, 0);
    return 0;
}

/* ---------------- EffectMicMixer ---------------- */

JNIEXPORT jint JNICALL PKG(EffectMicMixer, addEffectJni)(JNIEnv *env, jobject self, jbyteArray mic, jint mic_size,
                                                         jbyteArray eff, jint eff_size, jbyteArray out, jintArray out_size) {
    set_int_out(env, out_size, add_into(env, mic, mic_size, eff, eff_size, out, 1.0f));
    return 0;
}

/* ---------------- MediaEncoder: WAV output ---------------- */

static FILE *enc_file;
static int enc_rate = 44100, enc_channels = 1;
static uint32_t enc_data_bytes;
static int64_t enc_frames;
static int enc_index;

static void put_le32(unsigned char *p, uint32_t v) {
    p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; p[2] = (v >> 16) & 0xff; p[3] = (v >> 24) & 0xff;
}

static void put_le16(unsigned char *p, uint16_t v) {
    p[0] = v & 0xff; p[1] = (v >> 8) & 0xff;
}

static int write_wav_header(void) {
    unsigned char h[44];
    memcpy(h, "RIFF", 4);
    put_le32(h + 4, 36 + enc_data_bytes);
    memcpy(h + 8, "WAVEfmt ", 8);
    put_le32(h + 16, 16);
    put_le16(h + 20, 1);
    put_le16(h + 22, (uint16_t) enc_channels);
    put_le32(h + 24, (uint32_t) enc_rate);
    put_le32(h + 28, (uint32_t) (enc_rate * enc_channels * 2));
    put_le16(h + 32, (uint16_t) (enc_channels * 2));
    put_le16(h + 34, 16);
    memcpy(h + 36, "data", 4);
    put_le32(h + 40, enc_data_bytes);
    long pos = ftell(enc_file);
    if (fseek(enc_file, 0, SEEK_SET) != 0 || fwrite(h, 1, 44, enc_file) != 44) return -1;
    if (pos > 44) fseek(enc_file, pos, SEEK_SET);
    return fflush(enc_file) == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL PKG(MediaEncoder, createJni)(JNIEnv *env, jobject self, jstring path, jint vbr, jint quality) {
    if (enc_file != NULL) {
        fclose(enc_file);
        enc_file = NULL;
    }
    if (path == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    enc_file = fopen(p, "wb+");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (enc_file == NULL) return -1;
    enc_data_bytes = 0;
    enc_frames = 0;
    return write_wav_header();
}

JNIEXPORT jint JNICALL PKG(MediaEncoder, initJni)(JNIEnv *env, jobject self, jint rate, jint channels) {
    if (enc_file == NULL || rate <= 0 || channels <= 0) return -1;
    enc_rate = rate;
    enc_channels = channels;
    return write_wav_header();
}

/* Saves sample frames [start, end) of the block (all of it when the range is empty or invalid). */
JNIEXPORT jint JNICALL PKG(MediaEncoder, encodeAndSaveJni)(JNIEnv *env, jobject self, jbyteArray raw, jint raw_size,
                                                           jint samples, jint start, jint end, jintArray out_size) {
    if (enc_file == NULL || raw == NULL || raw_size < 0) return -1;
    jint len = (*env)->GetArrayLength(env, raw);
    if (raw_size > len) raw_size = len;
    int frame_bytes = enc_channels * 2;
    int frames = raw_size / frame_bytes;
    if (samples > 0 && samples < frames) frames = samples;
    if (start < 0 || end <= start || end > frames) {
        start = 0;
        end = frames;
    }
    jint bytes = (end - start) * frame_bytes;
    jbyte *p = (*env)->GetByteArrayElements(env, raw, NULL);
    fseek(enc_file, 0, SEEK_END);
    size_t written = fwrite(p + start * frame_bytes, 1, (size_t) bytes, enc_file);
    (*env)->ReleaseByteArrayElements(env, raw, p, JNI_ABORT);
    if ((jint) written != bytes) return -1;
    enc_data_bytes += (uint32_t) bytes;
    enc_frames += end - start;
    set_int_out(env, out_size, bytes);
    return write_wav_header();
}

JNIEXPORT jint JNICALL PKG(MediaEncoder, getTotalEncodedFrameNumJni)(JNIEnv *env, jobject self) {
    return (jint) enc_frames;
}

JNIEXPORT void JNICALL PKG(MediaEncoder, setIndex)(JNIEnv *env, jobject self, jint index) {
    enc_index = index;
}

/* ---------------- MediaDecoder: 16-bit PCM WAV input ---------------- */

#define TRACKS 4

typedef struct {
    FILE *file;
    int channels;
    uint32_t remaining;
} Track;

static Track dec_tracks[TRACKS];

static uint32_t get_le32(const unsigned char *p) {
    return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24);
}

static int open_track(JNIEnv *env, jstring path, int type) {
    if (type < 0 || type >= TRACKS || path == NULL) return -1;
    Track *t = &dec_tracks[type];
    if (t->file != NULL) {
        fclose(t->file);
        t->file = NULL;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return -2;
    unsigned char h[12];
    if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) != 0 || memcmp(h + 8, "WAVE", 4) != 0) {
        fclose(f);
        return -3;
    }
    int channels = 0, bits = 0, format = 0;
    unsigned char c[8];
    while (fread(c, 1, 8, f) == 8) {
        uint32_t size = get_le32(c + 4);
        if (memcmp(c, "fmt ", 4) == 0) {
            unsigned char fmt[16];
            if (size < 16 || fread(fmt, 1, 16, f) != 16) break;
            format = fmt[0] | (fmt[1] << 8);
            channels = fmt[2] | (fmt[3] << 8);
            bits = fmt[14] | (fmt[15] << 8);
            fseek(f, (long) (size - 16 + (size & 1)), SEEK_CUR);
        } else if (memcmp(c, "data", 4) == 0) {
            if (format != 1 || bits != 16 || channels < 1) break;
            t->file = f;
            t->channels = channels;
            t->remaining = size;
            return 0;
        } else {
            fseek(f, (long) (size + (size & 1)), SEEK_CUR);
        }
    }
    fclose(f);
    return -4;
}

JNIEXPORT jint JNICALL PKG(MediaDecoder, createJni)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL PKG(MediaDecoder, initJni)(JNIEnv *env, jobject self, jstring path, jint source, jint type) {
    return open_track(env, path, type);
}

/* Reads the next block as mono PCM into out; out_size 0 at the end of the file. */
JNIEXPORT jint JNICALL PKG(MediaDecoder, decodeOneFrameJni)(JNIEnv *env, jobject self, jbyteArray out,
                                                            jintArray out_size, jint type) {
    if (type < 0 || type >= TRACKS || dec_tracks[type].file == NULL || out == NULL) return -1;
    Track *t = &dec_tracks[type];
    int frame_bytes = t->channels * 2;
    jint cap = (*env)->GetArrayLength(env, out) / 2;
    uint32_t want = (uint32_t) cap * frame_bytes;
    if (want > t->remaining) want = t->remaining - t->remaining % frame_bytes;
    unsigned char *buf = malloc(want > 0 ? want : 1);
    size_t got = fread(buf, 1, want, t->file);
    got -= got % frame_bytes;
    t->remaining -= (uint32_t) got;
    int frames = (int) (got / frame_bytes);
    jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
    for (int i = 0; i < frames; i++) {
        int32_t sum = 0;
        for (int ch = 0; ch < t->channels; ch++) {
            sum += sample_at((jbyte *) buf, i * t->channels + ch);
        }
        put_sample(o, i, (int16_t) (sum / t->channels));
    }
    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    free(buf);
    set_int_out(env, out_size, frames * 2);
    return 0;
}

JNIEXPORT jint JNICALL PKG(MediaDecoder, changeFileJni)(JNIEnv *env, jobject self, jstring path, jint source,
                                                        jint type, jintArray track_index) {
    int ret = open_track(env, path, type);
    if (ret == 0) set_int_out(env, track_index, type);
    return ret;
}

/* Scales the block in place by volume; bgmDB[0] gets its peak level in dBFS (-128..0). */
JNIEXPORT jint JNICALL PKG(MediaDecoder, covertBgmVolumeJni)(JNIEnv *env, jobject self, jbyteArray buf, jint size,
                                                             jfloat volume, jbyteArray db) {
    if (buf == NULL) return -1;
    jint len = (*env)->GetArrayLength(env, buf);
    if (size > len) size = len;
    jbyte *p = (*env)->GetByteArrayElements(env, buf, NULL);
    int peak = 0;
    for (int i = 0; i < size / 2; i++) {
        int16_t v = clip16((int32_t) lrintf(sample_at(p, i) * volume));
        put_sample(p, i, v);
        if (abs(v) > peak) peak = abs(v);
    }
    (*env)->ReleaseByteArrayElements(env, buf, p, 0);
    if (db != NULL && (*env)->GetArrayLength(env, db) > 0) {
        double level = peak > 0 ? 20.0 * log10(peak / 32768.0) : -128.0;
        jbyte b = (jbyte) (level < -128 ? -128 : lrint(level));
        (*env)->SetByteArrayRegion(env, db, 0, 1, &b);
    }
    return 0;
}

/* ---------------- VoiceMorph: pass-through ---------------- */

static float morph_pitch = 1.0f;

JNIEXPORT jint JNICALL PKG(VoiceMorph, createJni)(JNIEnv *env, jobject self, jstring config) {
    return 0;
}

JNIEXPORT jint JNICALL PKG(VoiceMorph, initJni)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL PKG(VoiceMorph, setConfigJni)(JNIEnv *env, jobject self, jfloat pitch) {
    morph_pitch = pitch;
    return 0;
}

JNIEXPORT jint JNICALL PKG(VoiceMorph, processJni)(JNIEnv *env, jobject self, jbyteArray mic, jshort size,
                                                   jbyteArray out, jintArray out_size, jboolean is_end) {
    set_int_out(env, out_size, copy_bytes(env, mic, size, out));
    return 0;
}
