/*
 * Adds two logo images to the top corners of a RelativeLayout, left and right, each sized from the
 * display width and capped at a fixed maximum. Only the left image receives the caller's view ID,
 * so views below anchor to its bottom; both images share one height, so the bottom edge matches.
 */
package com.torleno.commonandroid.activity;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torleno.commonandroid.util.DeviceUtil;

class LogoHeaderCreator {
	/**
	 * Upper limit, in pixels, for each logo's width; the height is always half the width.
	 */
	final static int LOGO_WIDTH = 320;

	public void addHeader(Context context, RelativeLayout rl, int viewId, int leftResource, int rightResource) {
		RelativeLayout.LayoutParams lparams;
		ImageView logoView;
		int pxWidth;

		lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		logoView = new ImageView(context);
		logoView.setImageResource(leftResource);
		logoView.setId(viewId);
		// A quarter of the display width, capped, so 1080 gives 270 by 135, while 1440 gives 360,
		// capped to 320 by 160.
		pxWidth = Math.min(LOGO_WIDTH, (int)(new DeviceUtil().getDisplayWidth(context) * 0.25));
		lparams = new RelativeLayout.LayoutParams(pxWidth, pxWidth/2);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl.addView(logoView, lparams);

		logoView = new ImageView(context);
		logoView.setImageResource(rightResource);
		pxWidth = Math.min(LOGO_WIDTH, (int)(new DeviceUtil().getDisplayWidth(context)*.25));
		lparams = new RelativeLayout.LayoutParams(pxWidth, pxWidth/2);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl.addView(logoView, lparams);
	}	//	addHeader
}
