package com.obbevel.common.duel;

import android.util.DisplayMetrics;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.duel.service.DuelService;
import com.obbevel.common.saves.SavesHandler;

public class DuelDialogs
{
	public static void showDuelFinishDialog(ObbevelActivity activity, int titleRes, String text, int buttonRes)
	{
	}

	public static void showDuelDialog(ObbevelActivity activity, DuelService service)
	{
	}

	public static void showNameDialog(ObbevelActivity activity, DuelService service, SavesHandler saves, DisplayMetrics metrics,
			DuelService nameService)
	{
	}
}
