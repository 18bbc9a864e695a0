/*
 * Runs as a foreground service under NOTIFICATION_ID with an empty Notification and, from API 18,
 * also starts AssistService. On destroy it leaves the foreground state, removing its notification,
 * and stops AssistService only on API 18 to 23.
 */
package com.ximalaya.ting.himalaya.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class XiMaLaYaService extends Service
{
	private Intent mIntent;
	public static final int NOTIFICATION_ID = 3233;

	@Override
	public void onCreate()
	{
		super.onCreate();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			startForeground(NOTIFICATION_ID, new Notification());
		}
		else
		{
			this.startForeground(NOTIFICATION_ID, new Notification());
			mIntent = new Intent(this, AssistService.class);
			this.startService(mIntent);
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The lower bound keeps stopService from receiving mIntent while it is still null below
		// API 18.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			stopService(mIntent);
		}
		stopForeground(true);
	}
}
