package com.obbevel.common.ad.service;

/**
 * Says whether rewarded videos may be requested; allowing them requests one at once.
 */
public class AdService
{
	boolean videoRequestAllowed = false;
	final Runnable requestVideo;

	public AdService(Runnable requestVideo)
	{
		this.requestVideo = requestVideo;
	}

	public void setVideoRequestAllowed(boolean videoRequestAllowed)
	{
		this.videoRequestAllowed = videoRequestAllowed;
		if(videoRequestAllowed)
			requestVideo.run();
	}

	public boolean isVideoRequestAllowed()
	{
		return videoRequestAllowed;
	}
}
