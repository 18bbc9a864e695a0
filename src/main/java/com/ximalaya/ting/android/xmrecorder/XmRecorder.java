/*
 * Keeps one process-wide recorder that builds and wires the recording pipeline: the constructor
 * creates the capture object, then the mixer, session and the recording, background-music and
 * sound-effect thread singletons that depend on it, and registers for headset plug broadcasts.
 * Progress, volume, data, error, finish and thread-state callbacks from worker threads become
 * numbered Messages posted to a main-looper handler that calls every registered listener.
 * Audio-focus loss and phone calls pause recording, and destroy releases the singletons and clears
 * the instance so the next getInstance builds a new pipeline.
 */
package com.ximalaya.ting.android.xmrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ximalaya.ting.android.xmrecorder.a.AudioFocusController;
import com.ximalaya.ting.android.xmrecorder.b.AudioEngine;
import com.ximalaya.ting.android.xmrecorder.b.PcmBuffer;
import com.ximalaya.ting.android.xmrecorder.b.RecordData;
import com.ximalaya.ting.android.xmrecorder.b.RecordParams;
import com.ximalaya.ting.android.xmrecorder.b.RecordResult;
import com.ximalaya.ting.android.xmrecorder.c.AudioDataSink;
import com.ximalaya.ting.android.xmrecorder.c.RecordCallback;
import com.ximalaya.ting.android.xmrecorder.c.RecordListener;
import com.ximalaya.ting.android.xmrecorder.d.StorageProvider;
import com.ximalaya.ting.android.xmrecorder.d.UnitConverter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 录音控制类
 */
public class XmRecorder implements AudioFocusController.FocusListener, RecordCallback, AudioCapture.ThreadStateListener {

