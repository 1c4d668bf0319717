/*
 * Counts ad clicks, distinct visit days and completed levels in persistent saves, and reports
 * milestone counts to EventTracker and a PerformanceListener. initInstance creates the single
 * instance; until it runs, getInstance throws. Each register method reads its counter, increments
 * it, stores it, and calls its notify method only when the new value equals one of its fixed
 * thresholds. The stored counters only grow here, so each milestone is reported once, as the count
 * reaches it.
 */
package com.obbevel.common.performance;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;

import java.util.Calendar;
import java.util.Date;

public class PerfTracker
{
	private static final String CLICKS_SAVE = "clicks_perf";
	private static final String RETENTION_SAVE = "retention_perf";
	private static final String LEVELS_SAVE = "levels_perf";
	/**
	 * Set only by the first initInstance call; later calls keep the first saves and listener.
	 */
	static PerfTracker INSTANCE;
	SavesHandler saves;
	PerformanceListener listener;
	private PerfTracker(SavesHandler saves, PerformanceListener listener)
	{
		this.saves = saves;
		this.listener = listener;
	}

	public static void initInstance(SavesHandler saves, PerformanceListener listener)
	{
		if(INSTANCE == null)
			INSTANCE = new PerfTracker(saves, listener);
	}

	public static PerfTracker getInstance()
	{
		if(INSTANCE == null)
			throw new IllegalStateException("PerfTracker not instanciated. Call initInstance from your main activity.");
		return INSTANCE;
	}

	public void registerClick()
	{
		int value = saves.getIntParam(CLICKS_SAVE, 0);
		value++;

		saves.setIntParam(CLICKS_SAVE, value);
		// Thresholds 1, 3 and 10: the third click stores 3 and notifies with 3, and the fourth
		// stores 4 and notifies nothing.
		if(value == 1)
			notifyClicks(value);
		if(value == 3)
			notifyClicks(value);
		if(value == 10)
			notifyClicks(value);
	}

	public void registerVisit() {
		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();
		// Setting only the date fields keeps the current time of day, so the difference is a whole
		// number of days except across clock shifts.
		cal.set(2020, Calendar.JANUARY, 30);
		Date dateBase = cal.getTime();
		// days elapsed since the base date, one save key per day
		int days = (int) ((currentDate.getTime() - dateBase.getTime()) / (1000L *(60 * 60 * 24)));

		// The per-day flag makes several visits on one day count once, so the counter counts
		// distinct days, not consecutive ones. Visits on days 100, 100 and 105 store 2 and call
		// notifyDays(2).
		if(saves.getBooleanParam(RETENTION_SAVE+"_"+days, false) == false)
		{
			int value = saves.getIntParam(RETENTION_SAVE, 0);
			value++;

			saves.setIntParam(RETENTION_SAVE, value);
			saves.setBooleanParam(RETENTION_SAVE+"_"+days, true);
			if(value == 2)
				notifyDays(value);
			if(value == 7)
				notifyDays(value);
			if(value == 20)
				notifyDays(value);
		}

	}

	public void registerLevelDone()
	{
		int value = saves.getIntParam(LEVELS_SAVE, 0);
		value++;

		saves.setIntParam(LEVELS_SAVE, value);
		if(value == 1)
			notifyLevels(value);
		if(value == 5)
			notifyLevels(value);
		if(value == 10)
			notifyLevels(value);
		if(value == 20)
			notifyLevels(value);
		if(value == 50)
			notifyLevels(value);
		if(value == 100)
			notifyLevels(value);
		if(value == 200)
			notifyLevels(value);
	}

	private void notifyClicks(int clicks)
	{
		// The label is the milestone count as text, and the value is always 0.
		EventTracker.getInstance().trackEvent("Perfomance", "Ads", clicks+"", 0L);
		listener.clicksPerformed(clicks);
	}

	private void notifyLevels(int levels)
	{
		EventTracker.getInstance().trackEvent("Perfomance", "Levels", levels+"", 0L);
		listener.levelsPerformed(levels);
	}

	private void notifyDays(int days)
	{
		EventTracker.getInstance().trackEvent("Perfomance", "Days", days+"", 0L);
		listener.daysPerformed(days);
	}
}
