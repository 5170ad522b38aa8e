/*
 * Drives the customer-type and customer-password screens under Robolectric and checks what they
 * store and show. Each test builds a screen from MainActivity's nested subclasses, clicks its
 * buttons and reads the outcome back; the stored customer type is read through a fresh
 * PediatricsDaoImpl. tearDown clears the written content after every test, so a stored choice or
 * the content fixture does not carry into the next test. A nested subclass overrides the paid-app
 * hooks to check how the password screen presents another app.
 */
package com.torleno.commonandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.torleno.pediatrics.MainActivity;
import com.torleno.pediatrics.TestSupport;
import com.torleno.pediatrics.db.PediatricsDaoImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessScreensTest {
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		TestSupport.clearContent();
	}

	/**
	 * Reads the customer type through a new DAO bound to the application, so the value comes from
	 * storage and not from the screen's own DAO instance.
	 */
	String storedCustomerType() {
		PediatricsDaoImpl dao = new PediatricsDaoImpl();
		dao.setContext(app);
		return dao.fetchCustomerType();
	}

	@Test
	public void customerTypeChoiceIsStoredAndEndsTheScreen() {
		CustomerTypeActivity screen = Robolectric.buildActivity(MainActivity.PediatricsCustomerTypeActivity.class).setup().get();
		assertTrue(screen.activityNeeded(app));
		assertEquals(CustomerTypeActivity.MESSAGE_PASSWORD_PREAMBLE_FOR_PEDIATRICS, screen.passwordPreamble.getText().toString());
		assertEquals(CustomerTypeActivity.PASSWORD_BUTTON_LABEL_FOR_PEDIATRICS, screen.passwordButton.getText().toString());
		// The password choice must finish the screen with RESULT_OK, store "password", and make
		// the screen report that it is no longer needed.
		screen.passwordButton.performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("password", storedCustomerType());
		assertFalse(screen.activityNeeded(app));

		// A second screen built after the first choice still accepts the other button, and its
		// click replaces the stored value with "subscription".
		CustomerTypeActivity again = Robolectric.buildActivity(MainActivity.PediatricsCustomerTypeActivity.class).setup().get();
		again.subscribeButton.performClick();
		assertEquals("subscription", storedCustomerType());
	}

	@Test
	public void blankIncorrectAndExpiredPasswordsAreRefusedAndSupportOpens() throws Exception {
		// Starts from cleared content and writes the fixture rows, which are where the expired
		// password checked below comes from.
		TestSupport.clearContent();
		TestSupport.writeContent(TestSupport.DB, TestSupport.ROWS);
		CustomerPasswordActivity screen = Robolectric.buildActivity(MainActivity.PediatricsCustomerPasswordActivity.class).setup().get();
		assertTrue(screen.activityNeeded(app));
		assertEquals(CustomerPasswordActivity.PASSWORD_BLANK, screen.statusMessage.getText().toString());

		screen.passwordEntry.setText("wrong");
		screen.continueButton.performClick();
		assertEquals(CustomerPasswordActivity.PASSWORD_INCORRECT_NEOFAX_PEDIATRICS, screen.statusMessage.getText().toString());

		screen.passwordEntry.setText("oldpass");
		screen.continueButton.performClick();
		assertEquals(CustomerPasswordActivity.PASSWORD_EXPIRED, screen.statusMessage.getText().toString());
		assertTrue(screen.dao.fetchPasswordDetail("oldpass").isExpired());
		// A second click with the same expired entry is expected to report it as incorrect, and
		// the screen stays open with skip hidden.
		screen.continueButton.performClick();
		assertEquals(CustomerPasswordActivity.PASSWORD_INCORRECT_NEOFAX_PEDIATRICS, screen.statusMessage.getText().toString());
		assertEquals(View.GONE, screen.skipButton.getVisibility());
		assertFalse(screen.isFinishing());

		screen.supportButton.performClick();
		Intent support = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, support.getAction());
		assertEquals(CustomerPasswordActivity.SUPPORT_URL, support.getDataString());
	}

	/**
	 * Overrides the paid-app name and the store link so the test can see both of them reach the
	 * password screen.
	 */
	public static class PaidAppPasswordActivity extends MainActivity.PediatricsCustomerPasswordActivity {
		@Override
		protected String getPaidAppName() {
			return "Pediatrics Plus";
		}

		@Override
		protected String getPaidAppStoreUrl() {
			return "market://details?id=paid";
		}
	}

	@Test
	public void aPaidAppIsNamedAndItsStoreButtonOpensTheStore() {
		CustomerPasswordActivity screen = Robolectric.buildActivity(PaidAppPasswordActivity.class).setup().get();
		assertTrue(screen.preamble2.getText().toString().contains("Pediatrics Plus is available for a small annual fee"));
		assertEquals(View.VISIBLE, screen.appstoreButton.getVisibility());
		screen.appstoreButton.performClick();
		assertEquals("market://details?id=paid", shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
