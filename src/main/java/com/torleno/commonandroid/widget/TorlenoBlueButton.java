/*
 * A blue button built in code whose background is a state list: dark blue while pressed and the
 * base blue in every other state, with white text.
 */
package com.torleno.commonandroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A common-looking button with blue background
 */
public class TorlenoBlueButton extends AppCompatButton {
	static final int BUTTON_COLOR = UiConstants.TORLENO_BLUE;
	static final int BUTTON_PRESSED_COLOR = Color.argb(255, 0, 83, 176);
	static final int TEXT_COLOR = Color.argb(255, 255, 255, 255);

	public TorlenoBlueButton(Context context) {
		super(context, null, android.R.attr.buttonStyleSmall);
		StateListDrawable selectedDrawable = new StateListDrawable();

		// A StateListDrawable uses the first entry that matches, so the pressed entry must come
		// before the wild card, which matches any state.
		selectedDrawable.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(BUTTON_PRESSED_COLOR));
		selectedDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(
				BUTTON_COLOR));
		this.setBackgroundDrawable(selectedDrawable);
		// Clearing the transformation method drops any all-caps the button style applies, so the
		// text shows as set.
		this.setTransformationMethod(null);
		this.setTextColor(TEXT_COLOR);
		this.setPadding(5, 0, 5, 0);
	}
}
