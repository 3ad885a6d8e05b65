/*
 * Adds one "Home" button to the top-end corner of an activity's content view. Clicking it sends
 * the close message code to the given handler. The static homeBtn is shared by all callers. A
 * second call for the same activity only makes the existing button visible again instead of adding
 * another one. showOrHidBtn toggles that same button, and does nothing before the first pop-up.
 */
package com.tms.tmslib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class HomeFl {
	/**
	 * Holds the last button created; replaced when a different activity asks for one.
	 */
	private static Button homeBtn;

	public static void PopUpHome(Activity aActivity, final Handler aHandler) {
		// Reuse keeps the click listener from the first call, so a later call with another handler
		// does not change where the close message goes.
		if (homeBtn != null && homeBtn.getContext() == aActivity) {
			showOrHidBtn(0);
			return;
		}
		homeBtn = new Button(aActivity);
		homeBtn.setText("Home");
		homeBtn.setTextColor(Color.WHITE);
		homeBtn.setBackgroundColor(Color.rgb(0x1E, 0x6F, 0xD9));
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (aHandler != null) {
					// An empty message carries no data bundle entries, so a recorder reading
					// MSG_DATA gets null.
					aHandler.sendEmptyMessage(TmsConstant.MSG_CODE.M_REQUEST_COLSE.getValue());
				}
			}
		});
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
		// addContentView layers the button over the existing content instead of replacing it.
		aActivity.addContentView(homeBtn, layoutParams);
	}

	public static void showOrHidBtn(int code) {
		if (homeBtn == null)
			return;
		// showOrHidBtn(100100) gives GONE, and any other code, such as the 0 passed above, gives
		// VISIBLE.
		homeBtn.setVisibility(code == 100100 ? View.GONE : View.VISIBLE);
	}
}
