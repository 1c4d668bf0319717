package com.obbevel.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;

/**
 * Plays the game's short sounds while the player's sound setting is on. The sounds are tones,
 * so the game needs no sound files: 3 (a combo) is a double beep, any other a single one.
 */
public class SoundManager
{
	static SoundManager INSTANCE;
	Context context;
	ToneGenerator toneGenerator;

	public static SoundManager getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new SoundManager();
		return INSTANCE;
	}

	public void init(Context context)
	{
		this.context = context.getApplicationContext();
	}

	/**
	 * The setting is read at each call, so a change takes effect at once.
	 */
	public void playSound(int sound)
	{
		if(context == null || !new SavesHandler(context, DataProvider.getInstance().getGameName()).isSoundOn())
			return;
		try
		{
			if(toneGenerator == null)
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
			toneGenerator.startTone(sound == SoundType.COMBO.id ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_BEEP, 120);
		}
		catch(RuntimeException e)
		{
			// A device without a free audio track plays no tone.
			toneGenerator = null;
		}
	}
}
