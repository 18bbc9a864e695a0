/*
 * A singleton wrapper over native echo-cancellation calls in the mediaprocessor library. The first
 * getInstance call creates the native side and, only if that returns 0, initializes it with the
 * echo bounds and delay; state records this as 1 (waiting) or 0 (initialized). After that, callers
 * feed far-end audio with fillFarBuf and run process on mic buffers, while reset and
 * clearFarFrameBuf drop buffered state. Every public wrapper returns the native code as is; a
 * negative code is logged under the debug-mediaprocessor tag and reported when errorReporter is
 * non-null.
 */
package com.ximalaya.mediaprocessor;

import android.util.Log;
import com.ximalaya.ting.android.routeservice.service.report.ErrorReporter;

public class MediaAEC  {
    private static volatile MediaAEC instance = null;
    /**
     * state becomes 0 only after initJni returns a non-negative code, and goes back to 1 only when
     * reset clears both far and near state; nothing in this class reads it.
     */
    private int state = 1; //aec模块等待初始化

    /**
     * The arguments are used only by the call that builds the instance; later calls return the
     * existing object and ignore them, so this method cannot apply new echo settings.
     */
    public static MediaAEC getInstance(float echo_min,float echo_max,int delay) {
        if (instance == null) {
            synchronized (MediaAEC.class) {
                if (instance == null)
                    instance = new MediaAEC(echo_min, echo_max, delay);
            }
        }
        return instance;
    }


    private MediaAEC(float echo_min,float echo_max,int delay) {
        // create returns the raw native code, and any nonzero value, including a positive one,
        // skips init and leaves state at 1.
        if (create() == 0)
            init(echo_min, echo_max, delay);
    }

    public void reset() {
        // Far state is reset first, and near state only if that returned exactly 0. state returns
        // to 1 only when both calls returned 0, so a failure in either leaves state unchanged.
        if (0 == resetFarState() ) {
            if (0 == resetNearState()) {
                state = 1;
            }
        }
    }

    private int create() {
        int ret = createJni();
        if (ret < 0) {
            Log.d("debug-mediaprocessor", "MediaAEC create fail");
            if (errorReporter != null)
                errorReporter.report("MediaAEC", "create");
        }

        return ret;
    }

    private int init(float echo_min,float echo_max,int delay) {
        int ret = initJni(echo_min, echo_max, delay);
        if (ret < 0) {
            Log.d("debug-mediaprocessor", "MediaAEC init fail");
            if (errorReporter != null)
                errorReporter.report("MediaAEC", "init");
        } else {
            // Any non-negative return counts as success here, while the constructor's create check
            // accepts only exactly 0.
            state = 0;
        }
        return ret;
    }

    /**
     * mic_size is a short, so one call can describe at most 32767 bytes of mic input.
     */
    public int process(byte[] mic_in, short mic_size,
                              byte[] mic_out, int[] mic_out_sie,
                              byte[] aec_out, int[] aec_out_size,
                              boolean drop_stable_data, boolean do_ns,
                              boolean do_dc_correction, float dc_alpha_value, float dc_out_alpha_vauel) {

        // mic_out_sie and aec_out_size are int arrays so the native side can write the output
        // sizes back, since a Java int cannot be passed by reference; their lengths are not
        // checked here.
        int ret = processJni(mic_in, mic_size, mic_out, mic_out_sie, aec_out,
                aec_out_size, drop_stable_data, do_ns, do_dc_correction, dc_alpha_value, dc_out_alpha_vauel);
        if (ret < 0) {
            Log.d("debug-mediaprocessor", "MediaAEC process fail");
            if (errorReporter != null)
                errorReporter.report("MediaAEC", "process");
        }
        return ret;
    }

    /**
     * size is a short as well, so a far buffer longer than 32767 bytes cannot be passed in one
     * call.
     */
    public int fillFarBuf(byte[] buf, short size, boolean mute, boolean include_header) {
        int ret = fillFarBufJni(buf, size, mute, include_header);
        if (ret < 0) {
            Log.d("debug-mediaprocessor", "MediaAEC fillFarBuf fail");
            if (errorReporter != null)
                errorReporter.report("MediaAEC", "fillFarBuf");
        }
        return ret;
    }

    public int clearFarFrameBuf() {
        int ret = clearFarFrameBufJni();
        if (ret < 0) {
            Log.d("debug-mediaprocessor", "MediaAEC clearFarFrameBuf fail");
            if (errorReporter != null)
                errorReporter.report("MediaAEC", "clearFarFrameBuf");
        }
        return ret;
    }

    public int resetNearState() {
        int ret = resetNearStateJni();
        if (ret < 0) {
            Log.d("debug-mediaprocessor", "MediaAEC resetNearState fail");
            if (errorReporter != null)
                errorReporter.report("MediaAEC", "resetNearState");
        }
        return ret;
    }

    public int resetFarState() {
        int ret = resetFarStateJni();
        if (ret < 0) {
            Log.d("debug-mediaprocessor", "MediaAEC reset far state fail");
            if (errorReporter != null)
                errorReporter.report("MediaAEC", "resetFarState");
        }
        return ret;
    }

    private native int createJni();
    private native int initJni(float echo_min,float echo_max,int delay);
    private native int processJni(byte[] data_in, short data_size,
                         byte[] data_out, int[] data_out_size,
                         byte[] aec_out, int[] aec_out_size,
                         boolean drop_stable_data,
                         boolean do_ns,
                         boolean do_dc_correction,
                         float dc_alpha_value,
                         float dc_out_alpha_vauel);
    private native int fillFarBufJni(byte[] buf, short size, boolean mute, boolean include_header);
    private native int clearFarFrameBufJni();
    private native int resetNearStateJni();
    private native int resetFarStateJni();

    private ErrorReporter errorReporter;

    static {
        System.loadLibrary("mediaprocessor");
    }
}
