/*
 * Requests audio focus and registers for call-state changes as soon as it is built, then forwards
 * focus losses and call states to one FocusListener. mHasFocus records whether focus is held, so
 * requestFocus and abandonFocus never repeat a request. release unregisters both and drops the
 * listener.
 */
package com.ximalaya.ting.android.xmrecorder.a;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Holds the audio focus while recording and watches calls, so the recorder can pause when another
 * app takes the audio or the phone rings.
 */
public class AudioFocusController implements AudioManager.OnAudioFocusChangeListener {

    /**
     * onFocusLost receives every AudioManager focus change except a gain; onPhoneStateChanged
     * receives TelephonyManager call states.
     */
    public interface FocusListener {
        void onFocusLost(int focusChange);

        void onPhoneStateChanged(int state);
    }

    private final AudioManager mAudioManager;
    private final TelephonyManager mTelephonyManager;
    private FocusListener mListener;
    private boolean mHasFocus;

    /**
     * Field initialisers run before the constructor body, so this listener exists when listen
     * registers it.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (mListener != null) {
                mListener.onPhoneStateChanged(state);
            }
        }
    };

    public AudioFocusController(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        requestFocus();
        if (mTelephonyManager != null) {
            try {
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                // Without the phone-state permission calls are not watched; focus loss still pauses.
            }
        }
    }

    public void setFocusListener(FocusListener listener) {
        mListener = listener;
    }

    private boolean requestFocus() {
        // Skipped while focus is already held, so focus is never requested twice.
        if (mAudioManager != null && !mHasFocus) {
            mHasFocus = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return mHasFocus;
    }

    public void abandonFocus() {
        if (mAudioManager != null && mHasFocus) {
            mAudioManager.abandonAudioFocus(this);
            mHasFocus = false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Regaining focus only sets the flag; the listener is not called.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mHasFocus = true;
            return;
        }
        // Only a permanent loss clears the flag. Transient losses leave mHasFocus true but still
        // reach the listener, so abandonFocus will still abandon focus afterwards.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            mHasFocus = false;
        }
        if (mListener != null) {
            mListener.onFocusLost(focusChange);
        }
    }

    public void release() {
        abandonFocus();
        if (mTelephonyManager != null) {
            try {
                // LISTEN_NONE removes the call-state registration made in the constructor.
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            } catch (SecurityException ignored) {
            }
        }
        // Cleared last, so any callback that arrives after release reaches no one.
        mListener = null;
    }
}
