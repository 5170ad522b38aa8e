/*
 * Robolectric tests for the custom views, run in native graphics mode so that text measuring and
 * drawables behave as on a device. Each test builds its views on one set-up Activity. The idle
 * helper advances the main looper clock by one second so that posted animations finish before the
 * assertions.
 */
package com.torleno.commonandroid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	/**
	 * JUnit builds a new test instance per test, so each test gets a freshly set-up Activity.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void autoResizeShrinksLongTextToFitAndForcedSizeStays() {
		AutoResizeTextView view = new AutoResizeTextView(activity);
		view.setMaxLines(1);
		view.setText("A line of text far too long for its narrow box");
		float startSize = view.getTextSize();
		// Laying out at 120 by 60 triggers the shrink, since one line of this text does not fit
		// that width.
		view.layout(0, 0, 120, 60);
		assertTrue(view.getTextSize() < startSize);
		// Shrinking stops at a floor, so the size stays at 9.5 or above.
		assertTrue(view.getTextSize() >= 9.5f);
		// A forced size survives a later layout in a smaller box.
		view.forceTextSize(30);
		view.layout(0, 0, 100, 40);
		assertEquals(30, view.getTextSize(), 0.01f);
		// Once the view is set to one line, asking for 2 max lines throws.
		assertThrows(UnsupportedOperationException.class, () -> view.setMaxLines(2));
		// A null text is stored as an empty string.
		view.setText(null);
		assertEquals("", view.getText().toString());

		AutoResizeTextView lines = new AutoResizeTextView(activity);
		lines.setSingleLine(false);
		// Turning single-line off leaves max lines unbounded, at Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, lines.getMaxLines());
	}

	@Test
	public void flowLayoutWrapsChildrenThatDoNotFit() {
		HorizontalFlowLayout flow = new HorizontalFlowLayout(activity);
		View[] children = new View[4];
		for (int i = 0; i < children.length; i++) {
			children[i] = new View(activity);
			flow.addView(children[i], new HorizontalFlowLayout.LayoutParams(60, 20));
		}
		((HorizontalFlowLayout.LayoutParams) children[3].getLayoutParams()).newLine = true;
		flow.measure(MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
		flow.layout(0, 0, 150, flow.getMeasuredHeight());
		// In the 150-wide layout, child 0 sits at 0 and child 1 at 60. Child 2 would end at 180,
		// so it wraps to left 0, top 20. Child 3 starts a third row at top 40, giving height 3 ×
		// 20 = 60.
		assertEquals(60, children[1].getLeft());
		assertEquals(0, children[2].getLeft());
		assertEquals(20, children[2].getTop());
		assertEquals(40, children[3].getTop());
		assertEquals(60, flow.getMeasuredHeight());

		View plain = new View(activity);
		// Children added with no params or with plain ViewGroup params still measure. A child
		// added with none ends up holding HorizontalFlowLayout params.
		flow.addView(plain);
		flow.addView(new View(activity), new ViewGroup.LayoutParams(30, 20));
		flow.measure(MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
		assertTrue(plain.getLayoutParams() instanceof HorizontalFlowLayout.LayoutParams);
	}

	@Test
	public void tabToggleOnlyChecksAndShowsItsState() {
		// The constructor takes the label and the view id.
		TabToggleButton tab = new TabToggleButton(activity, "Drug", 7);
		assertEquals(7, tab.getId());
		tab.toggle();
		assertTrue(tab.isChecked());
		assertEquals(TabToggleButton.CHECKED_TEXT_COLOR, tab.getCurrentTextColor());
		// Toggling a checked tab leaves it checked; only setChecked(false) unchecks it and
		// restores the unchecked text color.
		tab.toggle();
		assertTrue(tab.isChecked());
		tab.setChecked(false);
		assertEquals(TabToggleButton.UNCHECKED_TEXT_COLOR, tab.getCurrentTextColor());
	}

	@Test
	public void blueButtonIsDarkerWhenPressed() {
		TorlenoBlueButton button = new TorlenoBlueButton(activity);
		StateListDrawable background = (StateListDrawable) button.getBackground();
		// The pressed state selects the darker color.
		background.setState(new int[] { android.R.attr.state_pressed });
		assertEquals(TorlenoBlueButton.BUTTON_PRESSED_COLOR, ((ColorDrawable) background.getCurrent()).getColor());
		// An empty state set selects the default blue.
		background.setState(new int[0]);
		assertEquals(UiConstants.TORLENO_BLUE, ((ColorDrawable) background.getCurrent()).getColor());
		assertEquals(Color.WHITE, button.getCurrentTextColor());
		// There is no transformation method, so the label is shown exactly as set.
		assertNull(button.getTransformationMethod());
	}

	@Test
	public void fadeRunsItsActionAndHideEndsGone() {
		FrameLayout root = new FrameLayout(activity);
		View view = new View(activity);
		root.addView(view, new FrameLayout.LayoutParams(100, 100));
		// The view is attached to the activity's content so its animations run.
		activity.setContentView(root);
		boolean[] ran = { false };
		ShowHideViewAnimationHelper helper = new ShowHideViewAnimationHelper();
		helper.startFadeOutThenInAnimation(view, () -> ran[0] = true);
		idle();
		// The action has run once the looper has been advanced.
		assertTrue(ran[0]);
		helper.startHideToCenter(view);
		idle();
		// Hiding ends with the view GONE, not just invisible.
		assertEquals(View.GONE, view.getVisibility());
		helper.startShowFromCenter(view);
		idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		// Showing brings it back visible at full vertical scale.
		assertEquals(1.0f, view.getScaleY(), 0.001f);
	}
}
