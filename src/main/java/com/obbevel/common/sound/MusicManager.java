package com.obbevel.common.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;

/**
 * Loops the game's music while the player's music setting is on.
 */
public class MusicManager
{
	static MusicManager INSTANCE;
	Context context;
	int musicRes;
	MediaPlayer player;

	public static MusicManager getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new MusicManager();
		return INSTANCE;
	}

	public void init(Context context, int musicRes)
	{
		this.context = context.getApplicationContext();
		this.musicRes = musicRes;
	}

	/**
	 * Starts the music from the beginning when the setting is on; when it is off, the music stops.
	 */
	public void play()
	{
		stop();
		if(context == null || !new SavesHandler(context, DataProvider.getInstance().getGameName()).isMusicOn())
			return;
		// create answers null when the file cannot be played.
		player = MediaPlayer.create(context, musicRes);
		if(player != null)
		{
			player.setLooping(true);
			player.start();
		}
	}

	public boolean isPlaying()
	{
		return player != null;
	}

	public void stop()
	{
		if(player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
	}
}
