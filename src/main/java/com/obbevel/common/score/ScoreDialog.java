/*
 * Builds and shows leaderboard dialogs sized from the screen's pixel width. One variant shows a
 * single list; the other shows tabs for classic, total and, optionally, duel scores. Both read the
 * game name from DataProvider and size the header, title, close button and list container as
 * fractions of that width. Both can move ad banners into the dialog and show it only after an
 * online check. The tabbed variant stores gameHandler and saves in static fields, because
 * addListView, called through setTabsContent for each tab, reads them. Each list scrolls to the
 * user's row after a delay.
 */
package com.obbevel.common.score;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;

public class ScoreDialog
{
	/**
	 * Set only by showScoreTotalTabDialog and read by addListView. showScoreDialog declares locals
	 * with these names that shadow them.
	 */
	static SavesHandler saves;
	static ICommonHandler gameHandler;

	public static void showScoreDialog(boolean withBanners)
	{
		String gameName = DataProvider.getInstance().getGameName();
		// Without a game name no dialog is built or shown.
		if(gameName == null)
			return;

		final ICommonHandler gameHandler = DataProvider.getInstance().getCommonHandler();

		final Dialog nd =  new Dialog(gameHandler.getContext());
		final SavesHandler saves = new SavesHandler(gameHandler.getContext(), gameName);
		// The list is filtered by the saved score tab, and the device id lets it locate the user's
		// row.
		final ScoreListView sl = new ScoreListView(gameHandler.getContext(), gameName, saves.getScoreTab(), saves.getDeviceId(), gameHandler.getContext().getResources().getString(R.string.level_desc));

		DisplayMetrics metrics = new DisplayMetrics();
		((android.app.Activity) gameHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// At 1080 px wide: 1080*11 = 11880, and 11880/14 = 848 after integer division.
		int dialogWidth = width * 11 / 14;

		nd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		nd.setContentView(R.layout.scores);

		LinearLayout ll = (LinearLayout) nd.findViewById(R.id.header);

		// At 1080: 907 wide (1.07*848) and 155 tall (1080/8 = 135, then 135*1.15 = 155.25,
		// truncated).
		LinearLayout.LayoutParams llrl = new LinearLayout.LayoutParams((int)(1.07 * dialogWidth), (int)(width / 8 * 1.15f));
		llrl.gravity= Gravity.CENTER;
		ll.setLayoutParams(llrl);

		final AutoResizeTextViewNew title = (AutoResizeTextViewNew) nd.findViewById(R.id.title);
		title.setTextSize(200);
		title.setTypeface(DataProvider.getInstance().getCommonHandler().getDialogFont());
		title.setText(R.string.menu_global_scores);
		title.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
		// At 1080 the padding is 72, 10, 72 and 27.
		title.setPadding(width / 15, width / 108, width / 15, width / 40);
		title.setGravity(Gravity.CENTER);

		// At 1080 the list container is 975 wide (848*1.15) and 1350 tall.
		LinearLayout.LayoutParams llrl1 = new LinearLayout.LayoutParams((int)(dialogWidth * 1.15f), width * 5 / 4);

		LinearLayout rl = (LinearLayout) nd.findViewById(R.id.scroll_linear);
		// Banners are placed only when at least one exists and withBanners is true. Otherwise the
		// window height is fixed at width*35/27 (1400 for 1080).
		if(gameHandler.getAdHandler().getBanners() != null && gameHandler.getAdHandler().getBanners().size() > 0 && withBanners){
			// The cast applies before multiplying by the count. At 1080 each banner adds 202
			// (1080*8.8/54 = 176, then 176*1.15 = 202.4), so two banners give a top margin of 404.
			llrl1.setMargins(0, (int)(width * 8.8 / 54.0 * 1.15f) *gameHandler.getAdHandler().getBanners().size(), 0, 0);

			// Tapping the banner area cancels the dialog. Unlike the close button's dismiss,
			// cancel also runs any cancel listener.
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nd.cancel(); // dismiss the dialog
				}
			});
			// With banners the window spans the full height instead of the fixed height used
			// below.
			nd.getWindow().setLayout((int)(dialogWidth * 1.15f), ViewGroup.LayoutParams.MATCH_PARENT);

			// Each banner is 303 tall at 1080 (1080*8.8/36 = 264, then 264*1.15 = 303.6).
			LinearLayout.LayoutParams llrl2 = new LinearLayout.LayoutParams((int)(dialogWidth * 1.15f), (int)(width * 8.8 / 36.0 * 1.15f));