    /**
     * volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    private static volatile XmRecorder instance; //录音控制类实例
    /**
     * Rebuilt by every constructor run as the record directory plus "recorder", the current
     * milliseconds and ".aac"; e.g. millis 123 gives baseDir + "recorder123.aac".
     */
    public static String outputPath; //录音文件输出路径
    private Context appContext; //上下文
    private RecordEventHandler handler; //事件回调主线程Handler
    /**
     * Read only under stateLock; isRunning treats any non-zero value as running.
     */
    private volatile int state; //当前录音状态
    private static final Object stateLock = new byte[1]; //状态锁
    /**
     * Created on first addListener; being a HashSet, a listener added twice is notified once, and
     * the notification order is not fixed.
     */
    private Set<RecordListener> listeners; //录音监听器集合
    private PcmBuffer recordBuffer; //PCM数据缓冲
    private PcmBuffer playBuffer; //播放数据缓冲
    private RecordParams audioBuffer; //audio配置参数
    private AudioDataSink audioSink; //录音时候背景声音输出路径
    private RecordingThread recordingThread; //业务操作线程
    private BgMusicThread bgMusicThread; //背景音乐线程
    private SoundEffectThread soundEffectThread; //音效线程
    private AudioCapture recorder; //数据采集对象
    private AudioEncoder encoder; //音频编码对象
    private List<RecordData> pendingData; // 采集数据列表
    private RecordCompoundPool bufferPool; // 缓冲池
    private HeadsetPlugReceiver headsetReceiver; //耳机事件接收器
    private List<Object> pendingObjects = new LinkedList<Object>(); //当前线程等待对象
    private AudioMixer mixer; //混音类
    private AudioFocusController focusController; // 音频焦点管理控制类
    private AudioSession session; // 录音音轨管理对象
    /**
     * How many awaitRelease calls may still go on to wait at releaseBarrier; stopRecording sets it
     * to the barrier's party count and each such call takes one.
     */
    private volatile int pendingReleases;//被挂起的线程需要释放的数量
    private CyclicBarrier releaseBarrier;//释放等待线程用的栅栏
    /**
     * 获取录音控制对象
     */
    public static XmRecorder getInstance(Context context) {
        // The outer check skips the lock once the instance exists, the inner one stops two racing
        // threads from both constructing; the application context is kept so the singleton does
        // not hold on to an Activity.
        if (instance == null) {
            synchronized (XmRecorder.class) {
                if (instance == null) {
                    instance = new XmRecorder(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 返回录音控制对象，需检查返回值是否为null
     *
     * @return 已经存在的录音控制对象
     */
    public static XmRecorder getExistingInstance() {
        // Unlike getInstance this never creates one, so it returns null before the first
        // getInstance and after destroy.
        return instance;
    }

    /**
     * 注册相关监听接口
     */
    public void addListener(RecordListener listener) {
        if (listeners == null) {
            listeners = new HashSet<RecordListener>();
        }

        if (listeners != null) {
            listeners.add(listener);
        }
    }

    /**
     * 删除相关监听接口
     */
    public void removeListener(RecordListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * XmReocrder单例构造函数，初始化各种录音设置
     */
    private XmRecorder(Context context) {

        appContext = context.getApplicationContext();
        pendingData = new ArrayList<>();

        String baseDir = StorageProvider.getInstance(context).getRecordDir();
        String fileName = "recorder" + System.currentTimeMillis() + ".aac";
        // Events raised on worker threads are posted here, so listener callbacks always run on the
        // main thread.
        handler = new RecordEventHandler(Looper.getMainLooper());
        outputPath = baseDir + fileName; //录音文件保存路径

        // 都采用默认Or初始化值参数
        audioBuffer = RecordParams.getInstance();
        bufferPool = RecordCompoundPool.getInstance();

        // 启动录音（采集）
        recorder = new AudioCapture(audioBuffer, pendingData);
        // The capture object is created first because the mixer takes its output queue and the
        // session and background-music thread take the capture itself.
        recorder.setBufferSize(UnitConverter.dpToPx(appContext, 60.0F));
        recorder.setCallback(this);
        recorder.start();

        // 混音器初始化
        mixer = AudioMixer.getInstance(audioBuffer, recorder.getOutputQueue());

        // 音轨管理
        session = AudioSession.getInstance(audioBuffer, recorder);

        // 录音线程初始化单例
        recordingThread = RecordingThread.getInstance();
        // Each worker thread reports its state codes to onThreadError through this object.
        recordingThread.setThreadStateListener(this);
        recordingThread.setSession(session);
        recordingThread.setContext(appContext);

        // 背景音乐线程初始化单例
        bgMusicThread = BgMusicThread.getInstance(audioBuffer, mixer, recorder);
        // 10 is Thread.MAX_PRIORITY, so the background-music thread is favoured by the scheduler.
        bgMusicThread.setPriority(10);
        bgMusicThread.setThreadStateListener(this);//监听背景音乐线程运行状态

        // 音效线程初始化单例
        soundEffectThread = SoundEffectThread.getInstance(session, mixer);
        soundEffectThread.setThreadStateListener(this);//监听音效线程运行状态

        // 耳机监听
        registerHeadsetReceiver();
        // The receiver registered just before reports later plug changes; the current state is
        // read once here, and any failure is only logged, leaving components at their defaults.
        try {
            applyWiredHeadsetState(((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 暂停录音并停止背景音乐
     */
    public void pauseRecording() {
        // A pause stops capture without cancelling, then stops the encoder or background music
        // through stopAllThreads.
        stopRecording(false);
        stopAllThreads();
    }

    /**
     * 初始化焦点控制器，防止录制过程当中出现的来电等干扰
     */
    public void initFocusController() {
        // Until this is called no focus events arrive, so focus loss cannot pause recording and
        // cancel has no focus to abandon.
        focusController = new AudioFocusController(appContext);
        focusController.setFocusListener(this); //注册焦点变化监听
    }

    /**
     * 是否正在录音
     */
    public boolean isRecording() {
        return recordingThread.isRecording();
    }

    /**
     * 设置当前是否连接耳机模式
     */
    private void applyWiredHeadsetState(boolean withWiredHeadset) {

        // 设置线程是否可跟踪耳机
        if (recordingThread != null) {
            // Each component is skipped if not yet created; during construction encoder is still
            // null, so only the others receive the initial state.
            recordingThread.setWiredHeadsetOn(withWiredHeadset);
        }

        // 设置编码是否可跟踪耳机
        if (encoder != null) {
            encoder.setWiredHeadsetOn(withWiredHeadset);
        }

        // 设置流程播音音轨是否可用
        if (recorder != null) {
            recorder.setWiredHeadsetOn(withWiredHeadset);
        }

        // The player is looked up and reset while holding the RecordingThread class lock, so both
        // steps run as one against any other code locking on that class.
        synchronized (RecordingThread.class) {
            if (null != recordingThread && null != recordingThread.getPlayer()) {
                recordingThread.getPlayer().resetTrack();
            }
        }
    }

    /**
     * 停止录音
     *
     * @param canCancel 传给采集对象的停止参数
     */
    public void stopRecording(boolean canCancel) {

        // Does nothing when there is no instance, such as after destroy.
        if (instance == null) {
            return;
        }

        // Under the instance lock, so it does not interleave with awaitRelease taking a count;
        // e.g. a barrier of 3 parties lets the next 3 awaitRelease calls go on to wait.
        synchronized (instance) {
            if (releaseBarrier != null) {
                pendingReleases = releaseBarrier.getParties();//记录需要释放的等待线程数量
            }
        }

        // Only a started recording is paused; capture is stopped with its first flag false and the
        // session finished with false, whereas cancel passes true to both.
        if (recordingThread != null && recordingThread.isStarted()) {
            recordingThread.pause();
            recorder.stopCapture(false, canCancel);
            session.finish(false);
        }
    }


    /**
     * 取消录音
     */
    public void cancel() {
        // Any exception is only logged, so if stopping capture throws, the session and recording
        // thread are left as they were.
        if (focusController != null) {
            focusController.abandonFocus();
        }

        try {
            recorder.stopCapture(true, true);
            session.finish(true);
            recordingThread.cancel();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 停止录音和各种背景音效音乐.
     */
    public void stopRecordingAndEffects() {
        // Only acts while active; after the pause steps the sound effect is stopped too, which
        // pauseRecording does not do.
        if (isActive()) {
            stopRecording(false);
            stopAllThreads();
            soundEffectThread.stopEffect();
        }
    }

    /**
     * 是否录音或者背景音乐还在执行...
     */
    public boolean isActive() {
        // False if either thread object is missing; otherwise true while background music plays or
        // the recording thread has started.
        return bgMusicThread != null && recordingThread != null &&
                (bgMusicThread.isPlaying() || recordingThread.isStarted());

    }

    /**
     * 停止所有播音...(背景音乐,录音)
     */
    public void stopAllThreads() {
        // With a non-zero state only the encoder is finished; with state 0 the background music is
        // stopped instead. Either way capture is switched off afterwards.
        if (isRunning()) {
            if (encoder != null) {
                encoder.finish();//停止encoder 线程,收尾结束录音
            }
        } else {
            bgMusicThread.stopMusic();
        }

        if (recorder != null) {
            recorder.setCapturing(false);
        }
    }

    /**
     * 设置重置背景音乐
     */
    public static void stopBackgroundMusic() {
        // Takes the class lock that destroy also holds, so the instance and its player cannot be
        // torn down between the null checks and the two calls.
        synchronized (XmRecorder.class) {
            if (instance != null && instance.recordingThread != null && instance.recordingThread.getPlayer() != null) {
                //恢复原音,防止音量不正确以及过渡的调整
                instance.recordingThread.getPlayer().restoreVolume();
                //重置背景音乐播放状态
                instance.recordingThread.getPlayer().resetPlayState();
            }
        }
    }

    /**
     * 当焦点丢失的时候,暂停录音
     * focusChange:焦点变化
     */
    @Override
    public void onFocusLost(int focusChange) {
        // Permanent and transient losses pause recording; AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and
        // any other change are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pauseRecording();
        }
    }

    @Override
    public void onPhoneStateChanged(int state) {
        // Ringing or an active call pauses recording; returning to idle does not restart it.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                //Do nothing.
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                // 来电或通话中暂停录音
                pauseRecording();
                break;
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        // Worker-thread callbacks become messages for the main-thread handler: 8 volume, 11
        // progress, 10 data, 12 error text and 13 finished, with the value in arg1 or obj.
        Message msg = Message.obtain();
        msg.what = 8;
        msg.arg1 = volume;
        handler.sendMessage(msg);
    }

    @Override
    public void onProgressChanged(int time) {
        Message utMsg = Message.obtain();
        utMsg.what = 11;
        utMsg.arg1 = time;
        handler.sendMessage(utMsg);
    }

    /**
     * 实时回调数据
     */
    @Override
    public void onRecordDataChanged(RecordData data) {
        Message msg = Message.obtain();
        msg.what = 10;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(String error) {
        Message msg = Message.obtain();
        msg.what = 12;
        msg.obj = error;
        handler.sendMessage(msg);
    }

    @Override
    public void onFinished() {
        Message msg = Message.obtain();
        msg.what = 13;
        handler.sendMessage(msg);
    }


    @Override
    public boolean writeAudioData(byte[] data, int size) {
        // Returns false when no sink is set, otherwise whatever the sink reports.
        return audioSink != null && audioSink.write(data, size);
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * 获取当前播音器状态
     */
    public int getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * 判断当前播音器是否正在运行
     */
    public static boolean isRunning() {
        // Static so callers can ask without holding an instance; getState takes the same monitor
        // again, and Java monitors are reentrant, so this does not block.
        if (instance == null) {
            return false;
        }
        synchronized (stateLock) {
            return instance.getState() != 0;
        }
    }

    /**
     * 在栅栏上等待释放，超时后继续
     */
    public static void awaitRelease() {
        // Returns at once when there is no instance, nothing is running, no count is left or no
        // barrier is set.
        if (instance == null) {
            return;
        }

        if (!isRunning()) {
            return;
        }

        //需避免其他线程调用的时候会引起线程操作竞争
        synchronized (instance) {
            // The count is checked and taken under the instance lock, matching stopRecording, but
            // the wait itself happens outside it so other threads can take their counts meanwhile.
            if (0 >= instance.pendingReleases) {
                return;
            }

            instance.pendingReleases--;

            if (instance.releaseBarrier == null) {
                return;
            }
        }

        try {
            // The unit is MICROSECONDS, so 3000 means 3 ms; a timeout breaks the barrier for
            // threads already waiting, which then get BrokenBarrierException, and every exception
            // is logged before the method returns.
            instance.releaseBarrier.await(3000L, TimeUnit.MICROSECONDS);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (BrokenBarrierException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (TimeoutException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 为每个停留在栅栏上的线程各启动一个线程到达栅栏,
     * 使等待的线程被放开或在超时后退出
     */
    private void releaseBarrierWaiters() {
        // The number waiting is read once, before helpers start arriving and changing it; e.g.
        // with 2 parties and 1 waiter, one helper becomes the second arrival and trips the
        // barrier, releasing both.
        if (releaseBarrier != null && 0 < releaseBarrier.getNumberWaiting()) {
            int length = releaseBarrier.getNumberWaiting();
            for (int i = 0; i < length; i++) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            releaseBarrier.await(3000L, TimeUnit.MICROSECONDS);
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                        } catch (BrokenBarrierException e) {
                            ThrowableExtension.printStackTrace(e);
                        } catch (TimeoutException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, "record_release_CyclicBarrier:" + i).start();
            }
        }
    }

    /**
     * 释放录音控制对象，请在录音界面onDestroy的时候调用
     */
    public void destroy() {
        // Runs under the class lock shared with stopBackgroundMusic; waiters are released and the
        // headset receiver unregistered first, then the singletons, capture, parameters and focus
        // controller, and instance is cleared last so a later getInstance builds a new recorder.
        synchronized (XmRecorder.class) {
            if (instance != null) {
                instance.releaseBarrierWaiters();
                instance.unregisterHeadsetReceiver();
            }

            // BufferPool 释放
            RecordCompoundPool.releaseInstance();
            bufferPool = null;

            // 监听器置空
            if (listeners != null) {
                // Messages still queued to the handler find no listeners afterwards and are
                // dropped.
                listeners.clear();
            }

            // 各线程单例释放
            RecordingThread.releaseInstance();
            AudioEncoder.releaseInstance();
            BgMusicThread.releaseInstance();
            SoundEffectThread.releaseInstance();

            // 混音器释放
            AudioMixer.releaseInstance();
            // 音轨 释放
            AudioSession.releaseInstance();

            // quit comes before release, and the field is then nulled so later null checks such as
            // in applyWiredHeadsetState skip it.
            if (null != recorder) {
                recorder.quit();
                recorder.release();
                recorder = null;
            }

            // 配置参数释放
            audioBuffer.release();

            //焦点控制器释放
            if (instance != null && null != instance.focusController) {
                instance.focusController.release();
            }

            instance = null;
        }
    }

    /**
     * 子线程状态回调
     */
    @Override
    public void onThreadError(Thread thread, int error) {
        // Thread codes map the same way for each worker: 1 posts a started event, 0 and 3 a
        // stopped event, 2 an error with text, other codes nothing; e.g. code 1 from the
        // background-music thread posts event 3.
        if (thread instanceof BgMusicThread) {
            switch (error) {
                case 0:
                case 3:
                    Message msgStop = Message.obtain();
                    msgStop.what = 4;
                    handler.sendMessage(msgStop);
                    break;
                case 1:
                    Message msgStart = Message.obtain();
                    msgStart.what = 3;
                    handler.sendMessage(msgStart);
                    break;
                case 2:
                    Message msgError = Message.obtain();
                    msgError.what = 12;
                    msgError.obj = "背景音乐解码失败！";
                    handler.sendMessage(msgError);
                    break;
                default:
                    break;
            }
        } else if (thread instanceof SoundEffectThread) {
            switch (error) {
                case 0:
                case 3:
                    Message msgStop = Message.obtain();
                    msgStop.what = 7;
                    handler.sendMessage(msgStop);
                    break;
                case 1:
                    Message msgStart = Message.obtain();
                    msgStart.what = 5;
                    handler.sendMessage(msgStart);
                    break;
                case 2:
                    Message msgError = Message.obtain();
                    msgError.what = 12;
                    msgError.obj = "音效解码失败！";
                    handler.sendMessage(msgError);
                    break;
                default:
                    break;
            }
        } else if (thread instanceof RecordingThread) {
            switch (error) {
                case 0:
                case 3:
                    Message msgStop = Message.obtain();
                    msgStop.what = 2;
                    handler.sendMessage(msgStop);
                    break;
                case 1:
                    Message msgStart = Message.obtain();
                    msgStart.what = 1;
                    handler.sendMessage(msgStart);
                    break;
                case 2:
                    Message msgError = Message.obtain();
                    msgError.what = 12;
                    msgError.obj = "录音失败！";
                    handler.sendMessage(msgError);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 主线程Handler
     */
    private class RecordEventHandler extends Handler {

        public RecordEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg == null) {
                return;
            }

            int what = msg.what;

            // With no listeners the event is dropped, not kept for listeners added later.
            if (listeners == null || listeners.size() == 0) {
                return;
            }

            // Every listener gets each event in set order; events 10, 12, 14 and 15 are skipped
            // when obj is null or of the wrong type, and codes with no case, such as 6, do
            // nothing.
            for (RecordListener listener : listeners) {

                switch (what) {
                    case 1:
                        listener.onRecordStarted();
                        break;

                    case 2:
                        listener.onRecordStopped();
                        break;

                    case 3:
                        listener.onBgMusicStarted(recordBuffer);
                        break;

                    case 4:
                        listener.onBgMusicStopped(recordBuffer);
                        break;

                    case 5:
                        listener.onSoundEffectStarted(playBuffer);
                        break;

                    case 7:
                        listener.onSoundEffectStopped(playBuffer);
                        break;

                    case 8:
                        listener.onVolumeChanged(msg.arg1);
                        break;

                    case 9:
                        listener.onStatusChanged(msg.arg1);
                        break;

                    case 10:
                        if (msg.obj == null || !(msg.obj instanceof RecordData)) {
                            break;
                        }
                        listener.onRecordDataChanged((RecordData) msg.obj);
                        break;

                    case 11:
                        listener.onProgressChanged(msg.arg1);
                        break;

                    case 12:
                        if (msg.obj == null || !(msg.obj instanceof String)) {
                            break;
                        }

                        listener.onError((String) msg.obj);
                        break;

                    case 13:
                        listener.onFinished();
                        break;

                    case 14:
                        if (msg.obj == null || !(msg.obj instanceof AudioEngine)) {
                            break;
                        }

                        listener.onAudioEngineReady((AudioEngine) msg.obj);
                        break;

                    case 15:
                        if (msg.obj == null || !(msg.obj instanceof RecordResult)) {
                            break;
                        }

                        listener.onPreRecordFinished((RecordResult) msg.obj);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * 注册监听耳机插入并广播
     */
    public void registerHeadsetReceiver() {
        // Registered on the application context, so it stays registered until
        // unregisterHeadsetReceiver, which destroy calls.
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        appContext.registerReceiver(headsetReceiver, filter);
    }

    /**
     * 取消监听耳机
     */
    public void unregisterHeadsetReceiver() {
        // The null check and reset make a second call harmless; unregistering a receiver that is
        // not registered would throw IllegalArgumentException.
        if (headsetReceiver != null) {
            appContext.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    /**
     * 耳机事件接收器
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's state extra is 0 when unplugged and 1 when plugged; a missing extra
            // or any other value leaves settings unchanged.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    instance.applyWiredHeadsetState(false);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    instance.applyWiredHeadsetState(true);
                }
            }
        }

    }

}
