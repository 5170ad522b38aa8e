/*
 * A tab-style toggle button that paints its whole background in a checked or unchecked color
 * before drawing its text, and switches its text color whenever setChecked runs. Pressing an
 * unchecked tab shrinks it to PRESSED_SCALE and releasing bounces it back; both are driven from
 * drawableStateChanged, with wasPressed tracking whether a press animation is in progress. toggle
 * only ever turns the tab on, so a checked tab stays checked until setChecked(false) is called.
 */
package com.torleno.commonandroid.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;

import androidx.core.content.res.ResourcesCompat;

import com.torleno.commonandroid.R;

/**
 * A toggle button that represents a tab
 */
public class TabToggleButton extends CompoundButton {

	static final float PRESSED_SCALE = 0.75f;

	static final int CHECKED_TEXT_COLOR = Color.argb(255, 255, 255, 255);
	static final int UNCHECKED_TEXT_COLOR = Color.argb(255, 0, 0, 0);
	
	static final int UNCHECKED_COLOR = Color.argb(255, 200, 200, 200);
	static final int CHECKED_COLOR = UiConstants.TORLENO_BLUE;

	/**
	 * Set when the press animation starts and cleared on release, so each press and release
	 * animates once, however many state changes arrive while the button is held.
	 */
	boolean wasPressed = false;

	@SuppressWarnings("deprecation")
	public TabToggleButton(Activity activity, String btnText, int index) {
		super(activity, null, android.R.attr.buttonStyleSmall);

		init(btnText, index, activity);
	}

	protected void init(String btnText, int index, Activity activity) {
		Typeface font = ResourcesCompat.getFont(activity, R.font.app_font);

		this.setClickable(true);

		this.setText(btnText);
		this.setId(index);
		this.setCompoundDrawablePadding(0);
		this.setPadding(0, 0, 0, 0);
		this.setTextColor(UNCHECKED_TEXT_COLOR);
		this.setTypeface(font);
		this.setBackgroundDrawable(null);
	}

	/**
	 * The scale pivots on the view's center, and FillAfter is false, so the animated scale is
	 * dropped at the end. The listener then sets the view's own scale to stableScaleXY, so the
	 * view stays there: a press animates 1.0 to 0.75 and then holds 0.75.
	 */
	private Animation makeAnimation(float preScaleXY, float postScaleXY,
			final float stableScaleXY, long duration,
			Interpolator interpolator) {
		Animation anim = new ScaleAnimation(preScaleXY, postScaleXY,
				preScaleXY, postScaleXY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(interpolator);
		anim.setDuration(duration);
		anim.setFillAfter(false);
		anim.setFillEnabled(true);
		anim.setFillBefore(false);

		final TabToggleButton button = this;
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				button.setScaleX(stableScaleXY);
				button.setScaleY(stableScaleXY);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});

		return anim;
	}

	/**
	 * True only on the first state change of a press on an unchecked tab; a checked tab never
	 * animates.
	 */
	boolean pressedToSelect() {
		return isPressed() && !wasPressed && !isChecked();
	}

	boolean selectPressWasReleased() {
		return !isPressed() && wasPressed;
	}

	void animateSelectionPress() {
		this.startAnimation(makeAnimation(1.0f, PRESSED_SCALE, PRESSED_SCALE,
				250, new AccelerateDecelerateInterpolator()));
	}

	void animateSelectionRelease() {
		this.clearAnimation();
		// The view's scale is set to 0.75 whether or not the press animation finished, and the
		// animated 1.0 to 1.333 multiplies with it, so the visible size goes from 0.75 to 1.0,
		// which the listener then keeps.
		this.setScaleX(PRESSED_SCALE);
		this.setScaleY(PRESSED_SCALE);
		this.startAnimation(makeAnimation(1.0f, (1 / PRESSED_SCALE), 1.0f, 500,
				new BounceInterpolator()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isChecked()) {
			// drawColor fills the entire canvas, so the tab color covers the view before super
			// draws the text over it.
			canvas.drawColor(CHECKED_COLOR);
		} else
			canvas.drawColor(UNCHECKED_COLOR);
		super.onDraw(canvas);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// no press animation below API 11
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;

		if (pressedToSelect()) {
			animateSelectionPress();
			wasPressed = true;
		} else if (selectPressWasReleased()) {
			animateSelectionRelease();
			wasPressed = false;
		}
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		setTextColor((checked) ? CHECKED_TEXT_COLOR : UNCHECKED_TEXT_COLOR);
	}

	@Override
	public void toggle() {
		// A click on a checked tab does nothing.
		if (this.isChecked() == false) {
			super.toggle();
		}
	}
}
