package com.obbevel.common.duel;

import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.duel.service.DuelService;
import com.obbevel.common.saves.SavesHandler;

public class DuelDialogs
{
	public static void showDuelFinishDialog(ObbevelActivity activity, int titleRes, String text, int buttonRes)
	{
		if(activity.isFinishing())
			return;
		new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(text).setPositiveButton(buttonRes, null).show();
	}

	/**
	 * Explains a duel; its start button asks the server for one.
	 */
	public static void showDuelDialog(ObbevelActivity activity, DuelService service)
	{
		new AlertDialog.Builder(activity).setTitle(R.string.duel_dialog_title)
				.setMessage(activity.getString(R.string.duel_dialog_text, DuelManager.MOVES_PER_DUEL))
				.setPositiveButton(R.string.duel_dialog_start, (dialog, which) -> service.startDuel())
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Asks the name the opponent will see, keeps it in saves and for the duel requests, then
	 * goes on to the duel dialog. An empty name goes nowhere.
	 */
	public static void showNameDialog(ObbevelActivity activity, DuelService service, SavesHandler saves, DisplayMetrics metrics,
			DuelService nameService)
	{
		final EditText input = new EditText(activity);
		input.setSingleLine();
		input.setHint(R.string.duel_name_hint);
		input.setMinWidth(metrics.widthPixels / 2);
		new AlertDialog.Builder(activity).setTitle(R.string.duel_name_title).setView(input)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					String name = input.getText().toString().trim();
					if(name.isEmpty())
						return;
					saves.setSavedNameForScore(name);
					nameService.setName(name);
					showDuelDialog(activity, service);
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
