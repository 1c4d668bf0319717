package com.obbevel.common.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class AnimationUtil
{
	/**
	 * The view grows from the given scale to its full size while it fades in.
	 */
	public static Animation getAppearAnimation(int duration, float fromScale)
	{
		return getAppearAnimation(duration, fromScale, false);
	}

	/**
	 * With pulse, the animation plays forth and back a few times.
	 */
	public static Animation getAppearAnimation(int duration, float fromScale, boolean pulse)
	{
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(fromScale, 1f, fromScale, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(fromScale, 1f));
		set.setDuration(duration);
		if(pulse)
		{
			for(int i = 0; i < set.getAnimations().size(); i++)
			{
				set.getAnimations().get(i).setRepeatMode(Animation.REVERSE);
				set.getAnimations().get(i).setRepeatCount(5);
			}
		}
		return set;
	}
}
