/*
 * A singleton wrapper over native voice-morph calls. The private constructor does no native work;
 * native setup happens through create, with the config data, and init, after which setConfig takes
 * a pitch and process handles one buffer per call. Apart from create's empty check, every method
 * returns the native code unchanged, with no logging or reporting.
 */
package com.ximalaya.mediaprocessor;

import android.text.TextUtils;

public class VoiceMorph {
    private static volatile VoiceMorph instance = null;
    public static VoiceMorph getInstance() {
        if (instance == null) {
            synchronized (VoiceMorph.class) {
                if (instance == null)
                    instance = new VoiceMorph();
            }
        }
        return instance;
    }

    private VoiceMorph() {}

    public int create(String configData) {
        // Null or empty configData throws an unchecked RuntimeException instead of returning a
        // code, so callers must guard against it or catch it.
        if (TextUtils.isEmpty(configData)) {
            throw new RuntimeException("文件名不能为空！");
        }
        return createJni(configData);
    }

    public int init() {
        return initJni();
    }

    public int setConfig(float voicePitch) {
        return setConfigJni(voicePitch);
    }

    public int process(byte[] micbuf, short bufsize, byte[] micoutbuf, int[] micoutbuf_size, boolean is_end) {
        return processJni(micbuf, bufsize, micoutbuf, micoutbuf_size, is_end);
    }


    private native int createJni(String configData);
    private native int initJni();
    private native int setConfigJni(float voicePitch);
    private native int processJni(byte[] micbuf, short bufsize, byte[] micoutbuf, int[] micoutbuf_size, boolean is_end);

    static {
        System.loadLibrary("mediaprocessor");
    }
}
