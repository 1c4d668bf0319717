package com.obbevel.common.performance;

/**
 * Told by PerfTracker when a count reaches one of its milestones.
 */
public interface PerformanceListener
{
	void clicksPerformed(int clicks);

	void levelsPerformed(int levels);

	void daysPerformed(int days);
}
