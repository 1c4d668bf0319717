package com.obbevel.common.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

/**
 * Short texts that float over the game for a while, such as "+10".
 */
public class PopupManager
{
	public static final int POPUP_COLOR_GREEN = Color.GREEN;
	public static final int POPUP_COLOR_YELLOW = Color.YELLOW;

	/**
	 * Shows the text centred over the anchor for delay ms; size is in sp.
	 */
	public static void showPopup(Activity activity, View anchor, String text, int color, int size, int delay, Typeface typeface)
	{
	}

	/**
	 * Like showPopup, at the top of the anchor.
	 */
	public static void showPopupTop(Activity activity, View anchor, String text, int color, int size, int delay, Typeface typeface)
	{
	}
}
