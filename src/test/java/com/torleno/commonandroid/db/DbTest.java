/*
 * Checks three parts of the shared database layer against the content fixture: content download
 * through DropboxContentProviderImpl, the active-subscription rule in SubscriptionDetails, and how
 * PediatricsDaoImpl keeps the current password and the daily expiration notice. setUp clears and
 * rewrites the fixture and binds the DAO to the application; tearDown clears it again.
 */
package com.torleno.commonandroid.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.torleno.pediatrics.TestSupport;
import com.torleno.pediatrics.db.PediatricsDaoImpl;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbTest {
	Application app = RuntimeEnvironment.getApplication();
	PediatricsDaoImpl dao = new PediatricsDaoImpl();
	/**
	 * Read by the local server's handler on every request, so changing etag or status partway
	 * through the test changes the next reply.
	 */
	String etag = "v1";
	int status = 200;

	@Before
	public void setUp() throws Exception {
		TestSupport.clearContent();
		TestSupport.writeContent(TestSupport.DB, TestSupport.ROWS);
		dao.setContext(app);
	}

	@After
	public void tearDown() {
		TestSupport.clearContent();
	}

	@Test
	public void dropboxContentIsFetchedWhenItsEtagDiffers() throws Exception {
		// Binds to the loopback address on port 0 so the system picks a free port, which is read
		// back when building the content link.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("content " + etag).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("etag", etag);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// setContentUrl is static, so this link applies to every provider made afterwards,
			// including the one built after the server stops.
			DropboxContentProviderImpl.setContentUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/content.sqlite");
			DropboxContentProviderImpl provider = new DropboxContentProviderImpl();
			File target = new File("target/dropbox/content.sqlite");
			target.getParentFile().mkdirs();
			provider.setDbPathname(target.getPath());
			provider.setContentMetadataDao(dao);
			// An update is expected at first. After the fetch writes the body and records its
			// etag, the same etag must report no update, and a new etag must report one again.
			assertTrue(provider.isUpdatedContentAvailable());
			provider.fetchUpdatedContent();
			assertEquals("content v1", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
			assertEquals("v1", dao.fetchLastUpdate());
			assertFalse(provider.isUpdatedContentAvailable());
			etag = "v2";
			assertTrue(provider.isUpdatedContentAvailable());
			// A 500 reply must leave both the downloaded file and the recorded etag at v1.
			status = 500;
			provider.fetchUpdatedContent();
			assertEquals("content v1", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
			assertEquals("v1", dao.fetchLastUpdate());
		} finally {
			server.stop(0);
		}
		DropboxContentProviderImpl.setContentUrl("http://127.0.0.1:" + TestSupport.freePort() + "/content.sqlite");
		DropboxContentProviderImpl unreachable = new DropboxContentProviderImpl();
		unreachable.setContentMetadataDao(dao);
		// With nothing listening on the free port, the check is expected to return false rather
		// than throw.
		assertFalse(unreachable.isUpdatedContentAvailable());
	}

	@Test
	public void activeMeansNotExpiredAndNowWithinTheDates() {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		String past = "01/01/2020";
		// Adds ten days in milliseconds to now and formats the result MM/dd/yyyy, like the start
		// date, to get an end date well in the future.
		String future = format.format(new Date(System.currentTimeMillis() + 10 * SubscriptionDetails.MILLIS_PER_DAY));
		SubscriptionDetails details = new SubscriptionDetails();
		details.setStartDate(past);
		details.setEndDate(future);
		assertTrue(details.calcIsActive());
		details.setExpired(true);
		assertFalse(details.calcIsActive());
		details.setExpired(false);
		details.setStartDate(future);
		assertFalse(details.calcIsActive());
		details.setStartDate(past);
		details.setEndDate(past);
		assertFalse(details.calcIsActive());
		// An end date that cannot be parsed, or a null one, must also count as inactive.
		details.setEndDate("not a date");
		assertFalse(details.calcIsActive());
		details.setEndDate((String) null);
		assertFalse(details.calcIsActive());
	}

	@Test
	public void currentPasswordAndExpirationNoticeAreKeptEncryptedPerDay() {
		assertEquals(null, dao.fetchCurrentPassword());
		dao.persistCurrentPassword("oldpass");
		assertEquals("oldpass", dao.fetchCurrentPassword());
		// The plain password must not appear in the stored preference entry, though the DAO reads
		// it back intact.
		assertFalse(app.getSharedPreferences("DrugsDaoImpl", 0).getString("last_used_password", "").contains("oldpass"));
		assertFalse(dao.wasExpirationTextShownToday(app));
		dao.markExpirationTextShownToday(app);
		assertTrue(dao.wasExpirationTextShownToday(app));
	}
}
