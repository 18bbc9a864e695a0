/*
 * A singleton wrapper over a native encoder in the mediaprocessor library. Unlike MediaDecoder,
 * its constructor makes no native call; native setup happens only when a caller runs create with
 * an output path, is_vbr and quality, and then init with the sample rate and channel count.
 * Nothing here checks that those calls ran before encodeAndSave or getTotalEncodedFrameNum.
 * Negative native codes are logged and, when errorReporter is non-null, reported.
 */
package com.ximalaya.mediaprocessor;

import android.util.Log;
import com.ximalaya.ting.android.routeservice.service.report.ErrorReporter;

public class MediaEncoder {
    private static volatile MediaEncoder instance = null;
    public static MediaEncoder getInstance() {
        if (instance == null) {
            synchronized (MediaEncoder.class) {
                if (instance == null)
                    instance = new MediaEncoder();
            }
        }
        return instance;
    }

    private MediaEncoder() {

    }

    public int create(String path, int is_vbr, int qulity) {
        int ret =  createJni(path, is_vbr, qulity);
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder create fail");
            if (errorReporter != null)
                errorReporter.report("MediaEncoder", "create");
        }

        return ret;
    }

    public int init(int samplerate, int channel) {
        int ret = initJni(samplerate, channel);
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder init fail");
            if (errorReporter != null)
                errorReporter.report("MediaEncoder", "init");
        }

        return ret;
    }

    /**
     * out_size is a slot the native side can write; the sample count and the start and end frame
     * positions are passed through unchecked.
     */
    public int encodeAndSave(byte[] raw_data, int raw_size, int samples, int start_frame_position, int end_frame_position, int[] out_size) {
        int ret = encodeAndSaveJni(raw_data, raw_size, samples, start_frame_position, end_frame_position, out_size);
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder encodeAndSave fail");
            if (errorReporter != null)
                errorReporter.report("MediaEncoder", "encodeAndSave");
        }

        return ret;
    }

    public int getTotalEncodedFrameNum() {
        int ret = getTotalEncodedFrameNumJni();
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder getTotalEncodedFrameNum fail");
            if (errorReporter != null)
                errorReporter.report("MediaEncoder", "getTotalEncodedFrameNum");
        }

        return ret;
    }


    /**
     * These native methods are public, so calling one directly skips the logging and reporting
     * that the wrappers add.
     */
    public native int createJni(String path, int is_vbr, int qulity);
    public native int initJni(int samplerate, int channel);
    public native int encodeAndSaveJni(byte[] raw_data, int raw_size, int samples, int start_frame_position, int end_frame_position, int[] out_size);
    public native int getTotalEncodedFrameNumJni();
    /**
     * MediaDecoder.initWithEncoder calls this with the track index that changeFileJni reports; it
     * has no Java wrapper.
     */
    public native void setIndex(int index);

    private ErrorReporter errorReporter;

    static {
        System.loadLibrary("mediaprocessor");
    }
}
