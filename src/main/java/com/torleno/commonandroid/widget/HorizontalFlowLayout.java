package com.torleno.commonandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * FlowLayout forces wrapping of its child elements to avoid overflow.
 */
public class HorizontalFlowLayout extends ViewGroup {
	
	public static class LayoutParams extends ViewGroup.LayoutParams {
		int top;
		int left;
		boolean newLine;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}

	public HorizontalFlowLayout(Context context) {
		super(context);
	}

	public HorizontalFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalFlowLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int maxWidth = widthSize - getPaddingRight() - getPaddingLeft();

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int paddingTop = getPaddingTop();
		int paddingLeft = getPaddingLeft();

		int paddingBottom = getPaddingBottom();

		final int childCount = getChildCount();

		/*
		 * Loop through of child's layout params to determine each child's
		 * position
		 */
		int childTop = 0;
		int maxHeight = 0;
		int totalWidth = 0;
		int maxLineWidth = 0;
		for (int i = 0; i < childCount; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}

			// Every child carries this class's LayoutParams: the overrides below give them to
			// children added without them or inflated from XML.
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			/* update the lp. to its children */
			int widthMeasureSpec_ = getChildMeasureSpec(widthMeasureSpec,
					paddingLeft + getPaddingRight(), lp.width);
			int heightMeasureSpec_ = getChildMeasureSpec(heightMeasureSpec,
					paddingTop + getPaddingBottom(), lp.height);
			// Measure the child according to the measure findings from above
			child.measure(widthMeasureSpec_, heightMeasureSpec_);

			/* start a new line if requested or if the child does not fit */
			if(lp.newLine || paddingLeft + maxLineWidth + child.getMeasuredWidth() > maxWidth){
				childTop += maxHeight;
				
				maxHeight = 0;
				maxLineWidth = 0;
			}
			
			/* set the child's layout param */
			lp.left = paddingLeft + maxLineWidth;
			// Positions are stored in the params here and applied unchanged in onLayout, so
			// measure must run before layout.
			lp.top = childTop + getPaddingTop();

			/* advance the width of the current line */
			maxLineWidth += child.getMeasuredWidth() + paddingLeft + getPaddingRight();

			/* accumulate the width of all children */
			totalWidth += child.getMeasuredWidth() + paddingLeft + getPaddingRight();
			// A line's height is the tallest child plus the top and bottom padding.
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + getPaddingBottom() + getPaddingTop());
		}

		/*
		 * Compute the measured size from the lines and children
		 */
		int width;
		int height;
		if (childCount > 0) {
			height = Math.max(childTop + maxHeight + getPaddingBottom(),
					getSuggestedMinimumHeight());
			// Width is the sum over all children, not the widest line; resolveSize clamps it to
			// the parent's limit.
			width = Math.max(totalWidth + getPaddingRight(),
					getSuggestedMinimumWidth());
		} else {
			width = getSuggestedMinimumWidth();
			height = getSuggestedMinimumHeight();
		}

		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();

		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.layout(lp.left, lp.top, lp.left
					+ child.getMeasuredWidth(), lp.top
					+ child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}
}
