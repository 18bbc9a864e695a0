/*
 * The recorder's events for its client, covering recording, background music, sound effects,
 * level, progress, status, errors and the finished result.
 */
package com.ximalaya.ting.android.xmrecorder.c;

import com.ximalaya.ting.android.xmrecorder.b.AudioEngine;
import com.ximalaya.ting.android.xmrecorder.b.PcmBuffer;
import com.ximalaya.ting.android.xmrecorder.b.RecordData;
import com.ximalaya.ting.android.xmrecorder.b.RecordResult;

/**
 * Recorder events, delivered on the main thread by XmRecorder.
 */
public interface RecordListener {
    void onRecordStarted();

    void onRecordStopped();

    /**
     * The music and effect start and stop events each carry a PcmBuffer.
     */
    void onBgMusicStarted(PcmBuffer buffer);

    void onBgMusicStopped(PcmBuffer buffer);

    void onSoundEffectStarted(PcmBuffer buffer);

    void onSoundEffectStopped(PcmBuffer buffer);

    void onVolumeChanged(int volume);

    void onStatusChanged(int status);

    void onRecordDataChanged(RecordData data);

    void onProgressChanged(int time);

    void onError(String error);

    void onFinished();

    /**
     * Hands over the AudioEngine, whose mixer and processors the client can then reach.
     */
    void onAudioEngineReady(AudioEngine engine);

    /**
     * Receives the RecordResult with the path, duration and segment count.
     */
    void onPreRecordFinished(RecordResult result);
}
