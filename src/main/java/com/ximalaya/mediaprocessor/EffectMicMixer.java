/*
 * A lazily created singleton that passes mic and effect byte buffers to a native routine in the
 * mediaprocessor library. addEffect forwards every argument, reports a negative return through
 * errorReporter when it is non-null, and returns the code unchanged.
 */
package com.ximalaya.mediaprocessor;

import com.ximalaya.ting.android.routeservice.service.report.ErrorReporter;

public class EffectMicMixer {
    /**
     * volatile lets the double-checked locking in getInstance give other threads a fully built
     * object.
     */
    private static volatile EffectMicMixer instance = null;
    public static EffectMicMixer getInstance() {
        if (instance == null) {
            synchronized (EffectMicMixer.class) {
                if (instance == null)
                    instance = new EffectMicMixer();
            }
        }
        return instance;
    }

    private EffectMicMixer() {}

    public int addEffect(byte[] pmic_data, int mic_size,
                          byte[] eff_data, int eff_size, byte[] out_data, int[] out_size) {
        int ret = addEffectJni(pmic_data, mic_size,  eff_data, eff_size, out_data, out_size);
        if (ret < 0 && errorReporter != null)
            errorReporter.report("EffectMicMixer", "addEffectJni error!");
        return ret;
    }

    private ErrorReporter errorReporter;

    private native int addEffectJni(byte[] pmic_data, int mic_size,
                                    byte[] eff_data, int eff_size, byte[] out_data, int[] out_size);

    static {
        // This runs when the class is initialized, so the library is loaded before any native
        // method here can be called.
        System.loadLibrary("mediaprocessor");
    }
}
