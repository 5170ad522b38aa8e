/*
 * Exercises three library pieces: a marketing screen, a back-menu screen, and the daily content
 * check in BaseActivity. Minimal nested subclasses supply the hooks the library classes ask for,
 * such as a marketing link, a splash drawable and a preferences name. The content-check test
 * writes the content fixture, points the content and subscription servers at local addresses, and
 * steers the check through the last-connection day preference. tearDown clears content after every
 * test.
 */
package com.torleno.commonandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selririx.pediatrics.R;
import com.torleno.commonandroid.util.DateUtil;
import com.torleno.commonandroid.util.PrefUtil;
import com.torleno.pediatrics.MainActivity;
import com.torleno.pediatrics.SearchActivity;
import com.torleno.pediatrics.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivitiesTest {
	Application app = RuntimeEnvironment.getApplication();

	public static class Marketing extends MarketingActivity {
		@Override
		protected String getMarketingUrl() {
			return "https://store.example/app";
		}

		@Override
		protected int getSplashResourceId() {
			return R.drawable.splash;
		}

		@Override
		protected String getSplashRotationPrefix() {
			return "splash";
		}

		@Override
		protected String getPreferencesName() {
			return "marketing";
		}
	}

	public static class BackMenu extends BaseBackMenuActivity {
	}

	@After
	public void tearDown() {
		TestSupport.clearContent();
	}

	@Test
	public void marketingShowsOnceADayRotatesAndLeadsOnOrIn() {
		// A plain instance reports the screen as needed before any has run; once one is built and
		// set up, activityNeeded is expected to turn false.
		assertTrue(new Marketing().activityNeeded(app));
		Marketing screen = Robolectric.buildActivity(Marketing.class).setup().get();
		assertFalse(screen.activityNeeded(app));

		// After index 5 is stored, the next splash id is expected to be 0 and the stored index to
		// advance to 1.
		screen.persistRotationIndex(5);
		assertEquals(0, screen.getNextSplashRotationResourceId());
		assertEquals(1, screen.fetchRotationIndex());

		screen.takeMeThereButton.performClick();
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://store.example/app", store.getDataString());
		screen.enterAppButton.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backItemShowsOnlyWithItsLabelAndReturnsToTheActivity() {
		// Without the label extra, no menu item is made and onCreateOptionsMenu returns false.
		BackMenu plain = Robolectric.buildActivity(BackMenu.class, new Intent().putExtra("other", 1)).setup().get();
		RoboMenu menu = new RoboMenu(plain);
		assertFalse(plain.onCreateOptionsMenu(menu));
		assertEquals(0, menu.size());

		Intent intent = new Intent().putExtra(BaseBackMenuActivity.BACK_MENU_ITEM_LABEL, "Back to search")
				.putExtra(BaseBackMenuActivity.BACK_ACTIVITY_CLASS, SearchActivity.class);
		BackMenu screen = Robolectric.buildActivity(BackMenu.class, intent).setup().get();
		menu = new RoboMenu(screen);
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertEquals("Back to search", menu.getItem(0).getTitle());
		// The back item must restart SearchActivity with CLEAR_TOP and SINGLE_TOP, so an existing
		// instance is brought forward instead of a new one being stacked.
		shadowOf(screen).clickMenuItem(BaseBackMenuActivity.MENU_ITEM_ID_BACK_TO_ACTIVITY);
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
	}

	@Test
	public void dailyContentCheckRunsOnceADayAndRelaunchesForNewerContent() throws Exception {
		TestSupport.clearContent();
		TestSupport.writeContent(TestSupport.DB, TestSupport.ROWS);
		PrefUtil.setValue(app, "content_server_url_key", TestSupport.contentServer());
		// Publishes a bundle stamped 60000 ms (one minute) before now, so a check that does run
		// has content to find.
		TestSupport.publishBundle("bundle-daily", System.currentTimeMillis() - 60000);
		// With today marked as the last connection day, resuming the search screen must not start
		// a check, which the null thread below confirms.
		PrefUtil.setValue(app, PrefUtil.LAST_SERVER_CONNECTION_DATESTAMP_KEY, DateUtil.getDayOfYear());
		// Points the subscription server at a free port where nothing listens, so no real
		// subscription answer takes part.
		PrefUtil.setValue(app, "subscription_server_url_key", "http://127.0.0.1:" + TestSupport.freePort());

		ActivityController<SearchActivity> controller = TestSupport.searchScreen("password");
		assertNull(BaseActivity.contentCheckThread);

		// Moving the last connection back one day and cycling pause and resume triggers the check.
		// The wait ends once a started activity exists and the static check thread has been
		// cleared.
		PrefUtil.setValue(app, PrefUtil.LAST_SERVER_CONNECTION_DATESTAMP_KEY, DateUtil.getDayOfYear() - 1);
		controller.pause().resume();
		SearchActivity search = controller.get();
		TestSupport.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null && BaseActivity.contentCheckThread == null);
		Intent relaunch = shadowOf(search).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		// The relaunch must use NEW_TASK with CLEAR_TASK, and the last connection day must be set
		// back to today.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.getFlags());
		assertEquals(DateUtil.getDayOfYear(), PrefUtil.getIntValue(app, PrefUtil.LAST_SERVER_CONNECTION_DATESTAMP_KEY));
	}
}
