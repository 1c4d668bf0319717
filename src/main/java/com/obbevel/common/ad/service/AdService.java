package com.obbevel.common.ad.service;

/**
 * Loads the rewarded video while requests are allowed.
 */
public class AdService
{
	boolean videoRequestAllowed = false;

	public void setVideoRequestAllowed(boolean videoRequestAllowed)
	{
		this.videoRequestAllowed = videoRequestAllowed;
	}
}
