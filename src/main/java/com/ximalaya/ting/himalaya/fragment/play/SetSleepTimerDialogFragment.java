/*
 * Sleep-timer dialog: shows a list of choices and stores the chosen index and a wall-clock stop
 * time in shared prefs under "delay_minutes_index" and "plan_play_stop_time". Index 0 is off.
 * Index 1 follows the end of the current track, with a countdown driven by player progress
 * callbacks. Higher indices are fixed delays, counted down by a java.util.Timer that ticks once a
 * second. onActivityCreated restores the saved plan and builds the rows, a row click replaces the
 * plan, and onResume and onPause start and stop the countdown.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.PlanTerminateAdapter;
import com.ximalaya.ting.himalaya.data.item.PlanTerminateModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseDialogFragment;
import com.ximalaya.ting.himalaya.listener.PlayProgressListener;
import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SetSleepTimerDialogFragment extends BaseDialogFragment {
	private ListView listView;

	private List<PlanTerminateModel> models;
	/**
	 * Row position and plan kind share this value: 0 off, 1 end of track, 2 to 6 fixed delays.
	 */
	private int selectedIndex;
	/**
	 * Epoch milliseconds at which playback should stop; 0 when no plan is saved.
	 */
	private long planStopTime;
	private PlanTerminateAdapter adapter;
	/**
	 * Exists only while a fixed-delay countdown runs; stopTimer cancels it and sets it to null.
	 */
	private Timer timer;
	/**
	 * Created lazily on the first end-of-track countdown and then reused, so adding and removing
	 * it pairs up across calls.
	 */
	private IXmPlayerStatusListener statusListener;
	private SharedPrefUtil prefs;

	public static SetSleepTimerDialogFragment newInstance() {
		return new SetSleepTimerDialogFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onResume() {
		// onActivityCreated has already restored selectedIndex, so a saved plan of either kind
		// resumes its countdown here.
		if (selectedIndex >= 1) {
			startTimer();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops ticks and progress callbacks while the dialog is paused; onResume starts them
		// again.
		stopTimer();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
	}

	@Override
	protected void getExtraArguments() {

	}

	@Override
	public int getContentViewId() {
		return R.layout.view_terminate;
	}

	@Override
	protected void initPresenter() {

	}

	@Override
	public void bindView(View root) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		prefs = SharedPrefUtil.getInstance();
		listView = (ListView) getDialog().findViewById(R.id.lv_timer);
		// Without saved prefs, the index defaults to 0 and the stop time is taken as not set.
		selectedIndex = prefs.getInt("delay_minutes_index", 0);
		planStopTime = prefs.getLong("plan_play_stop_time");
		long timeLeft = 0;
		// A fixed-delay plan whose stop time has passed is reset to off, both in memory and in
		// prefs. For example, a stop time 30 s in the past gives 0 remaining, so the plan becomes
		// index 0.
		if (selectedIndex >= 2) {
			timeLeft = getRemainingSeconds();
			if (timeLeft <= 0) {
				timeLeft = 0;
				savePlan(0, 0);
				selectedIndex = 0;
			}
		} else if (selectedIndex == 1) {
			// Passes the same -1 that startPlanAfter uses for index 1, re-arming the end-of-track
			// plan with the player.
			XmPlayerManager.getInstance(mContext).pausePlayInMillis(-1);
		}
		models = new ArrayList<>();
		// Each string in the array becomes one row, and the row position is the index that
		// getDelaySeconds switches on, so the array order must match those cases.
		String[] timerArray = mContext.getResources().getStringArray(R.array.sleep_timer);
		for (int i = 0; i < timerArray.length; i++) {
			PlanTerminateModel item = new PlanTerminateModel();
			item.setTimeLeft(timeLeft);
			item.setName(timerArray[i]);
			item.setSelected(i == selectedIndex);
			models.add(item);
		}
		adapter = new PlanTerminateAdapter(mContext, models);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The old plan is cancelled before the new one is set up, so an old Timer or
				// player pause does not linger. savePlan runs last because startPlanAfter is what
				// sets planStopTime.
				if (position >= 1) {
					cancelPlan();
					selectIndex(position);
					startPlanAfter(getDelaySeconds(position));
					savePlan(position, planStopTime);
				} else {
					cancelPlan();
					selectIndex(0);
					savePlan(0, 0);
				}
			}
		});
	}

	/**
	 * Marks only the chosen row and zeroes every row's time left. The refresh is posted to the UI
	 * thread because this is also called from the Timer thread and from player callbacks.
	 */
	private void selectIndex(int index) {
		selectedIndex = index;
		for (int i = 0; i < models.size(); i++) {
			PlanTerminateModel tmp = models.get(i);
			tmp.setSelected(i == index);
			tmp.setTimeLeft(0);
		}
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void startTimer() {
		// Calling stopTimer first ensures at most one Timer runs and the listener is never
		// registered twice.
		stopTimer();
		if (selectedIndex == 1) {
			XmPlayerManager playerManager = XmPlayerManager.getInstance(mContext);
			// Remaining seconds for the current track: with a duration of 300000 ms and a position
			// of 120000 ms, this gives 180.
			updateTimeLeft((((long) (playerManager.getDuration() - playerManager.getPlayCurrPositon())) / 1000));
			if (statusListener == null) {
				statusListener = new PlayProgressListener() {
					@Override
					public void onPlayProgress(int currPosition, int duration) {
						updateTimeLeft((((long) (duration - currPosition)) / 1000));
					}

					@Override
					public void onSoundPlayComplete() {
						super.onSoundPlayComplete();
						if (selectedIndex == 1) {// 播放完毕后定时取消定时器
							stopTimer();
							selectIndex(0);
							savePlan(0, 0);
						}
					}
				};
			}
			playerManager.addPlayerStatusListener(statusListener);
		} else {
			timer = new Timer();
			// Fixed-rate schedule: the first tick runs immediately, then one tick every 1000 ms.
			timer.scheduleAtFixedRate(new TimerTask() {
				                          @Override
				                          public void run() {
					                          // Runs on the Timer thread and stops itself once the
					                          // activity is gone or finishing.
					                          if (getActivity() == null || getActivity().isFinishing()) {
						                          stopTimer();
						                          return;
					                          }
					                          long timeLeft = getRemainingSeconds();
					                          // At zero, only the UI and prefs are reset; the
					                          // pause itself was already handed to the player in
					                          // startPlanAfter.
					                          if (timeLeft <= 0) {
						                          stopTimer();
						                          selectIndex(0);
						                          savePlan(0, 0);
					                          } else {
						                          updateTimeLeft(timeLeft);

					                          }
				                          }
			                          }, 0, 1000
			);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// The listener is removed on every call, whichever kind of countdown was running.
		XmPlayerManager.getInstance(mContext).removePlayerStatusListener(statusListener);
	}


	/**
	 * 计算剩余时间
	 *
	 * @return 剩余时间
	 */
	private long getRemainingSeconds() {
		// Integer division truncates: a stop time 2500 ms away gives 2. A time already past, or 0,
		// gives 0.
		long curTime = System.currentTimeMillis();
		if (planStopTime > curTime) {
			return (planStopTime - curTime) / 1000;
		}
		return 0;

	}

	/**
	 * 更新视图的“剩余时间”
	 *
	 * @param timeLeft
	 */
	private void updateTimeLeft(long timeLeft) {
		// All rows get the same value. As in selectIndex, the refresh is posted to the UI thread
		// because ticks arrive on other threads.
		for (PlanTerminateModel tmp : models) {
			tmp.setTimeLeft(timeLeft);
		}
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}


	/**
	 * 设置延迟多少时间后，停止播放
	 *
	 * @param delaySeconds
	 */
	private void startPlanAfter(int delaySeconds) {
		// A delay of 0 or less changes nothing. Position 2 gives 600 s, so planStopTime becomes
		// now + 600000. selectedIndex must already hold the new index, because index 1 sends -1 to
		// the player instead of the stop time.
		if (delaySeconds > 0) {
			planStopTime = System.currentTimeMillis() + delaySeconds * 1000;
			XmPlayerManager.getInstance(mContext).pausePlayInMillis(selectedIndex == 1 ? -1 : planStopTime);
			startTimer();
		}
	}

	/**
	 * 停止计划播放
	 */
	private void cancelPlan() {
		// Stops the countdown and passes 0 to the player's pause scheduling, the same as the off
		// choice.
		stopTimer();
		XmPlayerManager.getInstance(mContext).pausePlayInMillis(0);
	}


	/**
	 * The returned value is in seconds, whatever the local name suggests. Case 3 gives 20 * 60 =
	 * 1200, case 1 gives the track's remaining milliseconds divided by 1000, and off or unknown
	 * positions give 0.
	 */
	private int getDelaySeconds(int position) {
		int minutes = 0;
		switch (position) {
			case 0: //off
				break;
			case 1: //as end
				int temp = (XmPlayerManager.getInstance(mContext).getDuration() - XmPlayerManager.getInstance(mContext).getPlayCurrPositon());
				if (temp > 0) {
					minutes = temp / 1000;
				}
				break;
			case 2:
				minutes = 10 * 60;
				break;
			case 3:
				minutes = 20 * 60;
				break;
			case 4:
				minutes = 30 * 60;
				break;
			case 5:
				minutes = 60 * 60;
				break;
			case 6:
				minutes = 90 * 60;
				break;
		}

		return minutes;
	}


	/**
	 * Both keys are always written together, so prefs never hold an index from one plan and a stop
	 * time from another.
	 */
	private void savePlan(int delayMinutesIndex, long stopTime) {
		prefs.saveInt("delay_minutes_index", delayMinutesIndex);
		prefs.saveLong("plan_play_stop_time", stopTime);
	}
}
