/*
 * Drives a microphone recording screen over the shared XmRecorder and RecordingThread instances.
 * The record button starts, pauses or resumes, checking the audio permission first. If recording
 * is paused, done hands back the result at once; if it is still running, done stops it and waits
 * for the recorder's onFinished callback before handing the result back. Back and cancel discard a
 * started recording. The recorder's callbacks redraw the buttons, timer and volume bar, and
 * onDestroy detaches and destroys the recorder.
 */
package com.ximalaya.ting.himalaya.fragment.recorder;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.xmrecorder.RecordingThread;
import com.ximalaya.ting.android.xmrecorder.XmRecorder;
import com.ximalaya.ting.android.xmrecorder.b.AudioEngine;
import com.ximalaya.ting.android.xmrecorder.b.PcmBuffer;
import com.ximalaya.ting.android.xmrecorder.b.RecordData;
import com.ximalaya.ting.android.xmrecorder.b.RecordResult;
import com.ximalaya.ting.android.xmrecorder.c.RecordListener;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.Locale;

/**
 * Records an episode from the microphone: record, pause, resume, then done (the file and its
 * length go back to the screen that opened this one) or back (the recording is thrown away).
 */
public class RecorderFragment extends BaseFragment implements RecordListener, View.OnClickListener {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;

    private TextView mTvTag;
    private TextView mTvTime;
    private TextView mTvStatus;
    private ProgressBar mPbVolume;
    private TextView mBtnRecord;
    private TextView mBtnFinish;

    private XmRecorder mRecorder;
    /**
     * Optional label from the arguments, shown with a leading "#"; the label view is hidden when
     * this is null or empty.
     */
    private String mTag;
    /** Done was pressed while recording: the result goes back once the last block is written. */
    private boolean mFinishRequested;

