/*
 * A singleton wrapper over a native decoder in the mediaprocessor library. The constructor creates
 * the native side once; callers then open a source with init or changeFile and pull frames through
 * decodeOneFrame. initWithEncoder opens a file and passes the track index the native side reports
 * on to the MediaEncoder it is given. Each wrapper returns the native code unchanged, logging a
 * negative value and reporting it when errorReporter is non-null.
 */
package com.ximalaya.mediaprocessor;

import android.util.Log;
import com.ximalaya.ting.android.routeservice.service.report.ErrorReporter;

public class MediaDecoder {
    private static volatile MediaDecoder instance = null;
    public static MediaDecoder getInstance() {
        if (instance == null) {
            synchronized (MediaDecoder.class) {
                if (instance == null)
                    instance = new MediaDecoder();
            }
        }
        return instance;
    }

    private MediaDecoder() {
        // The create result is dropped, so a failure here is only logged and reported, and
        // getInstance still returns the object.
        create();
    }

    private int create() {
        int ret = createJni();
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder create fail");
            if (errorReporter != null)
                errorReporter.report("MediaDecoder", "create");
        }
        return ret;
    }

    public int init(String path, int sourceType, int tracktype) {
        int ret = initJni(path, sourceType, tracktype);
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder init fail");
            if (errorReporter != null)
                errorReporter.report("MediaDecoder", "init");
        }
        return ret;
    }

    public int decodeOneFrame(byte[] out, int[] outSize, int tracktype) {
        int ret = decodeOneFrameJni(out, outSize, tracktype);
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder decodeOneFrame fail");
            if (errorReporter != null)
                errorReporter.report("MediaDecoder", "decodeOneFrame");
        }
        return ret;
    }

    public int initWithEncoder(String path, int sourceType, int tracktype, MediaEncoder mediaEncoder) {
        // This one-element array is the slot that changeFileJni fills with the track index.
        int[] trackIndex = new int[1];
        int ret = changeFile(path, sourceType, tracktype, trackIndex);
        // setIndex runs whatever changeFile returned; if the native side left the slot untouched,
        // the encoder receives 0, the array's default value.
        mediaEncoder.setIndex(trackIndex[0]);

        return ret;
    }

    public int changeFile(String path, int sourceType, int tracktype, int[] trackIndex) {
        int ret = changeFileJni(path, sourceType, tracktype, trackIndex);
        if (ret < 0) {
            // Unlike the other log lines in this class, this one includes the failing code.
            Log.i("debug-mediaprocessor", "mediadecoder changeFile fail " + ret);
            if (errorReporter != null)
                errorReporter.report("MediaDecoder", "changeFile");
        }

        return ret;
    }

    public int setBgmVolume(byte[] buf, int rawpcmsize, float bgmVolume, byte[] bgmDB) {
        // bgmDB is passed through to the native side, and the Java code neither reads nor checks
        // it.
        int ret = covertBgmVolumeJni(buf, rawpcmsize, bgmVolume, bgmDB);
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder setBgaVolume fail");
            if (errorReporter != null)
                errorReporter.report("MediaDecoder", "setBgaVolume");
        }
        return ret;
    }

    private native int createJni();
    private native int initJni(String path, int sourceType, int tracktype);
    private native int decodeOneFrameJni(byte[] out, int[] outSize, int tracktype);
    private native int changeFileJni(String path, int sourceType, int tracktype, int[] trackIndex);
    private native int covertBgmVolumeJni(byte[] buf, int rawpcmsize, float bgmVolume, byte[] bgmDB);

    private ErrorReporter errorReporter;

    static {
        System.loadLibrary("mediaprocessor");
    }
}
