package com.obbevel.common;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.level.Level;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.Type;

/**
 * What the common library asks of the running game: its context, fonts and ads, and the game
 * callbacks that Game and the cells use.
 */
public interface ICommonHandler
{
	Context getContext();

	Typeface getDialogFont();

	AdHandler getAdHandler();

	boolean isInstant();

	void showMenuDialogNew();

	void notifyBoardAdater();

	Drawable getResource(Type type);

	Drawable getResourceSpec(Type type, int i);

	int getSoundResource(SoundType type);

	boolean checkSolutions(boolean fastMove);

	void levelComplete();

	void updateProgress(int progress);

	void updateButton();

	int getNextElems();

	Type genRandomType();

	void skipTurn();

	void activateBonusDone(int bonus);

	boolean processSingleClickDown(Cell cell);

	boolean processSingleClickUp();

	boolean processSingleClickCancel();

	boolean performTwoSelectAction(Cell firstcell, Cell secondCell);

	boolean isHintSupported();

	boolean isRecordPushSupported();

	boolean isVideoOfferSupported();

	Level getCurrentLevel();
}
