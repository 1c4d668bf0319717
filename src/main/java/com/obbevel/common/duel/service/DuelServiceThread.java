/*
 * Posts one duel request to the server's /duel path away from the calling thread and passes the
 * reply back through a Handler. The RequestInfo's toForm gives the URL-encoded body. The thread
 * reads the reply line by line and sends a message with what 0 and the text as obj, so the reply
 * is parsed on the handler's thread.
 */
package com.obbevel.common.duel.service;

import android.os.Handler;

import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the duel server and hands the reply text to the handler as msg.obj, or
 * null when the request failed.
 */
class DuelServiceThread extends Thread
{
	Handler handler;
	RequestInfo request;
	String url;

	DuelServiceThread(Handler handler, RequestInfo request)
	{
		this.handler = handler;
		this.request = request;
		// Read here, on the caller's (main) thread.
		url = DataProvider.getInstance().getCommonHandler().getContext().getString(R.string.server_url) + "/duel";
	}

	@Override
	public void run()
	{
		String reply = null;
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try(OutputStream out = connection.getOutputStream())
			{
				out.write(request.toForm().getBytes("UTF-8"));
			}
			// Any code other than 200 leaves reply null, just as a failed request does.
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				StringBuilder text = new StringBuilder();
				try(BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")))
				{
					// Each line gets its newline back, so a reply with lines a and b becomes
					// "a\nb\n", the form ResponseInfo splits on.
					for(String line = in.readLine(); line != null; line = in.readLine())
						text.append(line).append('\n');
				}
				reply = text.toString();
			}
			connection.disconnect();
		}
		catch(IOException e)
		{
			reply = null;
		}
		// The message goes out after a good reply and after an IOException alike, so the handler
		// hears of both.
		handler.sendMessage(handler.obtainMessage(0, reply));
	}
}
