package com.torleno.pediatrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.selririx.pediatrics.R;
import com.torleno.commonandroid.activity.TermsAndConditionsActivity;
import com.torleno.commonandroid.util.PrefUtil;
import com.torleno.pediatrics.db.PediatricsDaoImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	/**
	 * JUnit builds a new instance for each test and Robolectric gives each test a fresh
	 * application, so this is always the current test's application.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Clearing releases the shared content connection and deletes the content files, so a
		// database written by one test never reaches the next.
		TestSupport.clearContent();
	}

	@After
	public void tearDown() {
		TestSupport.clearContent();
	}

	/**
	 * Starts the launcher and answers the terms screen it opens with the given button.
	 */
	MainActivity startAndAnswerTerms(int button) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent terms = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(TermsAndConditionsActivity.class.getName(), terms.getComponent().getClassName());
		TermsAndConditionsActivity screen = Robolectric.buildActivity(TermsAndConditionsActivity.class, terms).setup().get();
		screen.findViewById(button).performClick();
		// Disagreeing asks for confirmation first; on that dialog the negative button is the one
		// that confirms and ends the app.
		if (button == R.id.btn_disagree) {
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Are you sure?", shadowOf(confirm).getTitle());
			confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Runs the handlers posted by the dialog click before finishing is checked.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Both answers must close the terms screen before its result code is handed back.
		assertTrue(screen.isFinishing());
		shadowOf(main).receiveResult(terms, shadowOf(screen).getResultCode(), null);
		return main;
	}

	static AlertDialog latestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog too, so a progress dialog shown during background work
		// is filtered out; waiting then stops only at a real alert.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	@Test
	public void termsComeFirstAndDisagreeConfirmedEndsTheApp() {
		MainActivity main = startAndAnswerTerms(R.id.btn_disagree);
		assertTrue(main.isFinishing());
	}

	@Test
	public void afterAgreeTheContentIsDownloadedAndTheCustomerTypeComesNext() throws Exception {
		PrefUtil.setValue(app, "content_server_url_key", TestSupport.contentServer());
		// 60000 ms puts the bundle's publish time one minute before now.
		TestSupport.publishBundle("bundle-1", System.currentTimeMillis() - 60000);
		MainActivity main = startAndAnswerTerms(R.id.btn_agree);
		// peek leaves the intent queued for the get on the next line.
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		assertEquals(MainActivity.PediatricsCustomerTypeActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		PediatricsDaoImpl dao = new PediatricsDaoImpl();
		dao.setContext(app);
		// "12.1" is the app_about row in TestSupport.ROWS, which proves the downloaded bundle
		// became the app's content.
		assertEquals("12.1", dao.fetchVersion());
	}

	@Test
	public void withoutContentOrServiceAnAlertEndsTheApp() throws Exception {
		// Marks the terms as already accepted, so the launcher goes straight to its content check.
		PrefUtil.setValue(app, PrefUtil.EULA_SHOW_NO_NEEDED_KEY, true);
		// freePort closes its socket before returning, so nothing listens on that port and every
		// content request fails.
		PrefUtil.setValue(app, "content_server_url_key", "http://127.0.0.1:" + TestSupport.freePort() + "/mcds");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> latestAlert() != null);
		assertEquals(MainActivity.MESSAGE_NO_CONTENT, shadowOf(latestAlert()).getMessage());
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void accessChecksComeAfterTheCustomerTypeAndRefusalEndsTheApp() throws Exception {
		PrefUtil.setValue(app, PrefUtil.EULA_SHOW_NO_NEEDED_KEY, true);
		PrefUtil.setValue(app, "content_server_url_key", "http://127.0.0.1:" + TestSupport.freePort() + "/mcds");
		// Content already on disk, so the unreachable server does not stop the start-up.
		TestSupport.writeContent(TestSupport.DB, TestSupport.ROWS);
		PediatricsDaoImpl dao = new PediatricsDaoImpl();
		dao.setContext(app);
		dao.persistCustomerType("subscription");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent restore = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.torleno.commonandroid.activity.SubscriptionRestoreActivity", restore.getComponent().getClassName());
		// Cancelling the subscription restore counts as refusal.
		shadowOf(main).receiveResult(restore, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());

		dao.persistCustomerType("password");
		// A fresh launcher reads the customer type stored just above and picks the password screen
		// instead.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
		assertEquals(MainActivity.PediatricsCustomerPasswordActivity.class.getName(),
				shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
