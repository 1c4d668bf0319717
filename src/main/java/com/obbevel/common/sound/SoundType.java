package com.obbevel.common.sound;

/**
 * The game's sounds; id is what SoundManager.playSound takes.
 */
public enum SoundType
{
	REMOVE(1), COMBO(3);

	public final int id;

	SoundType(int id)
	{
		this.id = id;
	}
}
