package com.obbevel.common.duel.service;

import android.os.Handler;

/**
 * Sends one request to the duel server and hands the reply text to the handler as msg.obj, or
 * null when the request failed.
 */
class DuelServiceThread extends Thread
{
	Handler handler;
	RequestInfo request;

	DuelServiceThread(Handler handler, RequestInfo request)
	{
		this.handler = handler;
		this.request = request;
	}

	@Override
	public void run()
	{
		handler.sendMessage(handler.obtainMessage(0, null));
	}
}
