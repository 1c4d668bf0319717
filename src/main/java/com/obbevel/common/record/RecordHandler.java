package com.obbevel.common.record;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.work.WorkManager;

import com.obbevel.common.Game;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.sound.MusicManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;

/**
 * Ends a game with its record, and shows the settings and the player's own records.
 */
public class RecordHandler
{
	SavesHandler saves;
	AdHandler adHandler;

	public RecordHandler(SavesHandler saves, AdHandler adHandler)
	{
		this.saves = saves;
		this.adHandler = adHandler;
	}

	/**
	 * Counts the finished game, adds its score to the total and keeps the best score, then shows
	 * the game-over dialog, whose button starts the next game. The records go to the score server
	 * under the player's name, which is asked for once, on the first new best score. The finished
	 * game is left without a mode, so that leaving the app does not save it to be restored.
	 */
	public void finishGame(int textRes, int maxProgress, Game game, String rows)
	{
		final Context ctx = context();
		((ObbevelActivity) ctx).currentMode = null;
		int score = game.getGameScore();
		saves.setGamesNum(saves.getGamesNum() + 1);
		saves.setSavedTOTALGames(saves.getSavedTOTALGames() + 1);
		saves.setSavedTOTALScore(saves.getSavedTOTALScore() + score);
		boolean newBest = score > saves.getSavedScore();
		if(newBest)
			saves.setSavedScore(score);

		String text = ctx.getString(R.string.record_score, score) + "\n" + ctx.getString(R.string.record_rows, rows) + "\n"
				+ ctx.getString(R.string.record_best, saves.getSavedScore()) + (newBest ? "\n" + ctx.getString(R.string.record_new_best) : "");
		Dialog dialog = DialogsHandler.makeTextDialog(ctx.getString(textRes), text, R.string.record_new_game,
				() -> ((ObbevelActivity) ctx).start(true), true);
		dialog.setCancelable(false);
		DialogsHandler.showDialogWithoutNovigation(dialog);

		if(saves.getSavedNameForScore().length() > 0)
			submit(newBest);
		else if(newBest)
			askName(ctx);
	}

	private void askName(Context ctx)
	{
		final EditText name = new EditText(ctx);
		name.setSingleLine(true);
		name.setTextColor(DialogsHandler.TEXT_COLOR);
		DialogsHandler.showDialogWithoutNovigation(DialogsHandler.makeDialog(ctx.getString(R.string.record_name_title), name, R.string.dialog_ok, () -> {
			String text = name.getText().toString().trim();
			if(text.length() > 0)
			{
				saves.setSavedNameForScore(text);
				submit(true);
			}
		}, false));
	}

	/**
	 * Sends the total score, and the best score when it is new. The server's zero-based place of
	 * the best score reaches RecordSavePositionHandler, which stores it.
	 */
	private void submit(boolean best)
	{
		if(best)
			request(context(), submitPath("classic", saves.getSavedScore()), new RecordSavePositionHandler(this));
		request(context(), submitPath("total", saves.getSavedTOTALScore()), null);
	}

	private String submitPath(String tab, int score)
	{
		return "/scores/submit?game=" + Uri.encode(DataProvider.getInstance().getGameName()) + "&tab=" + tab + "&id="
				+ Uri.encode(saves.getDeviceId()) + "&name=" + Uri.encode(saves.getSavedNameForScore()) + "&score=" + score;
	}

	/**
	 * GETs path from the score server (the server_url setting) on a background thread. The reply
	 * text, or null when the request failed, is sent to reply as a Message's obj.
	 */
	public static void request(Context ctx, String path, final Handler reply)
	{
		final String url = ctx.getString(R.string.server_url) + path;
		new Thread(() -> {
			String text = null;
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				try(BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")))
				{
					StringBuilder body = new StringBuilder();
					for(String line; (line = in.readLine()) != null; )
						body.append(line).append('\n');
					text = body.toString().trim();
				}
				finally
				{
					connection.disconnect();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if(reply != null)
				reply.sendMessage(reply.obtainMessage(0, text));
		}).start();
	}

	/**
	 * Each switch is saved at once. Music is started or stopped at once; turning notifications
	 * off cancels the scheduled work, and the next launch schedules it again when they are on.
	 */
	public void showSettingsDialog(final ObbevelActivity activity, boolean hasBanner)
	{
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		addSwitch(list, R.string.settings_sound, saves.isSoundOn(), saves::setSound);
		addSwitch(list, R.string.settings_music, saves.isMusicOn(), on -> {
			saves.setMusic(on);
			if(on)
				MusicManager.getInstance().play();
			else
				MusicManager.getInstance().stop();
		});
		addSwitch(list, R.string.settings_vibro, saves.isVibroOn(), saves::setVibro);
		addSwitch(list, R.string.settings_hint, saves.canShowHint(), saves::setShowHint);
		addSwitch(list, R.string.settings_notif, saves.canPushNotif(), on -> {
			saves.setPushNotif(on);
			if(!on)
			{
				try
				{
					WorkManager.getInstance(activity).cancelAllWork();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		});
		DialogsHandler.showDialogWithoutNovigation(DialogsHandler.makeDialog(activity.getString(R.string.menu_settings), list, R.string.dialog_ok, null, hasBanner));
	}

	private static void addSwitch(LinearLayout list, int labelRes, boolean on, final Consumer<Boolean> onChange)
	{
		CheckBox box = new CheckBox(list.getContext());
		box.setText(labelRes);
		box.setTextColor(DialogsHandler.TEXT_COLOR);
		box.setChecked(on);
		box.setOnCheckedChangeListener((button, checked) -> onChange.accept(checked));
		list.addView(box);
	}

	/**
	 * The player's own records: the best score and its place on the score server, the total
	 * score and the games played.
	 */
	public void showHighScoreDialog(boolean hasBanner)
	{
		Context ctx = context();
		int place = saves.getSavedPosition();
		String text = ctx.getString(R.string.record_best, saves.getSavedScore()) + "\n"
				+ (place > 0 ? ctx.getString(R.string.record_place, place) : ctx.getString(R.string.record_place_unknown)) + "\n"
				+ ctx.getString(R.string.record_total, saves.getSavedTOTALScore()) + "\n"
				+ ctx.getString(R.string.record_games, saves.getSavedTOTALGames());
		DialogsHandler.showDialogWithoutNovigation(DialogsHandler.makeTextDialog(ctx.getString(R.string.menu_records), text, R.string.dialog_ok, null, hasBanner));
	}

	private static Context context()
	{
		return DataProvider.getInstance().getCommonHandler().getContext();
	}
}
