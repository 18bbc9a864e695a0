/*
 * Lets the user choose a sleep timer that pauses playback, remembers the choice across visits and
 * shows a live countdown. Rows come from the sleep_timer string array: index 0 is off, index 1
 * counts down the rest of the current sound, and indexes 2 to 6 run for 10, 20, 30, 60 or 90
 * minutes. The chosen index and the planned end time are stored in SharedPrefUtil, and the player
 * is told when to pause. While the screen is resumed, the countdown is fed by player progress for
 * index 1 or by a one-second Timer otherwise. Any tick that finds no time left resets the choice
 * to off.
 */
package com.ximalaya.ting.himalaya.activity.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.LogoutView;
import com.ximalaya.ting.himalaya.activity.base.ToolBarActivity;
import com.ximalaya.ting.himalaya.adapter.PlanTerminateAdapter2;
import com.ximalaya.ting.himalaya.data.item.PlanTerminateModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.listener.PlayProgressListener;
import com.ximalaya.ting.himalaya.presenter.SettingsPresenter;
import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SetSleepTimerActivity extends ToolBarActivity<SettingsPresenter> implements LogoutView{

    @BindView(R.id.list_view)
    ListView mListView;

    private List<PlanTerminateModel> mListData = new ArrayList<>();
    private PlanTerminateAdapter2 mAdapter;
    private SharedPrefUtil mSharedPrefUtil;
    /**
     * Index of the selected row, kept in step with the stored delay_minutes_index; 0 means no
     * timer is set.
     */
    private int mSelectedIndex;
    private Timer mTimer;
    private IXmPlayerStatusListener mPlayerStatusCallback;
    /**
     * Wall-clock time in milliseconds at which playback should pause; it is stored as 0 when the
     * timer is off.
     */
    private long mPlanEndTime;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_set_sleep_timer;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new SettingsPresenter(this, this);
        mPresenter.init();
    }

    @Override
    public void initView() {
        setTitle(R.string.setting_set_sleep_timer);

        mSharedPrefUtil = SharedPrefUtil.getInstance();
        mSelectedIndex = mSharedPrefUtil.getInt("delay_minutes_index", 0);
        mPlanEndTime = mSharedPrefUtil.getLong("plan_play_stop_time");

        long timeLeft = 0l;
        // Fixed-duration timers are checked against the saved end time; a timer that ran out while
        // the screen was closed is reset to off.
        if (mSelectedIndex >= 2) {
            timeLeft = getTimeLeft();
            if(timeLeft <= 0) {
                writeToSharedPref(0, 0);
                mSelectedIndex = 0;
            }
        } else if(mSelectedIndex == 1) {
            XmPlayerManager.getInstance(mContext).pausePlayInMillis(-1l);
        }

        mListData = new ArrayList<>();
        String[] strings = mContext.getResources().getStringArray(R.array.sleep_timer);
        for (int i = 0; i < strings.length; i++) {
            PlanTerminateModel planTerminateModel = new PlanTerminateModel();
            planTerminateModel.setTimeLeft(timeLeft);
            planTerminateModel.setName(strings[i]);
            planTerminateModel.setSelected(mSelectedIndex == i);
            mListData.add(planTerminateModel);
        }

        mAdapter = new PlanTerminateAdapter2(mContext, mListData);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Order matters here. refreshSelectedPosition sets mSelectedIndex before
                // startNewAlarmTask reads it, and writeToSharedPref then stores the mPlanEndTime
                // that call just set. On the UI thread, runOnUiThread runs the block immediately,
                // so the index is already current.
                if(position >= 1) {
                    cancelAlarmTask();

                    refreshSelectedPosition(position);

                    startNewAlarmTask(getDelaySeconds(position));
                    writeToSharedPref(position, mPlanEndTime);
                } else {
                    cancelAlarmTask();

                    refreshSelectedPosition(0);
                    writeToSharedPref(0, 0);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticks and the player listener while the screen is hidden; onResume starts them
        // again if a timer is chosen.
        stopTimer();
    }

    @Override
    protected void onResume() {
        if(mSelectedIndex >= 1) {
            startTimer();
        }
        super.onResume();
    }

    @Override
    public void showProgress(CharSequence message) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void logoutSuccess(BaseModel baseModel) {

    }

    @Override
    public void logoutFail(String msg) {

    }

    private void refreshSelectedPosition(final int selectedIndex) {
        // Posted to the UI thread because the Timer task calls this from its own thread. Setting
        // timeLeft to 0 on every row hides the old countdown until the next tick.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSelectedIndex = selectedIndex;
                for (int i = 0; i < mListData.size(); i++) {
                    PlanTerminateModel planTerminateModel = mListData.get(i);
                    planTerminateModel.setSelected(i == selectedIndex);
                    planTerminateModel.setTimeLeft(0l);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void startTimer(){
        // Any running Timer and listener are stopped first, so only one tick source is active
        // after this call.
        stopTimer();
        if(mSelectedIndex == 1) {
            XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(mContext);
            // Shows the countdown right away from the remaining playback: a 185000 ms duration at
            // position 65000 ms gives 120 s.
            refreshTimeLeft((xmPlayerManager.getDuration() - xmPlayerManager.getPlayCurrPositon()) / 1000);
            // The listener is created once and reused, so repeated resumes add and remove the same
            // object.
            if(mPlayerStatusCallback == null) {
                mPlayerStatusCallback = new PlayProgressListener(){
                    @Override
                    public void onPlayProgress(int currPos, int total) {
                        refreshTimeLeft((total - currPos) / 1000);
                    }

                    @Override
                    public void onSoundPlayComplete() {
                        super.onSoundPlayComplete();
                        if(mSelectedIndex == 1) {
                            stopTimer();
                            refreshSelectedPosition(0);
                            writeToSharedPref(0, 0);
                        }
                    }
                };
            }
            xmPlayerManager.addPlayerStatusListener(mPlayerStatusCallback);
        } else {
            mTimer = new Timer();
            // Ticks every 1000 ms, starting immediately, on the Timer's own thread.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // A finishing activity cancels its own timer from inside the tick.
                    if(isFinishing()) {
                        stopTimer();
                    } else {
                        long timeLeft = getTimeLeft();
                        if (timeLeft <= 0) {
                            stopTimer();
                            refreshSelectedPosition(0);
                            writeToSharedPref(0, 0);
                        } else {
                            refreshTimeLeft(timeLeft);
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    private void stopTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }

        XmPlayerManager.getInstance(this).removePlayerStatusListener(mPlayerStatusCallback);
    }

    public long getTimeLeft(){
        long currentTime = System.currentTimeMillis();
        // Rounds down to whole seconds: an end time 1500 ms away gives 1. A past or zero end time
        // gives 0.
        if (mPlanEndTime > currentTime) {
            return (mPlanEndTime - currentTime) / 1000;
        } else {
            return 0l;
        }
    }

    /**
     * The models are updated on the calling thread, and only the adapter refresh is posted to the
     * UI thread.
     */
    private void refreshTimeLeft(final long timeLeft) {
        for (PlanTerminateModel planTerminateModel : mListData) {
            planTerminateModel.setTimeLeft(timeLeft);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void startNewAlarmTask(int seconds) {
        // Zero or negative seconds leaves the player schedule, the end time and the countdown
        // untouched.
        if (seconds > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, seconds);

            // For example, 600 seconds puts the end time 600000 ms after now.
            mPlanEndTime = calendar.getTimeInMillis();

            // The end-of-sound option passes -1 instead of the computed time; the fixed durations
            // pass the absolute end time.
            XmPlayerManager.getInstance(mContext).pausePlayInMillis(mSelectedIndex == 1?-1l:calendar.getTimeInMillis());

            startTimer();
        }
    }


    private void cancelAlarmTask() {
        stopTimer();
        // Called before every selection change, so the previous schedule and countdown are gone
        // before a new one starts.
        XmPlayerManager.getInstance(mContext).pausePlayInMillis(0);
    }

    private int getDelaySeconds(int index) {
        int delayTime = 0;
        switch (index) {
            case 1:
                // Remaining playback in milliseconds becomes whole seconds; if the sound is at or
                // past its end, the result stays 0 and startNewAlarmTask does nothing.
                int timeLeft = XmPlayerManager.getInstance(this).getDuration() - XmPlayerManager.getInstance(this).getPlayCurrPositon();
                if (timeLeft > 0) {
                    delayTime = timeLeft / 1000;
                }
                break;
            case 2:
                delayTime = 10 * 60;
                break;
            case 3:
                delayTime = 20 * 60;
                break;
            case 4:
                delayTime = 30 * 60;
                break;
            case 5:
                delayTime = 60 * 60;
                break;
            case 6:
                delayTime = 90 * 60;
                break;
            // Index 0 and any index above 6 give 0 seconds.
            default:
                break;
        }
        return delayTime;
    }

    private void writeToSharedPref(int index, long endTime) {
        // initView reads these two keys back to restore the selection and the countdown.
        mSharedPrefUtil.saveInt("delay_minutes_index", index);
        mSharedPrefUtil.saveLong("plan_play_stop_time", endTime);
    }
}
