package com.obbevel.common;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The games' application. WorkManager is set up on demand from here.
 */
public class BaseGameApplication extends Application implements Configuration.Provider
{
	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration()
	{
		return new Configuration.Builder().build();
	}
}
