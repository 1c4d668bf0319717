package com.obbevel.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;

import java.util.List;

/**
 * The library's plain dialogs, shown over the running game.
 */
public class DialogsHandler
{
	public static final int TEXT_COLOR = 0xFF333333;

	public static void showInfoDialog(int titleRes, int textRes, int buttonRes)
	{
		showInfoDialog(titleRes, textRes, buttonRes, false);
	}

	public static void showInfoDialog(int titleRes, int textRes, int buttonRes, boolean hasBanner)
	{
		showDialogWithoutNovigation(makeTextDialog(context().getString(titleRes), context().getString(textRes), buttonRes, null, hasBanner));
	}

	/**
	 * Shows the dialog full-screen with the navigation bar hidden. The window is not focusable
	 * while it is shown, so showing it does not bring the navigation bar back.
	 */
	public static void showDialogWithoutNovigation(Dialog dialog)
	{
		Window window = dialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		dialog.show();
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	public static void showNoInternetDialog()
	{
		showInfoDialog(R.string.dialogs_no_internet_title, R.string.dialogs_no_internet_text, R.string.dialog_ok);
	}

	public static void showDuelInfoDialog()
	{
		showInfoDialog(R.string.dialogs_duel_title, R.string.dialogs_duel_text, R.string.dialog_ok);
	}

	/**
	 * The game's name and the version the package manager reports for it.
	 */
	public static void showAboutDialog(boolean hasBanner)
	{
		Context ctx = context();
		String version;
		try
		{
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		}
		catch(Exception e)
		{
			version = "";
		}
		showDialogWithoutNovigation(makeTextDialog(ctx.getString(R.string.app_name), ctx.getString(R.string.dialogs_version, version), R.string.dialog_ok, null, hasBanner));
	}

	/**
	 * makeDialog with a text that scrolls when it is long.
	 */
	public static Dialog makeTextDialog(CharSequence title, CharSequence text, int buttonRes, Runnable onButton, boolean hasBanner)
	{
		TextView body = new TextView(context());
		body.setText(text);
		body.setTextColor(TEXT_COLOR);
		body.setTextSize(18);
		ScrollView scroll = new ScrollView(context());
		scroll.addView(body);
		return makeDialog(title, scroll, buttonRes, onButton, hasBanner);
	}

	/**
	 * A dialog of the running game: a title, the body, and one button that runs onButton (when
	 * given) and closes the dialog. With hasBanner, the ad banners are stacked above it.
	 */
	public static Dialog makeDialog(CharSequence title, View body, int buttonRes, final Runnable onButton, boolean hasBanner)
	{
		ICommonHandler handler = DataProvider.getInstance().getCommonHandler();
		Context ctx = handler.getContext();
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;

		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);

		// Only a dialog that shows the banners asks for them: asking counts as showing the menu ad.
		List<?> banners = !hasBanner || handler.getAdHandler() == null ? null : handler.getAdHandler().getBanners();
		if(banners != null)
		{
			for(Object item : banners)
			{
				View banner = (View) item;
				if(banner.getParent() != null)
					((ViewGroup) banner.getParent()).removeView(banner);
				root.addView(banner, new LinearLayout.LayoutParams(width * 11 / 14, (int) (width * 8.8 / 36)));
			}
		}

		LinearLayout box = new LinearLayout(ctx);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(0xFFF4F1E8);
		box.setPadding(width / 30, width / 30, width / 30, width / 30);
		TextView titleView = new TextView(ctx);
		titleView.setText(title);
		titleView.setTypeface(handler.getDialogFont());
		titleView.setTextColor(Color.WHITE);
		titleView.setBackgroundResource(R.drawable.bg_header_menu1x);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(22);
		box.addView(titleView, LinearLayout.LayoutParams.MATCH_PARENT, width / 8);
		box.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		Button button = new Button(ctx);
		button.setText(buttonRes);
		button.setTypeface(handler.getDialogFont());
		button.setOnClickListener(v -> {
			dialog.dismiss();
			if(onButton != null)
				onButton.run();
		});
		box.addView(button, DialogSettings.setOneDialogParams(metrics));
		root.addView(box, width * 11 / 14, LinearLayout.LayoutParams.WRAP_CONTENT);

		dialog.setContentView(root);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private static Context context()
	{
		return DataProvider.getInstance().getCommonHandler().getContext();
	}
}
