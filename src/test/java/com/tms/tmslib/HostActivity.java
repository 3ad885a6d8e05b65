/*
 * Sample host activity that opens the bet page in TmsH5 when created. When the page asks to close,
 * it tears TmsH5 down. The back key is offered to TmsH5 first.
 */
package com.tms.tmslib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The README's example: a host app's Activity that shows the H5 page. */
public class HostActivity extends Activity {
	TmsH5 tmsH5;

	/**
	 * Bound to the main looper, so the destroy call runs on the UI thread even when the message
	 * comes from the page bridge.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TmsConstant.MSG_CODE.M_REQUEST_COLSE.getValue()) {
				tmsH5.destoryTmsH5();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tmsH5 = new TmsH5(this, handler);
		tmsH5.startPage(TmsConstant.getBetUrt("bbext"));
	}

	@Override
	public void onBackPressed() {
		// Only when TmsH5 declines the key does the activity take its default back action and
		// finish.
		if (!tmsH5.sendKeyBackEvent()) {
			super.onBackPressed();
		}
	}
}