			for(int i=0; i<gameHandler.getAdHandler().getBanners().size(); i++){
				// A View may have only one parent, and adding one that is still attached throws
				// IllegalStateException, so it is detached first.
				if(gameHandler.getAdHandler().getBanners().get(i) != null && gameHandler.getAdHandler().getBanners().get(i).getParent() != null)
					((ViewGroup)gameHandler.getAdHandler().getBanners().get(i).getParent()).removeView(gameHandler.getAdHandler().getBanners().get(i));
				rl.addView(gameHandler.getAdHandler().getBanners().get(i), llrl2);
			}
		}else{
			nd.getWindow().setLayout((int)(dialogWidth * 1.15f), width*35/27);
		}

		llrl1.gravity=Gravity.CENTER;
		nd.getWindow().findViewById(R.id.highscore_back).setLayoutParams(llrl1);

		// 800 wide at 1080, left-aligned inside the 907-wide header.
		LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(width*20/27, (int)(width / 8 * 1.15f));
		titleLP.gravity = Gravity.LEFT;
		title.setLayoutParams(titleLP);

		// At 1080 the list is 890 wide and 1080 tall.
		LinearLayout.LayoutParams LLP3 = new LinearLayout.LayoutParams((int)(dialogWidth * 1.05), width);
		LLP3.topMargin = width / 36;
		LLP3.gravity = Gravity.CENTER;

		final ImageView b = (ImageView) nd.findViewById(R.id.exit);
		// Square close button, 60 px at 1080.
		LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams(width / 18, width / 18);
		butParams.gravity = Gravity.CENTER;

		b.setLayoutParams(butParams);

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nd.dismiss();
			}
		});

		((ObbevelActivity)gameHandler.getContext()).animateButton(b);

		// Stops the parent from intercepting touches so the list can scroll inside its container.
		// Returning false leaves normal handling to the list.
		sl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		Handler handler = new Handler();
		// Runs once, 1100 ms after setup. A position of 0 leaves the list where it is.
		handler.postDelayed(new Runnable() {
			public void run() {
				int position = sl.getAdapter().getPositionOfUser();
				if (position != 0)
					sl.smoothScrollToPosition(position);
			}
		}, 1100);

		((LinearLayout)nd.getWindow().findViewById(R.id.highscore_back)).addView(sl, LLP3);

		nd.setCancelable(true);
		nd.setCanceledOnTouchOutside(true);
		ObbevelActivity.isOnline(isOnline -> {
			// The callback can arrive after the activity started finishing, and then nothing is
			// shown at all.
			if (!((ObbevelActivity)gameHandler.getContext()).isFinishing()) {
				if (isOnline) {
					DialogsHandler.showDialogWithoutNovigation(nd);
				} else {
					DialogsHandler.showNoInternetDialog();
				}
			}
		});
	}

	/**
	 * Builds one tab's list for game name and tab filter tab, using the static saves and
	 * gameHandler, which must already be set.
	 */
	private static ScoreListView addListView(final String name, final String tab, String desc){
		ScoreListView sl = new ScoreListView(gameHandler.getContext(), name, tab, saves.getDeviceId(), desc);
		sl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				int position = sl.getAdapter().getPositionOfUser();
				if (position != 0)
					sl.smoothScrollToPosition(position);
			}
		}, 1100);

		return sl;
	}

	public static void showScoreTotalTabDialog(boolean addDuelTab, boolean withBanners, String desc)
	{
		String gameName = DataProvider.getInstance().getGameName();
		if(gameName == null)
			return;

		// Assigned before setTabsContent runs, because addListView reads these static fields.
		gameHandler = DataProvider.getInstance().getCommonHandler();
		saves = new SavesHandler(gameHandler.getContext(), gameName);

		final Dialog nd =  new Dialog(gameHandler.getContext());

		DisplayMetrics metrics = new DisplayMetrics();
		((android.app.Activity) gameHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int dialogWidth = width * 11 / 14;

		nd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		nd.setContentView(R.layout.scores_with_tabs);

		LinearLayout ll = (LinearLayout) nd.findViewById(R.id.header);

		LinearLayout.LayoutParams llrl = new LinearLayout.LayoutParams((int)(1.07 * dialogWidth), (int)(width / 8 * 1.15f));
		llrl.gravity= Gravity.CENTER;
		ll.setLayoutParams(llrl);

		final AutoResizeTextViewNew title = (AutoResizeTextViewNew) nd.findViewById(R.id.title);
		title.setTextSize(200);
		title.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
		title.setTypeface(DataProvider.getInstance().getCommonHandler().getDialogFont());
		title.setText(R.string.menu_global_scores);
		title.setPadding(width / 15, width / 108, width / 15, width / 40);
		title.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams llrl1 = new LinearLayout.LayoutParams((int)(dialogWidth * 1.15f), width * 5 / 4);

		LinearLayout rl = (LinearLayout) nd.findViewById(R.id.scroll_linear);
		if(gameHandler.getAdHandler().getBanners() != null && gameHandler.getAdHandler().getBanners().size() > 0 && withBanners){
			llrl1.setMargins(0, (int)(width * 8.8 / 54.0 * 1.15f) *gameHandler.getAdHandler().getBanners().size(), 0, 0);

			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nd.cancel(); // dismiss the dialog
				}
			});
			nd.getWindow().setLayout((int)(dialogWidth * 1.15f), ViewGroup.LayoutParams.MATCH_PARENT);

			LinearLayout.LayoutParams llrl2 = new LinearLayout.LayoutParams((int)(dialogWidth * 1.15f), (int)(width * 8.8 / 36.0 * 1.15f));

			for(int i=0; i<gameHandler.getAdHandler().getBanners().size(); i++){
				if(gameHandler.getAdHandler().getBanners().get(i).getParent() != null)
					((ViewGroup)gameHandler.getAdHandler().getBanners().get(i).getParent()).removeView(gameHandler.getAdHandler().getBanners().get(i));
				rl.addView(gameHandler.getAdHandler().getBanners().get(i), llrl2);
			}
		}else{

			nd.getWindow().setLayout((int)(dialogWidth * 1.15f), width*35/27);
		}

		llrl1.gravity=Gravity.CENTER;
		nd.getWindow().findViewById(R.id.highscore_back).setLayoutParams(llrl1);

		LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(width*20/27, (int)(width / 8 * 1.15f));
		titleLP.gravity = Gravity.LEFT;
		title.setLayoutParams(titleLP);
		title.setBackgroundResource(R.drawable.bg_header_menu1x);

		// Tab lists are shorter than the single list: at 1080 they are 900 tall with a top margin
		// of 10.
		LinearLayout.LayoutParams LLP3 = new LinearLayout.LayoutParams((int)(dialogWidth * 1.05), width*5/6);
		LLP3.topMargin = width / 108;
		LLP3.gravity = Gravity.CENTER;

		final ImageView b = (ImageView) nd.findViewById(R.id.exit);
		LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams(width / 18, width / 18);
		butParams.gravity = Gravity.CENTER;

		b.setLayoutParams(butParams);

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nd.dismiss();
			}
		});

		((ObbevelActivity)gameHandler.getContext()).animateButton(b);

		TabHost tabHost = (TabHost) nd.findViewById(R.id.tabhost);
		tabHost.setup();
		// Tab order fixes the indices: classic 0, total 1, and duels 2 only when addDuelTab is
		// true.
		setTabsContent(tabHost, "classic", gameHandler.getContext().getResources().getString(R.string.top_ten), R.id.ScrollView01, R.id.line1, gameName, desc, LLP3);
		setTabsContent(tabHost, "total", gameHandler.getContext().getResources().getString(R.string.total_tab), R.id.ScrollView02, R.id.line2, gameName, gameHandler.getContext().getResources().getString(R.string.total_desc), LLP3);
		if(addDuelTab) setTabsContent(tabHost, "duels", gameHandler.getContext().getResources().getString(R.string.duel_tab), R.id.ScrollView03, R.id.line3, gameName, gameHandler.getContext().getResources().getString(R.string.duel_desc), LLP3);

		TabWidget tabWidget = tabHost.getTabWidget();

		tabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

		// Tab titles are made black, and tabs without a title view are skipped.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			// Look for the title view inside the tab
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			if (tv == null) {
				continue;
			}
			tv.setTextColor(Color.BLACK);
		}

		// At 1080 the tab host is 890 by 1200.
		LinearLayout.LayoutParams tabLP = new LinearLayout.LayoutParams((int)(dialogWidth * 1.05), width*10/9);
		tabLP.gravity = Gravity.CENTER;
		tabHost.setLayoutParams(tabLP);

		// An unrecognised saved tab, such as "duels" when that tab is absent, leaves TabHost on
		// its first added tab, index 0.
		if(saves.getScoreTab() == null || "classic".equals(saves.getScoreTab())){
			tabHost.setCurrentTab(0);
		}else if("total".equals(saves.getScoreTab())){
			tabHost.setCurrentTab(1);
		}

		// With the duel tab present, any saved value other than null, "classic" or "total" selects
		// index 2.
		if(addDuelTab){
			if(saves.getScoreTab() == null || "classic".equals(saves.getScoreTab())){
				tabHost.setCurrentTab(0);
			}else if("total".equals(saves.getScoreTab())){
				tabHost.setCurrentTab(1);
			}else{
				tabHost.setCurrentTab(2);
			}
		}

		nd.setCancelable(true);
		nd.setCanceledOnTouchOutside(true);

		ObbevelActivity.isOnline(isOnline -> {
			if (isOnline) {
				DialogsHandler.showDialogWithoutNovigation(nd);
			} else {
				DialogsHandler.showNoInternetDialog();
			}
		});
	}

	/**
	 * name is both the tab tag and the score tab filter passed to the list. The same LLP3 object
	 * sizes every tab's list.
	 */
	private static void setTabsContent(TabHost host, String name, String label, int tab, int linId, String gameName, String desc, LinearLayout.LayoutParams LLP3){

		TabHost.TabSpec myTab = host.newTabSpec(name);
		myTab.setIndicator (label);
		myTab.setContent (tab);
		host.addTab(myTab);

		LinearLayout lay = (LinearLayout) host.findViewById(linId);
		lay.addView(addListView(gameName, name, desc), LLP3);
	}
}
