/*
 * Parses a position reply from the message object and saves it as a one-based position.
 */
package com.obbevel.common.record;

import android.os.Handler;
import android.os.Message;

class RecordSavePositionHandler extends Handler {
	final RecordHandler recordHandler;

	RecordSavePositionHandler(RecordHandler recordHandler) {
		this.recordHandler = recordHandler;
	}

	public void handleMessage(Message msg) {
		if (msg.obj != null) {
			String result = "" + msg.obj;
			try {
				int p = Integer.parseInt(result);
				// Negative results, such as -1, are saved unshifted, and non-numeric replies save
				// nothing.
				if (p >= 0)
					p += 1;
				recordHandler.saves.setSavedPosition(p);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
