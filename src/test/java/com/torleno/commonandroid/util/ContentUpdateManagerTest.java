/*
 * Checks PediatricsContentUpdateManager against a local content server. The tests cover when a
 * published bundle counts as new, what a download records, how error replies and failed encryption
 * are handled, and how debug commands choose the server. setUp clears content and points the
 * content server preference at the test server; each test then publishes a bundle with a chosen
 * timestamp.
 */
package com.torleno.commonandroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.torleno.pediatrics.TestSupport;
import com.torleno.pediatrics.db.PediatricsDaoImpl;
import com.torleno.pediatrics.util.PediatricsContentUpdateManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentUpdateManagerTest {
	/**
	 * A fixed publish time in milliseconds; tests add to it to make a newer bundle.
	 */
	static final long PUBLISHED = 1700000000000L;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.clearContent();
		PrefUtil.setValue(app, "content_server_url_key", TestSupport.contentServer());
	}

	@After
	public void tearDown() {
		TestSupport.clearContent();
	}

	@Test
	public void newerPublishedContentIsDownloadedAndAnEqualOneIsNot() throws Exception {
		TestSupport.publishBundle("bundle-2", PUBLISHED);
		ContentUpdateManager manager = new PediatricsContentUpdateManager(app);
		assertTrue(manager.isContentUpdateAvialable());
		// A successful download must record PUBLISHED as the last published time, flag the
		// expiration date for update, and install content whose version the DAO reads as 12.1.
		assertTrue(manager.isContentDownload());
		assertEquals(PUBLISHED, PrefUtil.getLongValue(app, PrefUtil.LAST_PUBLISHED_TIMESTAMP_KEY));
		assertTrue(PrefUtil.getBooleanValue(app, PrefUtil.EXPIRATION_DATE_NEEDS_UPDATE_KEY));
		PediatricsDaoImpl dao = new PediatricsDaoImpl();
		dao.setContext(app);
		assertEquals("12.1", dao.fetchVersion());

		// With the recorded time equal to the published one, no update is seen; a bundle 1000 ms
		// newer is seen again.
		assertFalse(manager.isContentUpdateAvialable());
		TestSupport.publishBundle("bundle-3", PUBLISHED + 1000);
		assertTrue(manager.isContentUpdateAvialable());
	}

	@Test
	public void unknownBundleErrorFailsTheFetch() throws Exception {
		TestSupport.publishBundle("bundle-4", PUBLISHED);
		ContentUpdateManager manager = new PediatricsContentUpdateManager(app);
		manager.isContentUpdateAvialable();
		assertFalse(manager.fetchContent("missing", new File(TestSupport.BUNDLES, "missing.zip")));
		assertEquals("server returned error status code ERROR", manager.errorMessage);

		// the same reply with a charset in its content type
		HttpServer server = TestSupport.subscriptionServer("{\"statusCode\":\"ERROR\"}");
		try {
			PrefUtil.setValue(app, "content_server_url_key", "http://127.0.0.1:" + server.getAddress().getPort() + "/mcds");
			ContentUpdateManager charset = new PediatricsContentUpdateManager(app);
			charset.configureSSL();
			assertFalse(charset.fetchContent("missing", new File(TestSupport.BUNDLES, "missing.zip")));
			assertEquals("server returned error status code ERROR", charset.errorMessage);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aDownloadThatFailsToEncryptIsNotTakenAsNewContent() throws Exception {
		TestSupport.writeContent(TestSupport.DB, TestSupport.ROWS);
		TestSupport.publishBundle("bundle-5", PUBLISHED);
		File bundle = new File(TestSupport.BUNDLES, "bundle-5.sqlite");
		// a download whose table pages are damaged: its copy into the encrypted database fails
		try (RandomAccessFile file = new RandomAccessFile(bundle, "rw")) {
			// Zeroes 12288 bytes starting at offset 16384, then puts back the PUBLISHED time,
			// which the write would otherwise replace with the current time.
			file.seek(4096 * 4);
			file.write(new byte[4096 * 3]);
		}
		bundle.setLastModified(PUBLISHED);
		ContentUpdateManager manager = new PediatricsContentUpdateManager(app);
		assertTrue(manager.isContentUpdateAvialable());
		// The failure must surface as an IOException and leave the last published time unset.
		assertThrows(IOException.class, manager::isContentDownload);
		assertEquals(PrefUtil.NOT_SET_LONG_DATA, PrefUtil.getLongValue(app, PrefUtil.LAST_PUBLISHED_TIMESTAMP_KEY));
	}

	@Test
	public void debugEnvironmentCommandsChooseTheServerAndOthersAreIgnored() {
		// Clears the test server link set in setUp, so the loop checks only the links the debug
		// choices give.
		PrefUtil.setValue(app, "content_server_url_key", (String) null);
		String[][] choices = { { "prod", ContentUpdateManager.PROD_SERVER_URL }, { "pre", ContentUpdateManager.PRE_SERVER_URL },
				{ "int", ContentUpdateManager.INT_SERVER_URL }, { "qa", ContentUpdateManager.QA_SERVER_URL },
				{ "maint", ContentUpdateManager.MAINT_SERVER_URL } };
		for (String[] choice : choices) {
			// Sets a nonzero last published time before each command, so the check that it drops
			// to 0 means something for every choice.
			PrefUtil.setValue(app, PrefUtil.LAST_PUBLISHED_TIMESTAMP_KEY, PUBLISHED);
			new DebugCommandProcessor().process(app, "$debugenv " + choice[0]);
			assertEquals(0L, PrefUtil.getLongValue(app, PrefUtil.LAST_PUBLISHED_TIMESTAMP_KEY));
			// Building a manager is what writes the chosen link under the Url preference.
			new PediatricsContentUpdateManager(app);
			assertEquals(choice[1], PrefUtil.getStringValue(app, "Url"));
		}
		// A command with no environment, one with an extra word, and one with an unknown name are
		// all ignored, leaving the last valid choice, maint, in place.
		new DebugCommandProcessor().process(app, "$debugenv");
		new DebugCommandProcessor().process(app, "$debugenv qa now");
		new DebugCommandProcessor().process(app, "$debugenv staging");
		assertEquals(PrefUtil.MAINT_SERVER_KEY, PrefUtil.getIntValue(app, PrefUtil.SERVER_URL_KEY));
	}
}
