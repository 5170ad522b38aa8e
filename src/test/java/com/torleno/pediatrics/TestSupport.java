package com.torleno.pediatrics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torleno.commonandroid.util.DateUtil;
import com.torleno.commonandroid.util.PrefUtil;
import com.torleno.pediatrics.db.PediatricsDaoImpl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Content databases, servers and waiting for the app's background work, for the tests.
 */
public final class TestSupport {
	/**
	 * clearContent deletes every file in this folder.
	 */
	public static final String DB = "/data/data/com.selririx.pediatrics/databases/iMDX.sqlite";
	public static final File BUNDLES = new File("target/test-bundles");
	/**
	 * Column order must match stubs/content/schema.sql. The '12.1' in app_about is the version
	 * StartUpTest expects.
	 */
	public static final String[] ROWS = {
		"INSERT INTO drug_idx VALUES (1, 'Acetazolamide', 0), (2, 'Amoxicillin', 0), (3, 'Clindamycin', 0), (4, 'Zeta Syrup', 1), (4, 'Gentamicin', 0), (5, 'Nystatin', 0)",
		"INSERT INTO drug_class_idx VALUES (1, 'Antibiotics'), (2, 'Diuretics')",
		"INSERT INTO drug_class_int VALUES (1, 2), (1, 3), (1, 4), (2, 1)",
		"INSERT INTO drug_section VALUES (1, 'Title'), (2, 'Dosing'), (3, 'Generic Names')",
		"INSERT INTO drug_sub_section VALUES (1, 1, 'Title', 1), (2, 2, 'Pediatric', 2), (3, 3, 'Generic', 3), (4, 2, 'Neonatal', 4)",
		"INSERT INTO drug_mono VALUES (2, 1, 'Amoxicillin'), (2, 2, '<p>25 mg/kg</p>'), (2, 3, 'amoxicillin'), (2, 4, '')",
		"INSERT INTO formula_idx VALUES (1, 'Infant Formula'), (2, 'Toddler Formula')",
		"INSERT INTO formula_section VALUES (1, 'Protein', 1), (2, 'Fat', 2)",
		"INSERT INTO formula_table VALUES (1, 1, '2.1', '14'), (1, 2, '5.3', '36'), (2, 1, '3', '30')",
		"INSERT INTO product_notes VALUES (1, 1, 'x'), (1, 5, 'Milk'), (1, 6, 'Soy oil'), (2, 1, 'x')",
		"INSERT INTO app_about VALUES ('12.1', '2030Dec31')",
		"INSERT INTO whats_new VALUES ('title', 'New'), ('added', 'b| a')",
		"INSERT INTO enterprise_users VALUES ('01/01/2020', '01/01/2021', 'oldpass', 0)",
	};
	/**
	 * Zero means not started. Once set, later calls reuse the same server.
	 */
	static int contentPort;

	/**
	 * Lets go of the shared connection and removes the content files.
	 */
	public static void clearContent() {
		// Done before the deletes so that no open connection points at the removed files.
		new MainActivity.ContentDao().reopen();
		File[] files = new File(DB).getParentFile().listFiles();
		// listFiles gives null while the folder does not exist yet.
		for (File file : files == null ? new File[0] : files) {
			file.delete();
		}
	}

	/**
	 * Starts the drug search as the launcher starts it, for a customer of the given type.
	 */
	public static ActivityController<SearchActivity> searchScreen(String customerType) {
		PediatricsDaoImpl dao = new PediatricsDaoImpl();
		dao.setContext(RuntimeEnvironment.getApplication());
		dao.persistCustomerType(customerType);
		// the daily content check runs only where a test asks for it
		if (PrefUtil.getIntValue(RuntimeEnvironment.getApplication(), PrefUtil.LAST_SERVER_CONNECTION_DATESTAMP_KEY) == PrefUtil.NOT_SET_INT_DATA) {
			// Set only when absent, so a stamp a test stored first is kept.
			PrefUtil.setValue(RuntimeEnvironment.getApplication(), PrefUtil.LAST_SERVER_CONNECTION_DATESTAMP_KEY, DateUtil.getDayOfYear());
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra(SearchActivity.PEDIATRICS_DAO_CLASS, PediatricsDaoImpl.class).putExtra(SearchActivity.CURRENT_SCREEN, 1);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup();
	}

	/**
	 * Writes a database made from the schema and the given statements.
	 */
	public static void writeContent(String path, String... statements) throws IOException {
		new File(path).getParentFile().mkdirs();
		// An old file is deleted so that the database is built from scratch rather than added to.
		new File(path).delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		// The schema is split on ';', so no statement in it may hold a ';' inside a string. Blank
		// pieces, such as the one after the last ';', are skipped.
		for (String sql : new String(Files.readAllBytes(Paths.get("stubs/content/schema.sql")), StandardCharsets.UTF_8).split(";")) {
			if (!sql.trim().isEmpty()) {
				db.execSQL(sql);
			}
		}
		for (String sql : statements) {
			db.execSQL(sql);
		}
		db.close();
	}

	/**
	 * Starts the content service stand-in once, serving {@link #BUNDLES}; returns its base URL.
	 */
	public static String contentServer() throws Exception {
		if (contentPort == 0) {
			BUNDLES.mkdirs();
			contentPort = freePort();
			// ContentServer is in the default package and is loaded by name, so it must be on the
			// test classpath. Its main returns once the server has started.
			Class.forName("ContentServer").getMethod("main", String[].class)
					.invoke(null, (Object) new String[] { String.valueOf(contentPort), BUNDLES.getPath() });
		}
		return "http://127.0.0.1:" + contentPort + "/mcds";
	}

	/**
	 * Writes one bundle, the only one the content service then serves, published at the given time.
	 */
	public static void publishBundle(String bundleId, long publishedMillis) throws IOException {
		// Other bundles are removed because the server reports the newest file. A leftover could
		// otherwise be newer.
		File[] files = BUNDLES.listFiles();
		for (File file : files == null ? new File[0] : files) {
			file.delete();
		}
		File bundle = new File(BUNDLES, bundleId + ".sqlite");
		writeContent(bundle.getPath(), ROWS);
		// The server reports the modification time as the publish time.
		bundle.setLastModified(publishedMillis);
	}

	/**
	 * Starts a subscription service on loopback that answers every request with the given JSON
	 * (content type application/json with a charset).
	 */
	public static HttpServer subscriptionServer(String answer) throws IOException {
		// Port 0 lets the system pick a free port; read it back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// The length is the UTF-8 byte count, not the string length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/**
	 * The socket is closed on return, so nothing listens on the port until someone binds it.
	 */
	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Runs the main looper until the condition holds, while the app's background threads work.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Allows 15 seconds (15000 ms) in all, checked between rounds of idling.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling runs the work that background threads posted to the main thread, and the
			// sleep gives those threads time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
