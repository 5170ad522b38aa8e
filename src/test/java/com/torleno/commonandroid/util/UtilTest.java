/*
 * Robolectric tests for the shared utility classes. They cover capped line reading, asset and file
 * copying and unzipping, stream-to-file writing with progress messages, string encryption, the
 * date, device and preference helpers, update-metadata parsing, content expiry, background content
 * refresh, and bitmap decoding with a memory cache. Shared state between tests is the
 * application's preferences and the `target/util-test` directory. The refresh test drives a
 * subclass whose getContent blocks on latches, so the test decides when each refresh ends and
 * polls status with TestSupport.waitFor.
 */
package com.torleno.commonandroid.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.selririx.pediatrics.R;
import com.torleno.commonandroid.db.ContentUpdateInfo;
import com.torleno.commonandroid.db.DaoException;
import com.torleno.pediatrics.TestSupport;
import com.torleno.pediatrics.db.PediatricsDaoImpl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Output directory for the file tests, relative to the working directory; the stream test
	 * creates it with mkdirs before writing.
	 */
	File dir = new File("target/util-test");

	@Test
	public void safeReadLineEndsAtCrOrLfAndRefusesLongLines() throws IOException {
		BufferedReader reader = new BufferedReader(new StringReader("one\r\ntwo\nlonger line"));
		assertEquals("one", CommonUtil.safeReadLine(reader, 5));
		// The LF after a CR counts as its own line end, so a CRLF pair yields an extra empty line.
		assertEquals("", CommonUtil.safeReadLine(reader, 5));
		assertEquals("two", CommonUtil.safeReadLine(reader, 5));
		// "longer line" is over the limit of 5. The call throws after consuming "longer" (six
		// characters), which is why the next read returns the rest starting with a space.
		assertThrows(DaoException.class, () -> CommonUtil.safeReadLine(reader, 5));
		assertEquals(" line", CommonUtil.safeReadLine(reader, 5));
		// At the end of input the reader gives null, not an empty string.
		assertNull(CommonUtil.safeReadLine(reader, 5));
		// A limit of 0 is refused even with the reader already at its end, where a limit of 5
		// returned null.
		assertThrows(DaoException.class, () -> CommonUtil.safeReadLine(reader, 0));
	}

	@Test
	public void fileUtilCopiesAssetsAndFilesAndUnzipsTheFirstEntry() throws IOException {
		FileUtil fileUtil = new FileUtil().setContext(app);
		File copy = new File(dir, "terms.htm");
		// Deleting first makes the first copy call start from an absent file, even when an earlier
		// run left one.
		copy.delete();
		// The first call finds no terms.htm, copies it and returns true; the identical call after
		// it returns false with the file now in place.
		assertTrue(fileUtil.copyAssetIfNeeded("Eula_Disclaimer.htm", dir.getPath(), "terms.htm", false, true));
		assertTrue(new String(Files.readAllBytes(copy.toPath()), "UTF-8").contains("Terms of Use"));
		assertFalse(fileUtil.copyAssetIfNeeded("Eula_Disclaimer.htm", dir.getPath(), "terms.htm", false, true));

		File second = new File(dir, "terms-copy.htm");
		fileUtil.copyFile(copy.getPath(), second.getPath());
		assertArrayEquals(Files.readAllBytes(copy.toPath()), Files.readAllBytes(second.toPath()));

		File zip = new File(dir, "two.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("first"));
			out.write("first entry".getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("second"));
			out.write("second entry".getBytes("UTF-8"));
		}
		File unzipped = new File(dir, "unzipped");
		fileUtil.unzipFile(zip.getPath(), unzipped.getPath());
		// Only the first zip entry is extracted. It is written to the target path itself as a
		// file, not into a directory.
		assertEquals("first entry", new String(Files.readAllBytes(unzipped.toPath()), "UTF-8"));
	}

	@Test
	public void streamWriterReportsEachChunkAndRethrowsErrors() throws Exception {
		final List<String> messages = new ArrayList<String>();
		StreamToFileWriter writer = new StreamToFileWriter();
		writer.setProgressHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Records each message as what:arg1, so the whole sequence can be compared at
				// once.
				messages.add(msg.what + ":" + msg.arg1);
			}
		});
		dir.mkdirs();
		File out = new File(dir, "stream");
		// 40000 zero bytes give two progress messages with code 500: a 32767-byte chunk, then the
		// 7233-byte remainder (32767 + 7233 = 40000).
		writer.write(new ByteArrayInputStream(new byte[40000]), out);
		// Progress is posted to the main looper, so it must be idled before the messages are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("500:32767", "500:7233"), messages);
		assertEquals(40000, out.length());

		messages.clear();
		InputStream failing = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("broken");
			}
		};
		// A read failure is reported once, with code 499 and arg1 -1, and the IOException still
		// reaches the caller.
		assertThrows(IOException.class, () -> writer.writeWithIndicator(failing, out));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("499:-1"), messages);

		// the last buffered bytes are written on close, which fails on a full disk
		File full = new File("/dev/full");
		// Both write methods pass that close failure on to the caller.
		assertThrows(IOException.class, () -> writer.write(new ByteArrayInputStream(new byte[10]), full));
		assertThrows(IOException.class, () -> writer.writeWithIndicator(new ByteArrayInputStream(new byte[10]), full));
	}

	@Test
	public void cryptorRoundTripsAndRefusesAnotherKeyOrBadText() {
		AESCryptor cryptor = new AESCryptor(new byte[20], "package", "device-1");
		String secret = cryptor.encrypt("subscriber");
		assertEquals("subscriber", cryptor.decrypt(secret));
		// A null plaintext gives null back rather than an exception.
		assertNull(cryptor.encrypt(null));
		// A cryptor with the same bytes and package but a different device string cannot decrypt
		// the text.
		assertThrows(AESCryptor.CryptorException.class, () -> new AESCryptor(new byte[20], "package", "device-2").decrypt(secret));
		// Malformed input surfaces as CryptorException.
		assertThrows(AESCryptor.CryptorException.class, () -> cryptor.decrypt("not base64 !"));
	}

	@Test
	public void dateUtilReadsExpirationsAndGivesTheSunsetOnceADay() throws Exception {
		// "2024Jan05" (year, English month abbreviation, day) becomes midnight of that day in the
		// default time zone, in milliseconds.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse("01/05/2024").getTime(),
				new DateUtil().formatExpirationDate("2024Jan05"));
		// One hour past midnight still formats as the same MM/dd/yyyy day.
		assertEquals("01/05/2024", DateUtil.getDate(new SimpleDateFormat("MM/dd/yyyy").parse("01/05/2024").getTime() + 3600000));
		// The first call of the day returns true and remembers the day, so the second call on the
		// same day returns false.
		assertTrue(DateUtil.getSunSetNotificationDate(app));
		assertFalse(DateUtil.getSunSetNotificationDate(app));
		// The triggered-date check keeps its own record, so it still returns true after the
		// notification check.
		assertTrue(DateUtil.getSunSetTriggeredDate(app));
	}

	@Test
	public void deviceIdStaysTheSameAndDipsConvertWithRounding() {
		String id = DeviceUtil.getDeviceId(app);
		// The id is stable across calls.
		assertEquals(id, DeviceUtil.getDeviceId(app));
		float density = app.getResources().getDisplayMetrics().density;
		// The result keeps the +0.5 rounding offset instead of truncating. For example, 10 dips at
		// density 1 give 10.5.
		assertEquals(10 * density + 0.5f, new DeviceUtil().convertDeviceIndependentToPhysical(app, 10), 0.001f);
	}

	@Test
	public void prefUtilMarksMissingValuesAndKeepsTheLaunchDateUnderItsOwnKey() {
		// Missing keys read back as the NOT_SET sentinels or a null string; the NotNull variant
		// gives an empty string instead.
		assertEquals(PrefUtil.NOT_SET_INT_DATA, PrefUtil.getIntValue(app, "missing"));
		assertEquals(PrefUtil.NOT_SET_LONG_DATA, PrefUtil.getLongValue(app, "missing"));
		assertNull(PrefUtil.getStringValue(app, "missing"));
		assertEquals("", PrefUtil.getStringValueNotNull(app, "missing"));
		// An unset launch date reads as "nodate". setLastLaunchDate writes the key that
		// getLastSunsetTriggeredDate reads when it is passed LAST_LAUNCH_DATE.
		assertEquals("nodate", PrefUtil.getLastSunsetTriggeredDate(app, "LAST_LAUNCH_DATE"));
		PrefUtil.setLastLaunchDate(app, "01/02/2026");
		assertEquals("01/02/2026", PrefUtil.getLastSunsetTriggeredDate(app, "LAST_LAUNCH_DATE"));
		PrefUtil.setValue(app, PrefUtil.CONTENT_SHOULD_DOWNLOAD_KEY, true);
		// clearShouldDownload turns the download flag off again.
		PrefUtil.clearShouldDownload(app);
		assertFalse(PrefUtil.getBooleanValue(app, PrefUtil.CONTENT_SHOULD_DOWNLOAD_KEY));
	}

	@Test
	public void metadataParserTakesTheLastItemAndRefusesErrors() throws IOException {
		ContentUpdateServiceMetadataParser parser = new ContentUpdateServiceMetadataParser();
		// Unknown fields such as "other" are skipped, and when there are several items the last
		// one wins.
		ContentUpdateInfo info = parser.parseMetadata("{\"statusCode\":\"SUCCESS\",\"other\":1,\"item\":["
				+ "{\"contentId\":\"c1\",\"bundleId\":\"b1\",\"publishedTimeStamp\":\"2020-01-01 00:00:00\"},"
				+ "{\"contentId\":\"c2\",\"bundleId\":\"b2\",\"name\":\"n\",\"sizeInBytes\":10,\"publishedTimeStamp\":\"2023-11-14 22:13:20\"}]}");
		assertEquals("c2", info.getContentId());
		assertEquals("b2", info.getBundleId());
		// "2023-11-14 22:13:20" becomes 1700000000000 ms, the epoch value of that instant in UTC,
		// so the timestamp is read as UTC.
		assertEquals(1700000000000L, info.getFormattedPublishedTimeStamp());
		// An empty item array gives null instead of an exception.
		assertNull(parser.parseMetadata("{\"statusCode\":\"SUCCESS\",\"item\":[]}"));
		// An ERROR status raises IOException even though the item array is empty.
		assertThrows(IOException.class, () -> parser.parseMetadata("{\"statusCode\":\"ERROR\",\"item\":[]}"));
		// parseForError returns normally for SUCCESS and throws only for an error status.
		parser.parseForError("{\"statusCode\":\"SUCCESS\"}");
		assertThrows(IOException.class, () -> parser.parseForError("{\"statusCode\":\"ERROR\"}"));
	}

	@Test
	public void contentExpiresOncePastItsPadlockDate() throws IOException {
		TestSupport.clearContent();
		// Writes the fixture database fresh, so an expiration stored by an earlier run does not
		// leak in.
		TestSupport.writeContent(TestSupport.DB, TestSupport.ROWS);
		PediatricsDaoImpl dao = new PediatricsDaoImpl();
		dao.setContext(app);
		// The fixture content starts out unexpired.
		assertFalse(new ContentMetadataUtil().hasContentExpired(dao));
		// A past expiration stored through the DAO makes the same check report expired.
		dao.persistExpiration("2020Jan01");
		assertTrue(new ContentMetadataUtil().hasContentExpired(dao));
		TestSupport.clearContent();
	}

	/**
	 * Refresh manager whose fetch fails at once for id "fail". Otherwise it blocks until a latch
	 * is released: a Gated status's own latch, or the shared release latch for plain statuses.
	 */
	static class Refresher extends ContentRefreshManager<ContentRefreshManager.RefreshStatus> {
		CountDownLatch release = new CountDownLatch(1);

		@Override
		protected void getContent(RefreshStatus content, android.content.Context context) throws IOException, InterruptedException {
			if (content.getId().equals("fail")) {
				throw new IOException("no content");
			}
			(content instanceof Gated ? ((Gated) content).release : release).await();
		}
	}

	/**
	 * Status with its own latch, so two refreshes of the same id can be finished one at a time.
	 */
	static class Gated extends ContentRefreshManager.RefreshStatus {
		CountDownLatch release = new CountDownLatch(1);
	}

	/**
	 * Builds a plain status carrying only the given content id.
	 */
	static ContentRefreshManager.RefreshStatus meta(String id) {
		ContentRefreshManager.RefreshStatus meta = new ContentRefreshManager.RefreshStatus();
		meta.setContentId(id);
		return meta;
	}

	@Test
	public void refreshStatusFollowsEachContentFromStartToEnd() throws Exception {
		Refresher refresher = new Refresher();
		// An id that was never refreshed reads as successful and idle.
		assertTrue(refresher.getRefreshStatus("never").isSuccessful());
		assertFalse(refresher.getRefreshStatus("never").isRefreshing());

		// startRefresh returns while getContent still waits on the latch, so the status shows
		// refreshing.
		refresher.startRefresh(meta("slow"), app);
		assertTrue(refresher.getRefreshStatus("slow").isRefreshing());
		refresher.release.countDown();
		// The refresh ends on another thread, so the status is polled rather than read once.
		TestSupport.waitFor(() -> !refresher.getRefreshStatus("slow").isRefreshing());
		assertTrue(refresher.getRefreshStatus("slow").isSuccessful());

		refresher.startRefresh(meta("fail"), app);
		TestSupport.waitFor(() -> !refresher.getRefreshStatus("fail").isRefreshing());
		// The IOException thrown by getContent is kept on the status, and getAnyError turns true.
		assertTrue(refresher.getRefreshStatus("fail").getException() instanceof IOException);
		assertTrue(refresher.getAnyError());

		// The first latch is already at zero. Without a fresh one, "stopped" would finish at once
		// and could succeed before stopRefresh is called.
		refresher.release = new CountDownLatch(1);
		refresher.startRefresh(meta("stopped"), app);
		refresher.stopRefresh("stopped");
		TestSupport.waitFor(() -> !refresher.getRefreshStatus("stopped").isRefreshing());
		// A stopped refresh ends without being marked successful.
		assertFalse(refresher.getRefreshStatus("stopped").isSuccessful());

		// a refresh started again while the first runs stays in progress when the first ends
		List<Object> completed = new ArrayList<Object>();
		refresher.addCompletionHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only "twice" completions are counted, so messages for other ids cannot change
				// the count.
				if (((ContentRefreshManager.RefreshStatus) msg.obj).getId().equals("twice")) {
					completed.add(msg.obj);
				}
			}
		});
		Gated first = new Gated();
		Gated second = new Gated();
		first.setContentId("twice");
		second.setContentId("twice");
		refresher.startRefresh(first, app);
		refresher.startRefresh(second, app);
		first.release.countDown();
		// One completion arrives when the first run ends.
		TestSupport.waitFor(() -> completed.size() == 1);
		// The id still reads as refreshing because the second run holds it.
		assertTrue(refresher.getRefreshStatus("twice").isRefreshing());
		second.release.countDown();
		TestSupport.waitFor(() -> !refresher.getRefreshStatus("twice").isRefreshing());
		assertTrue(refresher.getRefreshStatus("twice").isSuccessful());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bitmapsAreDecodedInTheBackgroundThenServedFromTheCache() throws Exception {
		DecodeBitmapManager manager = new DecodeBitmapManager();
		// The cache must exist before any load.
		manager.initCache();
		ImageView view = new ImageView(app);
		// The first load decodes off the main thread, so the test polls until the view gets a
		// drawable.
		manager.loadBitmap(app, R.drawable.splash, view);
		TestSupport.waitFor(() -> view.getDrawable() != null);
		Bitmap decoded = manager.getBitmapFromMemCache(String.valueOf(R.drawable.splash));
		// Cache size is counted in kilobytes, so one cached bitmap counts as its byte count
		// divided by 1024.
		assertEquals(decoded.getByteCount() / 1024, manager.getmMemoryCache().size());
		ImageView cached = new ImageView(app);
		// A second load of the same resource is served from the cache without waiting; the
		// drawable is already set on return.
		manager.loadBitmap(app, R.drawable.splash, cached);
		assertTrue(cached.getDrawable() != null);

		BitmapFactory.Options large = new BitmapFactory.Options();
		large.outWidth = 4000;
		large.outHeight = 3000;
		DecodeBitmapManager.BitmapWorkerTask task = manager.new BitmapWorkerTask(app, view, 1000, 700);
		// A 4000 by 3000 source requested at 1000 by 700 samples at 2; requested at its own size
		// it stays at 1.
		assertEquals(2, task.calculateInSampleSize(large, 1000, 700));
		assertEquals(1, task.calculateInSampleSize(large, 4000, 3000));
		// A layout resource is not a decodable image, so the task returns null.
		assertNull(task.doInBackground(R.layout.eula_display_screen));
	}
}
