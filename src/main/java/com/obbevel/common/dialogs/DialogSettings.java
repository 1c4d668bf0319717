/*
 * Every public method here hands a width and a gravity to params, which fixes the height at an
 * eighth of the screen width and puts a margin of 1/72 of it on each side. Only the width and the
 * alignment differ from method to method.
 */
package com.obbevel.common.dialogs;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Layout params of the dialogs' buttons, as fractions of the screen width: one button on a row,
 * or two side by side.
 */
public class DialogSettings
{
	public static LinearLayout.LayoutParams setOneDialogParams(DisplayMetrics metrics)
	{
		// Multiplying before dividing keeps integer truncation to the last step: 2 * 720 / 3 gives
		// 480 on a 720 px screen.
		return params(metrics, 2 * metrics.widthPixels / 3, Gravity.CENTER_HORIZONTAL);
	}

	public static LinearLayout.LayoutParams setOneDialogParamsMenuLeft(DisplayMetrics metrics)
	{
		// At 720 px this is 3 * 720 / 8 = 270 px, so a left and right pair spans 540 px, the width
		// setTwoDialogParamsMenu gives.
		return params(metrics, 3 * metrics.widthPixels / 8, Gravity.LEFT);
	}

	public static LinearLayout.LayoutParams setOneDialogParamsMenuRight(DisplayMetrics metrics)
	{
		return params(metrics, 3 * metrics.widthPixels / 8, Gravity.RIGHT);
	}

	public static LinearLayout.LayoutParams setTwoDialogParamsMenu(DisplayMetrics metrics)
	{
		return params(metrics, 3 * metrics.widthPixels / 4, Gravity.CENTER_HORIZONTAL);
	}

	public static LinearLayout.LayoutParams setTwoDialogParamsMenuLeft(DisplayMetrics metrics)
	{
		return params(metrics, 3 * metrics.widthPixels / 8, Gravity.LEFT);
	}

	public static LinearLayout.LayoutParams setTwoDialogParamsMenuRight(DisplayMetrics metrics)
	{
		return params(metrics, 3 * metrics.widthPixels / 8, Gravity.RIGHT);
	}

	private static LinearLayout.LayoutParams params(DisplayMetrics metrics, int width, int gravity)
	{
		// On a 720 px screen the height is 720 / 8 = 90 px, and each margin is 720 / 72 = 10 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, metrics.widthPixels / 8);
		params.setMargins(metrics.widthPixels / 72, metrics.widthPixels / 72, metrics.widthPixels / 72, metrics.widthPixels / 72);
		params.gravity = gravity;
		return params;
	}
}
