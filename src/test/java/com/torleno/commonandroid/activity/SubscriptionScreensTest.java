/*
 * Drives the subscription restore, forgot-password and reset screens against a small local HTTP
 * server that returns one fixed JSON reply. Each screen is started with CONFIG in its extras.
 * setUp points the subscription server preference at a free port where nothing listens, so a test
 * reaches a service only after answer() starts one and repoints the preference; tearDown stops
 * that server. Replies arrive asynchronously, so tests wait for the dialog or status text to
 * change before checking it.
 */
package com.torleno.commonandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.sun.net.httpserver.HttpServer;
import com.torleno.commonandroid.util.PrefUtil;
import com.torleno.pediatrics.TestSupport;
import com.torleno.pediatrics.db.PediatricsDaoImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionScreensTest {
	/**
	 * Shared by every screen started through start(): drawables, app name, DAO class, and, last,
	 * the link the support button must open.
	 */
	static final SubscriptionActivity.SubscriptionConfig CONFIG = new SubscriptionActivity.SubscriptionConfig(R.drawable.splash,
			R.drawable.header_left, R.drawable.header_right, "test-app", PediatricsDaoImpl.class, "https://support.example/help");
	Application app = RuntimeEnvironment.getApplication();
	HttpServer server;

	@Before
	public void setUp() throws Exception {
		PrefUtil.setValue(app, "subscription_server_url_key", "http://127.0.0.1:" + TestSupport.freePort());
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Starts a server replying with the given JSON and repoints the preference at its actual port;
	 * it must be called before the click that sends the request.
	 */
	void answer(String json) throws Exception {
		server = TestSupport.subscriptionServer(json);
		PrefUtil.setValue(app, "subscription_server_url_key", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	static <T extends Activity> T start(Class<T> screen, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras).putExtra("extra.subscription.config", CONFIG);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Fills both fields and clicks validate, returning the screen so a test can inspect what that
	 * click produced.
	 */
	static SubscriptionRestoreActivity restore(String username, String password) {
		SubscriptionRestoreActivity screen = start(SubscriptionRestoreActivity.class, new Intent());
		screen.editUsername.setText(username);
		screen.editPassword.setText(password);
		screen.validateButton.performClick();
		return screen;
	}

	/**
	 * Waits until the newest alert dialog is no longer a ProgressDialog, so a test reads the
	 * answer dialog and not the progress shown while the request runs.
	 */
	static AlertDialog answerDialog() throws Exception {
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void emptyFieldsAreRefusedWithoutARequestAndSupportOpens() {
		SubscriptionRestoreActivity screen = restore("", "");
		assertEquals(SubscriptionRestoreActivity.MESSAGE_NO_USERNAME, screen.statusMessage.getText().toString());
		// The sunset messages must lay out below the status message, checked by comparing the top
		// of one with the bottom of the other.
		assertTrue(screen.sunsetMessages.getTop() >= screen.statusMessage.getBottom());
		screen.editUsername.setText("user-1");
		screen.validateButton.performClick();
		assertEquals(SubscriptionRestoreActivity.MESSAGE_NO_PASSWORD, screen.statusMessage.getText().toString());
		// No dialog of any kind means neither empty-field case sent a request.
		assertNull(ShadowDialog.getLatestDialog());
		screen.supportButton.performClick();
		Intent support = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, support.getAction());
		assertEquals("https://support.example/help", support.getDataString());
	}

	@Test
	public void refusalSaysTheUserIdOrPasswordIsIncorrect() throws Exception {
		// Response code 5 is the refusal reply; the dialog must show the fixed wrong-user text,
		// and the screen must stay open.
		answer("{\"responseCode\":5,\"responseMessage\":\"refused\"}");
		SubscriptionRestoreActivity screen = restore("user-1", "wrong");
		assertEquals(SubscriptionRestoreActivity.MESSAGE_USER_WRONG, shadowOf(answerDialog()).getMessage());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void unreachableServiceSaysItIsDown() throws Exception {
		// There is no answer() call here, so the request goes to the free port from setUp and the
		// server-down text is expected.
		restore("user-1", "secret");
		assertEquals(SubscriptionRestoreActivity.MESSAGE_SERVER_DOWN, shadowOf(answerDialog()).getMessage());
	}

	@Test
	public void debugCommandInBothFieldsChoosesTheServerAndClearsThem() {
		// A debug environment command in the username, with "$debug" as the password, switches the
		// server choice to QA, empties both fields and sends nothing.
		SubscriptionRestoreActivity screen = restore("$debugenv qa", "$debug");
		assertEquals(PrefUtil.QA_SERVER_KEY, PrefUtil.getIntValue(app, PrefUtil.SERVER_URL_KEY));
		assertEquals("", screen.editUsername.getText().toString());
		assertEquals("", screen.editPassword.getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void accountUpdateAnswerOpensTheResetScreen() throws Exception {
		answer("{\"responseCode\":19,\"responseMessage\":\"Please update your account\",\"eMail\":\"user@mail.example\"}");
		SubscriptionRestoreActivity screen = restore("user-1", "secret");
		AlertDialog dialog = answerDialog();
		assertEquals("Please update your account", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the button click runs before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent reset = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(SubscriptionResetActivity.class.getName(), reset.getComponent().getClassName());
		// The reset screen receives the typed user id and the address taken from the answer's
		// eMail field.
		assertEquals("user-1", reset.getStringExtra("updateAccount"));
		assertEquals("user@mail.example", reset.getStringExtra("eMail"));
	}

	@Test
	public void forgotPasswordNeedsAUserIdAndShowsTheServiceAnswer() throws Exception {
		SubscriptionRestoreActivity screen = start(SubscriptionRestoreActivity.class, new Intent());
		screen.forgotButton.performClick();
		Intent forgotScreen = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The server must be up before the forgot screen sends. A blank user id is refused
		// locally, then the server's message is shown verbatim.
		answer("{\"responseCode\":7,\"responseMessage\":\"No such User ID\"}");
		SubscriptionForgotActivity forgot = Robolectric.buildActivity(SubscriptionForgotActivity.class, forgotScreen).setup().get();
		forgot.sendButton.performClick();
		assertEquals(SubscriptionForgotActivity.MESSAGE_NO_USERNAME, forgot.statusMessage.getText().toString());
		forgot.editUsername.setText("user-1");
		forgot.sendButton.performClick();
		TestSupport.waitFor(() -> forgot.statusMessage.getText().toString().equals("No such User ID"));
	}

	@Test
	public void refusedResetShowsTheMessageAndStays() throws Exception {
		answer("{\"responseCode\":5,\"responseMessage\":\"Update refused\"}");
		SubscriptionResetActivity reset = start(SubscriptionResetActivity.class,
				new Intent().putExtra("updateAccount", "user-1").putExtra("eMail", "user@mail.example"));
		assertEquals("user@mail.example", reset.editEmail.getText().toString());
		reset.sendButton.performClick();
		assertEquals(SubscriptionRestoreActivity.MESSAGE_NO_PASSWORD, reset.statusMessage.getText().toString());
		reset.editPassword.setText("new-secret");
		reset.sendButton.performClick();
		TestSupport.waitFor(() -> reset.statusMessage.getText().toString().equals("Update refused"));
		// A refused update leaves the screen open with RESULT_CANCELED.
		assertFalse(reset.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(reset).getResultCode());
	}
}
