package com.obbevel.common.vibro;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;

/**
 * A short vibration while the player's vibration setting is on.
 */
public class VibroManager
{
	static final long DURATION_MS = 40;
	static VibroManager INSTANCE;
	Context context;

	public static VibroManager getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new VibroManager();
		return INSTANCE;
	}

	public void init(Context context)
	{
		this.context = context.getApplicationContext();
	}

	/**
	 * The setting is read at each call, so a change takes effect at once.
	 */
	public void vibrate()
	{
		if(context == null || !new SavesHandler(context, DataProvider.getInstance().getGameName()).isVibroOn())
			return;
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if(vibrator == null || !vibrator.hasVibrator())
			return;
		if(Build.VERSION.SDK_INT >= 26)
			vibrator.vibrate(VibrationEffect.createOneShot(DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE));
		else
			vibrator.vibrate(DURATION_MS);
	}
}
