/*
 * A singleton whose constructor runs the native init once. ns then passes an input buffer, its
 * size, samples_per_10ms and the DC-correction settings to native code, and returns the native
 * code with no check, logging or reporting.
 */
package com.ximalaya.mediaprocessor;

public class MediaNS {
    private static volatile MediaNS instance = null;
    public static MediaNS getInstance() {
        if (instance == null) {
            synchronized (MediaNS.class) {
                if (instance == null)
                    instance = new MediaNS();
            }
        }
        return instance;
    }

    private MediaNS() {
        init();
    }

    private native void init();
    public native int ns(byte[] in_data, int in_data_size, byte[] out_data, short samples_per_10ms, boolean do_dc_correction, float dc_alpha_value);

    static {
        System.loadLibrary("mediaprocessor");
    }
}
