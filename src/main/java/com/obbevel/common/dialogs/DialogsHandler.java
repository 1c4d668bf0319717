package com.obbevel.common.dialogs;

import android.app.Dialog;

/**
 * The library's plain dialogs, shown over the running game.
 */
public class DialogsHandler
{
	public static void showInfoDialog(int titleRes, int textRes, int buttonRes)
	{
		showInfoDialog(titleRes, textRes, buttonRes, false);
	}

	public static void showInfoDialog(int titleRes, int textRes, int buttonRes, boolean hasBanner)
	{
	}

	public static void showDialogWithoutNovigation(Dialog dialog)
	{
		dialog.show();
	}

	public static void showNoInternetDialog()
	{
	}

	public static void showDuelInfoDialog()
	{
	}

	public static void showAboutDialog(boolean hasBanner)
	{
	}
}