    public static void start(BaseFragment host, String tag, ViewDataModel viewDataModel) {
        FragmentIntent intent = new FragmentIntent(host, RecorderFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        bundle.putString("key_tag", tag);
        intent.setArguments(bundle);
        host.startFragment(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recorder;
    }

    @Override
    protected void readArguments() {
        if (getArguments() != null) {
            mTag = getArguments().getString("key_tag");
        }
    }

    @Override
    public void initView() {
        mTvTag = (TextView) rootView.findViewById(R.id.tv_tag);
        mTvTime = (TextView) rootView.findViewById(R.id.tv_time);
        mTvStatus = (TextView) rootView.findViewById(R.id.tv_status);
        mPbVolume = (ProgressBar) rootView.findViewById(R.id.pb_volume);
        mBtnRecord = (TextView) rootView.findViewById(R.id.btn_record);
        mBtnFinish = (TextView) rootView.findViewById(R.id.btn_finish);
        mBtnRecord.setOnClickListener(this);
        mBtnFinish.setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        if (TextUtils.isEmpty(mTag)) {
            mTvTag.setVisibility(View.GONE);
        } else {
            mTvTag.setText("#" + mTag);
        }
        // The recorder is obtained once here and used by every handler; the listener added here is
        // removed in onDestroy.
        mRecorder = XmRecorder.getInstance(mContext);
        mRecorder.addListener(this);
        mRecorder.initFocusController();
        // Starts at 00:00 with the idle labels, before any callback arrives.
        showTime(0);
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_record) {
            // Tapping while recording pauses. Otherwise the tap goes through startOrResume, which
            // makes the same startRecording call whether or not a recording has begun.
            if (mRecorder.isRecording()) {
                mRecorder.pauseRecording();
            } else {
                startOrResume();
            }
        } else if (id == R.id.btn_finish) {
            finishRecording();
        } else if (id == R.id.btn_cancel) {
            cancelAndClose();
        }
    }

    private void startOrResume() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission nothing starts; the answer comes back to
            // onRequestPermissionsResult, which calls this method again when it is granted.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        // A false return shows the error text; the buttons are redrawn only by recorder callbacks.
        if (!RecordingThread.getInstance().startRecording(XmRecorder.outputPath)) {
            mTvStatus.setText(R.string.recorder_error);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // An empty grantResults, as when the dialog is dismissed, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startOrResume();
            } else {
                mTvStatus.setText(R.string.recorder_no_permission);
            }
        }
    }

    /** Stops (if recording) and hands the file back once everything captured is written. */
    private void finishRecording() {
        // Done does nothing before a recording has started, and updateButtons also keeps the
        // button disabled then.
        if (!RecordingThread.getInstance().isStarted()) {
            return;
        }
        if (mRecorder.isRecording()) {
            // Set before stopping, so that onFinished, arriving later, knows to deliver the
            // result.
            mFinishRequested = true;
            mRecorder.stopRecordingAndEffects();
        } else {
            deliverResult();
        }
    }

    private void deliverResult() {
        // Cleared first so that a later onFinished cannot deliver a second time.
        mFinishRequested = false;
        RecordResult result = RecordingThread.getInstance().getResult();
        // With no result the fragment still closes, just without a result.
        if (result != null) {
            setResult(Activity.RESULT_OK, result.getPath(), result.getDurationMs());
        }
        finishFragment();
    }

    private void cancelAndClose() {
        if (RecordingThread.getInstance().isStarted()) {
            // cancel is called only when something was started; either way the screen closes
            // without a result.
            mRecorder.cancel();
        }
        finishFragment();
    }

    @Override
    public boolean onBackPressed() {
        // Discards a started recording, then lets the base class handle back as usual.
        if (RecordingThread.getInstance().isStarted()) {
            mRecorder.cancel();
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // mRecorder is null if initView never ran.
        if (mRecorder != null) {
            mRecorder.removeListener(this);
            mRecorder.stopRecordingAndEffects();
            mRecorder.destroy();
            mRecorder = null;
        }
        super.onDestroy();
    }

    private void updateButtons() {
        // There are three states. Recording shows pause and the recording label; started but not
        // recording shows resume and paused; nothing started shows record and the hint. Done is
        // enabled once anything has started.
        boolean recording = mRecorder != null && mRecorder.isRecording();
        boolean started = RecordingThread.getInstance().isStarted();
        mBtnRecord.setText(recording ? R.string.recorder_pause : (started ? R.string.recorder_resume : R.string.recorder_record));
        mBtnFinish.setEnabled(started);
        mTvStatus.setText(recording ? R.string.recorder_recording : (started ? R.string.recorder_paused : R.string.hint_record_episode));
    }

    private void showTime(long ms) {
        // Example: 75500 ms gives 75 s, shown as "01:15". Minutes are not wrapped into hours, so
        // 3725000 ms shows "62:05".
        long seconds = ms / 1000;
        mTvTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void onRecordStarted() {
        updateButtons();
    }

    @Override
    public void onRecordStopped() {
        updateButtons();
    }

    @Override
    public void onFinished() {
        updateButtons();
        // Only a stop asked for by finishRecording delivers the result; other stops just redraw
        // the buttons.
        if (mFinishRequested) {
            deliverResult();
        }
    }

    @Override
    public void onProgressChanged(int time) {
        // showTime treats the value as milliseconds.
        showTime(time);
    }

    @Override
    public void onVolumeChanged(int volume) {
        // The volume is passed unchanged as the bar's progress.
        mPbVolume.setProgress(volume);
    }

    @Override
    public void onError(String error) {
        mTvStatus.setText(getString(R.string.recorder_error) + ": " + error);
        updateButtons();
    }

    /**
     * The remaining RecordListener callbacks have no effect on this screen.
     */
    @Override
    public void onRecordDataChanged(RecordData data) {
    }

    @Override
    public void onBgMusicStarted(PcmBuffer buffer) {
    }

    @Override
    public void onBgMusicStopped(PcmBuffer buffer) {
    }

    @Override
    public void onSoundEffectStarted(PcmBuffer buffer) {
    }

    @Override
    public void onSoundEffectStopped(PcmBuffer buffer) {
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onAudioEngineReady(AudioEngine engine) {
    }

    @Override
    public void onPreRecordFinished(RecordResult result) {
    }
}
