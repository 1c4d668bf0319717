package com.obbevel.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.duel.GameMode;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreDialog;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.ui.Board;

import java.util.function.Consumer;

/**
 * The base of the games' activities: the shared handlers and screen metrics, the board grid and
 * its touch mapping, images and fonts, ads and the menu.
 */
public abstract class ObbevelActivity extends Activity implements ICommonHandler
{
	static Context appContext;

	public SavesHandler saves;
	public AdHandler adHandler;
	public RecordHandler recordHandler;
	public DisplayMetrics displayMetrics;
	public ViewGroup mainGameView;
	public boolean NO_AD_NO_LINKS = false;
	public boolean inMenu = false;
	public GameMode currentMode;
	public int paddingX = 0;
	public Typeface GAME_FONT = Typeface.DEFAULT_BOLD;
	public boolean UPDATE_SHOWN = false;
	public Dialog obbevelOfferAdsPopup;
	boolean musicPaused;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}

	/**
	 * The music stops while the game is off the screen, and plays again on the way back if it
	 * was playing when the game left.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		musicPaused = MusicManager.getInstance().isPlaying();
		MusicManager.getInstance().stop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(musicPaused)
		{
			MusicManager.getInstance().init(this, getMusicMainResource());
			MusicManager.getInstance().play();
		}
	}

	/**
	 * Answers on the main thread whether the device has a connected network.
	 */
	public static void isOnline(Consumer<Boolean> callback)
	{
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		final boolean online = info != null && info.isConnected();
		new Handler(Looper.getMainLooper()).post(() -> callback.accept(online));
	}

	public void setWindowFlags()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Starts a game; the game's own start builds the screen.
	 */
	public void start(boolean fromMenu)
	{
	}

	public void beforeQuit()
	{
	}

	/**
	 * The menu of the game is its own dialog.
	 */
	@Override
	public void openOptionsMenu()
	{
		showMenuDialogNew();
	}

	protected abstract boolean isSupportDuels();

	protected abstract int getDescMain();

	protected abstract int getMusicMainResource();

	// ---- board grid ----

	/**
	 * Plain grid cells with no gaps. When the header, the board and the banner do not fit the
	 * screen height, paddingX narrows the board so that it does.
	 */
	public void setupGrid(GridView grid, RelativeLayout scoreLayout, View overlay, Board board, int top, boolean scrollable)
	{
		grid.setHorizontalSpacing(0);
		grid.setVerticalSpacing(0);
		grid.setVerticalScrollBarEnabled(scrollable);
		int boardHeight = displayMetrics.widthPixels * 802 / 720;
		int available = displayMetrics.heightPixels - top - getAdHandler().getBannerHeight(this, displayMetrics);
		paddingX = boardHeight > available ? displayMetrics.widthPixels - displayMetrics.widthPixels * available / boardHeight : 0;
	}

	public int getGridRowRamka(MotionEvent e, GridView grid, Board board, int border)
	{
		return getGridPos(e.getY(), grid.getHeight(), border, board.getRows());
	}

	public int getGridColRamka(MotionEvent e, GridView grid, Board board, int border)
	{
		return getGridPos(e.getX(), grid.getWidth(), border, board.getCols());
	}

	/**
	 * The place along one side of the grid, after the frame border is taken off both ends.
	 */
	private static int getGridPos(float pos, int size, int border, int count)
	{
		float inner = size - 2 * border;
		if(inner <= 0 || pos < border || pos >= size - border)
			return GridView.INVALID_POSITION;
		return (int) ((pos - border) * count / inner);
	}

	// ---- images and fonts ----

	public Drawable getDrawableResource(int resId)
	{
		return getResources().getDrawable(resId);
	}

	public Drawable getSafeDrawable(int resId, int width, int height)
	{
		return new BitmapDrawable(getResources(), getSafeBitmap(resId, width, height));
	}

	/**
	 * The image scaled to width x height; when memory runs short, a smaller copy.
	 */
	public Bitmap getSafeBitmap(int resId, int width, int height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		for(options.inSampleSize = 1; ; options.inSampleSize *= 2)
		{
			try
			{
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
				return Bitmap.createScaledBitmap(bitmap, Math.max(1, width / options.inSampleSize), Math.max(1, height / options.inSampleSize), true);
			}
			catch(OutOfMemoryError e)
			{
				if(options.inSampleSize >= 16)
					throw e;
			}
		}
	}

	public Typeface getFont()
	{
		return GAME_FONT;
	}

	@Override
	public Typeface getDialogFont()
	{
		return Typeface.DEFAULT_BOLD;
	}

	/**
	 * A size in sp that lets the button's label fill about two thirds of its width.
	 */
	public float getButtonTextSize(Button button)
	{
		int width = button.getLayoutParams() != null && button.getLayoutParams().width > 0 ? button.getLayoutParams().width : displayMetrics.widthPixels / 3;
		int length = Math.max(1, button.getText().length());
		return Math.min(24, width * 4 / 3f / length / displayMetrics.scaledDensity);
	}

	/**
	 * The view shrinks a little while pressed.
	 */
	public void animateButton(View view)
	{
		view.setOnTouchListener((v, event) -> {
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start();
			else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
			return false;
		});
	}

	// ---- scores ----

	/**
	 * Opens the global scores on the given tab ("classic", "total" or "duels").
	 */
	public void showRecords(String tab, boolean addDuelTab, boolean withBanners)
	{
		saves.setScoreTab(tab);
		ScoreDialog.showScoreTotalTabDialog(addDuelTab, withBanners, getString(getDescMain()));
	}

	// ---- ads ----

	static final String NO_ADS_PRODUCT = "no_ads";

	@Override
	public AdHandler getAdHandler()
	{
		return adHandler;
	}

	public boolean hasMenuBanner()
	{
		return adHandler.hasMenuBanner();
	}

	public boolean isRewardedAdIsLoaded()
	{
		return adHandler.isRewardedAdIsLoaded();
	}

	public boolean isAdMobInterReady()
	{
		return adHandler.isAdMobInterReady();
	}

	public void showAdNow()
	{
		adHandler.showAdNow();
	}

	public void showRewardedAd()
	{
		adHandler.showRewardedAd();
	}

	public void showObbevelOfferAds()
	{
		obbevelOfferAdsPopup = adHandler.showObbevelOfferAds();
	}

	/**
	 * Buys "no ads" from the app store. Once it is paid, the saves keep it and no ad is shown
	 * any more; the menu then offers About in its place.
	 */
	public void purchaseNoAds()
	{
		new com.android.billingclient.api.BillingClient(this, (responseCode, products) -> {
			if(responseCode == com.android.billingclient.api.BillingClient.OK && products != null && products.contains(NO_ADS_PRODUCT))
			{
				saves.setAdRemoved(true);
				NO_AD_NO_LINKS = true;
				adHandler.removeAds();
			}
		}).launchBillingFlow(this, NO_ADS_PRODUCT);
	}
}
