/*
 * A singleton wrapper over a native mixer in the mediaprocessor library. It combines a background
 * buffer with a voice buffer, applies effects to mic data, and exposes volume readings. The
 * private constructor does no native work; native setup comes from create, taking a react degree,
 * and init, taking the output sample rate and channel count. mix and addEffect check their
 * arguments in Java and return -2 or -3 without reaching native code; the other wrappers log or
 * report negative native codes.
 */
package com.ximalaya.mediaprocessor;

import android.util.Log;
import com.ximalaya.ting.android.routeservice.service.report.ErrorReporter;

public class MediaMixer {
    /**
     * 音频混音算法
     * @param background            输入 背景音频数据
     * @param voice                  输入 人声音频数据
     * @param result                 输出 混音结果
     * @param react_degree          输入 快速反应
     * @param input_vol_range       输入 人声的音量范围 最大值+最小值
     */
    public int mix(byte[] background, int background_size,
                   byte[] voice, int voice_size,
                   byte[] result, int[] result_size,
                   byte[] raw_pcm, int[] raw_pcm_size,
                   boolean[] is_eof, int react_degree, short[] input_vol_range, boolean isKaraok, boolean needChangeVol) {
        // When both sizes are positive they must be equal
        if ((background_size > 0) && (voice_size > 0) &&(background_size != voice_size) ) {
            // For example, sizes 4096 and 2048 give -2, while 4096 and 0 pass because a zero or
            // negative size skips this check.
            return -2;
        } else if (react_degree > 1 || react_degree < 0) {
            // Only 0 and 1 are accepted for react_degree, so 2 or -1 returns -3; neither early
            // return is logged or reported.
            return -3;
        }

        // result_size, raw_pcm_size and is_eof are arrays so the native side can hand back sizes
        // and a flag to the caller.
        int ret = mixJni(background, background_size, voice, voice_size,
                result, result_size, raw_pcm, raw_pcm_size, is_eof, react_degree, input_vol_range, isKaraok, needChangeVol);

        if (ret < 0) {
            // The log records both input sizes and the code, so a failed mix can be matched to its
            // inputs.
            Log.i("debug-mediaprocessor", "mediamixer mix fail:" + "audio_size = " + background_size +
                    ";speech_size = " + voice_size + ";result = " + ret);
            if (errorReporter != null)
                errorReporter.report("MediaMixer", "mix");
        }

        return ret;
    }

    public int addEffect(boolean is_last_block,
                         byte[] pmic_data,
                         byte[] eff_data,
                         int eff_data_size, byte[] out_data, int[] out_size) {

        // A null in any of these four arrays returns -2 before the native call; eff_data_size is
        // not checked against eff_data's length.
        if (pmic_data == null
                || eff_data == null || out_data == null || out_size == null)
            return -2;

        int ret = addEffectJni(is_last_block, pmic_data,
                 eff_data, eff_data_size, out_data, out_size);
        // Unlike the other wrappers, a negative code here is reported but not logged.
        if (ret < 0)
            if (errorReporter != null)
                errorReporter.report("MediaMixer", "addEffect");

        return ret;
    }

    /**
     * The volume getters, getRfState and setSystemVolume go straight to native code with no error
     * check or logging.
     */
    public short getHighVolume() {
        return getHighVolumeJni();
    }

    public short getLowVolume() {
        return getLowVolumeJni();
    }

    public short getCurrentVolume() {
        return getCurrentVolumeJni();
    }

    public int getRfState() {
        return getRfStateJni();
    }

    public void setSystemVolume(float output_vol) {
        setSystemVolumeJni(output_vol);
    }

    public int mixSignal(byte[] background, int backgound_size) {
        int ret = mixSignalJni(background, backgound_size);
        if (ret < 0) {
            Log.d("debug-mediaprocessor", "MediaAEC mixSignal fail");
            if (errorReporter != null)
                errorReporter.report("MediaMixer", "mixSignal");
        }
        return ret;
    }

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile MediaMixer instance = null;
    public static MediaMixer getInstance() {
        if (instance == null) {
            synchronized (MediaMixer.class) {
                if (instance == null)
                    instance = new MediaMixer();
            }
        }
        return instance;
    }

    private MediaMixer() {}

    /**
     * Both create and mix take a react_degree, but only mix checks that it is 0 or 1.
     */
    public int create(int react_degree) {
        int ret = createJni(react_degree);
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mediamixer create fail;" + "result = " + ret);
            if (errorReporter != null)
                errorReporter.report("MediaMixer", "create");
        }

        return ret;
    }

    public int init(short output_sample_rate, short output_channel) {
        int ret = initJni(output_sample_rate, output_channel);
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mediamixer init fail;" + "result = " + ret);
            if (errorReporter != null)
                errorReporter.report("MediaMixer", "init");
        }

        return ret;
    }

    /**
     * These are public native methods, so a direct call bypasses the argument checks and reporting
     * above.
     */
    public native int createJni(int react_degree);
    public native int initJni(short output_sample_rate, short output_channel);
    public native int mixJni(byte[] background, int background_size,
                              byte[] voice, int voice_size,
                              byte[] result, int[] result_size,
                              byte[] raw_pcm, int[] raw_pcm_size,
                              boolean[] is_eof, int react_degree, short[] input_vol_range, boolean isKaraok, boolean needChangeVol);
    public native int addEffectJni(boolean is_last_block,
                                    byte[] pmic_data,
                                    byte[] eff_data,
                                    int eff_data_size,
                                    byte[] out_data, int[] out_size);

    public native short getHighVolumeJni();
    public native short getLowVolumeJni();
    public native short getCurrentVolumeJni();

    private native int getRfStateJni();

    public native void setSystemVolumeJni(float output_vol);


    public native int mixSignalJni(byte[] background, int backgound_size);


    private ErrorReporter errorReporter;

    /**
     * Wrappers use this reporter for negative native codes; while it is null, failures are only
     * logged, and addEffect failures are not recorded at all.
     */
    public void setErrorReporter(ErrorReporter reporter) {
        this.errorReporter = reporter;
    }

    static {
        System.loadLibrary("mediaprocessor");
    }
}
