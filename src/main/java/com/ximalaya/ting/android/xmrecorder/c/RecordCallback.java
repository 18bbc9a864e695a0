/*
 * Events the capture pipeline sends upward: level, progress, written blocks, errors, completion,
 * and raw PCM for copying out. They arrive on capture threads, not the main thread.
 */
package com.ximalaya.ting.android.xmrecorder.c;

import com.ximalaya.ting.android.xmrecorder.b.RecordData;

/**
 * What the capture pipeline reports to the recorder, from its own threads.
 */
public interface RecordCallback {
    /** Input level of the microphone, 0-100. */
    void onVolumeChanged(int volume);

    /** Length of the recording so far, in milliseconds. */
    void onProgressChanged(int time);

    /** A block of PCM that was written to the recording. */
    void onRecordDataChanged(RecordData data);

    /**
     * Receives a failure as a message string.
     */
    void onError(String error);

    /** Everything captured up to a stop is in the file. */
    void onFinished();

    /** Raw microphone PCM as captured; returns whether a sink took it. */
    boolean writeAudioData(byte[] data, int size);
}
