package com.obbevel.common.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Short texts that float over the game for a while, such as "+10".
 */
public class PopupManager
{
	public static final int POPUP_COLOR_GREEN = Color.GREEN;
	public static final int POPUP_COLOR_YELLOW = Color.YELLOW;

	/**
	 * Shows the text centred over the anchor; it rises and fades for delay ms and is then removed.
	 * size is in sp; a null typeface keeps the default one.
	 */
	public static void showPopup(Activity activity, View anchor, String text, int color, int size, int delay, Typeface typeface)
	{
		show(activity, anchor, text, color, size, delay, typeface, Gravity.CENTER);
	}

	/**
	 * Like showPopup, at the top of the anchor.
	 */
	public static void showPopupTop(Activity activity, View anchor, String text, int color, int size, int delay, Typeface typeface)
	{
		show(activity, anchor, text, color, size, delay, typeface, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

	private static void show(Activity activity, View anchor, String text, int color, int size, int delay, Typeface typeface, int gravity)
	{
		final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		final TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		view.setGravity(gravity);
		view.setShadowLayer(3, 2, 2, Color.BLACK);
		if(typeface != null)
			view.setTypeface(typeface);

		// The text takes the anchor's place on the screen, or the whole window when the anchor has
		// no size yet.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if(anchor != null && anchor.getWidth() > 0 && anchor.getHeight() > 0)
		{
			int[] location = new int[2];
			anchor.getLocationInWindow(location);
			params = new FrameLayout.LayoutParams(anchor.getWidth(), anchor.getHeight());
			params.leftMargin = location[0];
			params.topMargin = location[1];
		}
		root.addView(view, params);

		AnimationSet animation = new AnimationSet(true);
		animation.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -0.1f));
		animation.addAnimation(new AlphaAnimation(1f, 0.2f));
		animation.setDuration(delay);
		animation.setFillAfter(true);
		view.startAnimation(animation);

		new Handler(Looper.getMainLooper()).postDelayed(() -> root.removeView(view), delay);
	}
}
