package com.obbevel.common.ad.service;

/**
 * Told what became of a rewarded video.
 */
public interface RewardedAdListener
{
	void videoOpened();

	void videoFailed();

	void videoClosed();

	void videoRewarded();
}
