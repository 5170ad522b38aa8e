package com.torleno.commonandroid.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text view that auto adjusts text size to fit within the view. If the text
 * size is equal to or less than the minimum text size, anything that does not
 * fit will be cut off. If the text size is equal to or larger than the maximum
 * text size set in the XML, the exact value set in the XML will be used. Uses
 * "setTextSize(int, float)" method to adjust text size.
 */
public class AutoResizeTextView extends AppCompatTextView {
	/**
	 * Pixel size captured from the XML-resolved text size at construction; the binary search never
	 * goes above it.
	 */
	private final int MAX_TEXT_SIZE;
	/**
	 * Lower bound of the search in pixels; text that does not fit at this size is cut off.
	 */
	private final int MIN_TEXT_SIZE = 10;

	private boolean mSingleLine = false;
	/**
	 * The search stops once the high and low bounds are within half a pixel of each other.
	 */
	private final float mThreshold = 0.5f;

	/**
	 * Sizes are searched in pixels but applied in sp, so each is divided by this factor before
	 * setTextSize.
	 */
	private final float mScaledDensityFactor;

	private AppCompatTextView mTestView;

	private Paint mTestPaint;

	private boolean forceSize = false;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MAX_TEXT_SIZE = (int) getTextSize();

		mScaledDensityFactor = context.getResources().getDisplayMetrics().scaledDensity;
		// Off-screen view used only for measuring candidate sizes, so the visible view is not
		// resized during the search.
		mTestView = new AppCompatTextView(context);

		mTestPaint = new Paint();
		mTestPaint.set(this.getPaint());

		// fit the text once the first layout pass has given the view its size
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Old size is passed as 0x0 so the width/height check in onSizeChanged always runs
				// the first fit.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				AutoResizeTextView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Resize the text size with specified width and height
	 * 
	 * @param text
	 * @param width
	 * @param height
	 */
	private void refitText(final String text, final int width, final int height) {
		// Once forceTextSize has been called, automatic fitting is switched off for the life of
		// the view.
		if (forceSize)
			return;

		float textSizeHigh = MAX_TEXT_SIZE;
		float textSizeLow = MIN_TEXT_SIZE;

		// Set max width for the text view
		this.setMaxWidth(width);

		// The view will be measured with the padding values considered
		int usableWidth = width - this.getPaddingLeft() - this.getPaddingRight();
		int usableHeight = height - this.getPaddingTop() - this.getPaddingBottom();
		mTestView.setLayoutParams(new ViewGroup.LayoutParams(usableWidth, usableHeight));

		mTestView.setMaxWidth(usableWidth);

		float mid = (textSizeHigh + textSizeLow) / 2;
		if (mSingleLine) {
			while (textSizeHigh - textSizeLow > mThreshold) {
				mid = (textSizeHigh + textSizeLow) / 2;
				mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mid / mScaledDensityFactor);
				mTestView.setText(text);

				// An unspecified spec lets the test view take its natural size, so overflow shows
				// up as a measured size past the usable area.
				mTestView.measure(0, 0);
				if (mTestView.getMeasuredWidth() >= usableWidth) {
					textSizeHigh = mid;
				} else {
					textSizeLow = mid;
				}
			}

			mTestView.measure(0, 0);
			if (mTestView.getMeasuredHeight() > usableHeight) {
				// search again between the minimum size and the size that fit the width
				textSizeHigh = textSizeLow;
				textSizeLow = MIN_TEXT_SIZE;
				while (textSizeHigh - textSizeLow > mThreshold) {
					mid = (textSizeHigh + textSizeLow) / 2;
					mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mid / mScaledDensityFactor);
					mTestView.setText(text);

					mTestView.measure(0, 0);
					if (mTestView.getMeasuredHeight() >= usableHeight) {
						textSizeHigh = mid;
					} else {
						textSizeLow = mid;
					}
				}
			}

			// Use the largest size that fits.
			mid = textSizeLow;
		} else {
			// Multi-line text is fitted by height only; the test view wraps at the max width set
			// above.
			while (textSizeHigh - textSizeLow > mThreshold) {
				mid = (textSizeHigh + textSizeLow) / 2;
				mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mid / mScaledDensityFactor);
				mTestView.setText(text);
				mTestView.measure(0, 0);

				int measuredHeight = mTestView.getMeasuredHeight();
				mTestView.getMeasuredWidth();

				if (measuredHeight >= usableHeight) {
					textSizeHigh = mid;
				} else {
					textSizeLow = mid;
				}
			}

			// break up the input string into list of individual words
			mTestPaint.setTextSize(textSizeLow);
			List<String> wordList = new ArrayList<String>();
			for (String word : text.split(" "))
				wordList.add(word);

			float wDiff = 0;
			// check each word against the usable width
			for (String word : wordList) {
				wDiff = mTestPaint.measureText(word);
				if (wDiff >= usableWidth) {
					new ArrayList<String>();
				}
			}
			// use the largest size that fits
			mid = textSizeLow;
		}

		// Example: with a scaled density of 2 and a result of 30 px, this sets 15 sp, which
		// renders as 30 px again.
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, mid / mScaledDensityFactor);

	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		super.onTextChanged(text, start, before, after);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// only resize the text if the width or height changed
		if (w != oldw || h != oldh) {
			// Width and height are the full view size; refitText subtracts padding itself.
			refitText(this.getText().toString(), w, h);
		}
	}
	
	/**
	 * We have to be able to set the text size to a computed amount - e.g. to match another field
	 * 
	 * @param sizePx exact pixel size of font
	 */
	public void forceTextSize(float sizePx) {
		forceSize = true;
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {		
		// only resize the text once the view has a size and the text is not empty
		int oldw = this.getWidth();
		int oldh = this.getHeight();
		
		// Fitting runs before super.setText, with the new text, while the view keeps its current
		// size.
		if (oldw > 0 && oldh > 0 && text != null && !text.equals("")) {
			refitText(text.toString(), oldw, oldh);
		}
		super.setText(text, type);
	}

	@Override
	public void setMaxLines(int lines) {
		// A single line, or no limit as setSingleLine(false) asks for, is supported; any other
		// value throws.
		if (lines == 1) {
			this.setSingleLine(true);
		} else if (lines == Integer.MAX_VALUE) {
			super.setMaxLines(lines);
		} else
			throw new UnsupportedOperationException("MaxLines != 1 are not implemented in AutoResizeTextView yet, use TextView instead");
	}

	@Override
	public void setSingleLine(boolean singleLine) {
		mSingleLine = singleLine;
		super.setSingleLine(singleLine);
	}
}
