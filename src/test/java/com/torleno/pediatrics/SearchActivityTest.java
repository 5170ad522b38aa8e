/*
 * Robolectric tests that drive the search screen and the screens it opens, over the fixture
 * database and preferences. Each test starts the screen for a customer type through TestSupport
 * and advances the main looper clock so posted work runs. Results are read back from the list
 * adapter, the started intents, the WebView's loaded HTML and the latest alert dialog. The
 * subscription server URL points at a free local port. One test runs a local HTTP server that
 * refuses the subscription, to check which end date the daily refresh keeps.
 */
package com.torleno.pediatrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torleno.commonandroid.db.SubscriptionDetails;
import com.torleno.commonandroid.util.ContentUpdateManager;
import com.torleno.commonandroid.util.PrefUtil;
import com.torleno.pediatrics.db.DrugClassSummaryInfo;
import com.torleno.pediatrics.db.DrugSummaryInfo;
import com.torleno.pediatrics.db.FormulasDetali;
import com.torleno.pediatrics.db.PediatricsDaoImpl;
import com.torleno.pediatrics.util.PediatricsContentUpdateManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	static final List<String> ALL_DRUGS = Arrays.asList("Acetazolamide", "Amoxicillin", "Clindamycin", "Gentamicin", "Nystatin", "Zeta Syrup");
	Application app = RuntimeEnvironment.getApplication();
	PediatricsDaoImpl dao = new PediatricsDaoImpl();

	@Before
	public void setUp() throws Exception {
		TestSupport.clearContent();
		TestSupport.writeContent(TestSupport.DB, TestSupport.ROWS);
		// Sends subscription requests to a free local port.
		PrefUtil.setValue(app, "subscription_server_url_key", "http://127.0.0.1:" + TestSupport.freePort());
		// The field is static and outlives a single test, so it is reset before each one.
		SearchActivity.fetchSubscritionThread = null;
		dao.setContext(app);
	}

	@After
	public void tearDown() {
		TestSupport.clearContent();
	}

	/**
	 * Moves the paused main looper clock forward, running every message due by then.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Idles one second after start so the initial load has finished.
	 */
	static SearchActivity start(String customerType) {
		SearchActivity search = TestSupport.searchScreen(customerType).get();
		idle(1000);
		return search;
	}

	static List<String> shown(SearchActivity search) {
		// Adapter rows are drug or class summaries; either way their names are collected in
		// display order.
		ListAdapter adapter = ((ListView) search.findViewById(SearchActivity.VIEW_ID_LIST)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			names.add(item instanceof DrugSummaryInfo ? ((DrugSummaryInfo) item).getName() : ((DrugClassSummaryInfo) item).getName());
		}
		return names;
	}

	static void type(SearchActivity search, String text) {
		((EditText) search.findViewById(SearchActivity.VIEW_ID_SEARCH_FILTER)).setText(text);
	}

	static Intent clickRow(SearchActivity search, int position) {
		ListView list = (ListView) search.findViewById(SearchActivity.VIEW_ID_LIST);
		// Clicks with no view and id 0. The result is the next activity the screen asked to start,
		// or null if it started none.
		list.performItemClick(null, position, 0);
		return shadowOf(search).getNextStartedActivity();
	}

	static int noDataVisibility(SearchActivity search) {
		// The empty label is found as a TextView sibling of the list.
		ViewGroup main = (ViewGroup) search.findViewById(SearchActivity.VIEW_ID_LIST).getParent();
		for (int i = 0; i < main.getChildCount(); i++) {
			View child = main.getChildAt(i);
			if (child instanceof TextView && ((TextView) child).getText().toString().equals("No Data Available")) {
				return child.getVisibility();
			}
		}
		throw new AssertionError("no empty label");
	}

	static String webPage(Activity screen) {
		// Takes the first child of the content view to be the WebView, and returns the HTML last
		// passed to loadDataWithBaseURL.
		WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void drugFilterPutsStartsWithFirstAfterTheDebounceAndClears() {
		SearchActivity search = start("password");
		assertEquals("Pediatrics", search.getTitle());
		assertEquals(ALL_DRUGS, shown(search));
		type(search, "am");
		// The filter is debounced: 200 ms after typing the list is unchanged.
		idle(200);
		assertEquals(ALL_DRUGS, shown(search));
		// By 260 ms it is filtered, ignoring case. Names starting with "am" come first, then names
		// containing it in list order; Zeta Syrup matches through its generic Gentamicin, and
		// Nystatin drops out.
		idle(60);
		assertEquals(Arrays.asList("Amoxicillin", "Acetazolamide", "Clindamycin", "Gentamicin", "Zeta Syrup"), shown(search));
		type(search, "zzz");
		idle(300);
		assertEquals(0, shown(search).size());
		// No match empties the list and shows the label.
		assertEquals(View.VISIBLE, noDataVisibility(search));
		// The clear button restores the full list and hides the label again.
		search.findViewById(SearchActivity.VIEW_ID_CLEAR_SEARCH).performClick();
		idle(300);
		assertEquals(ALL_DRUGS, shown(search));
		assertEquals(View.GONE, noDataVisibility(search));
		// Created with no intent extras, the screen finishes at once.
		assertTrue(Robolectric.buildActivity(SearchActivity.class).create().get().isFinishing());
	}

	@Test
	public void debugCommandInTheFilterChoosesTheServerAndKeepsTheFullList() {
		SearchActivity search = start("password");
		// A filter starting with $debugenv is taken as a command: "int" stores the INT server key,
		// and the list stays unfiltered.
		type(search, "$debugenv int");
		idle(300);
		assertEquals(ALL_DRUGS, shown(search));
		assertEquals(PrefUtil.INT_SERVER_KEY, PrefUtil.getIntValue(app, PrefUtil.SERVER_URL_KEY));
		// Building the update manager reads that key and stores the INT server URL under "Url".
		new PediatricsContentUpdateManager(app);
		assertEquals(ContentUpdateManager.INT_SERVER_URL, PrefUtil.getStringValue(app, "Url"));
	}

	@Test
	public void categoryTabListsClassesAndAClassOpensItsDrugs() {
		SearchActivity search = start("password");
		search.findViewById(SearchActivity.VIEW_ID_SEARCH_BY_CLASS).performClick();
		idle(1000);
		assertEquals(Arrays.asList("Antibiotics", "Diuretics"), shown(search));
		Intent classScreen = clickRow(search, 0);
		// A class row opens a new search screen with CURRENT_SCREEN 2.
		assertEquals(2, classScreen.getIntExtra(SearchActivity.CURRENT_SCREEN, 0));
		SearchActivity drugsOfClass = Robolectric.buildActivity(SearchActivity.class, classScreen).setup().get();
		idle(1000);
		// The class screen is titled with the class name, lists that class's drugs, and has no
		// class tab.
		assertEquals("Antibiotics", drugsOfClass.getTitle());
		assertEquals(Arrays.asList("Amoxicillin", "Clindamycin", "Gentamicin", "Zeta Syrup"), shown(drugsOfClass));
		assertNull(drugsOfClass.findViewById(SearchActivity.VIEW_ID_SEARCH_BY_CLASS));
	}

	@Test
	public void drugOpensItsMonograph() {
		SearchActivity search = start("password");
		// Row 1 is Amoxicillin.
		Intent detail = clickRow(search, 1);
		DrugDetailActivity screen = Robolectric.buildActivity(DrugDetailActivity.class, detail).setup().get();
		assertEquals("Amoxicillin", screen.getTitle());
		// Section and subsection become h3 and h4 headings placed ahead of the monograph HTML.
		assertEquals("<h3>Dosing</h3><h4>Pediatric</h4><p>25 mg/kg</p>", webPage(screen));
	}

	@Test
	public void menuOffersDrugsFormulasAndInfo() {
		SearchActivity search = start("password");
		RoboMenu menu = new RoboMenu(search);
		search.onCreateOptionsMenu(menu);
		assertEquals("Drugs", menu.getItem(0).getTitle());
		assertEquals("Enteral Formulas", menu.getItem(1).getTitle());
		assertEquals("Info", menu.getItem(2).getTitle());
		// The Drugs item restarts the search screen with CURRENT_SCREEN 1 and clears the task.
		shadowOf(search).clickMenuItem(PediatricsBaseActivityWithHelp.MENU_ITEM_ID_DRUGS);
		Intent drugs = shadowOf(search).getNextStartedActivity();
		assertEquals(1, drugs.getIntExtra(SearchActivity.CURRENT_SCREEN, 0));
		assertTrue((drugs.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void enteralFormulasAreListedFilteredAndOpenTheirTable() {
		SearchActivity search = start("password");
		shadowOf(search).clickMenuItem(PediatricsBaseActivityWithHelp.MENU_ITEM_ID_FORMULAS);
		idle(1000);
		assertEquals("Enteral Formulas", search.getTitle());
		assertEquals(Arrays.asList("Infant Formula", "Toddler Formula"), shown(search));
		// The formula list hides the by-name tab.
		assertEquals(View.GONE, search.findViewById(SearchActivity.VIEW_ID_SEARCH_BY_NAME).getVisibility());
		// The formula filter matches ignoring case.
		type(search, "todd");
		idle(300);
		assertEquals(Arrays.asList("Toddler Formula"), shown(search));
		type(search, "");
		idle(300);
		FormulasMonographActivity table = Robolectric.buildActivity(FormulasMonographActivity.class, clickRow(search, 0)).setup().get();
		assertEquals("Infant Formula", table.getTitle());
		String page = webPage(table);
		// Each row becomes a table row of section, per-calorie and per-liter cells, in order.
		assertTrue(page.contains("<tr><td>Protein</td><td>2.1</td><td>14</td></tr><tr><td>Fat</td><td>5.3</td><td>36</td></tr>"));
		assertTrue(page.contains("Protein Source: Milk"));
		// With an empty row list, the page still closes the header row and the table.
		Intent noRows = new Intent(app, FormulasMonographActivity.class).putExtra("extra.formula.detail", new ArrayList<FormulasDetali>());
		assertTrue(webPage(Robolectric.buildActivity(FormulasMonographActivity.class, noRows).setup().get()).endsWith("</tr></table>"));
	}

	@Test
	public void infoShowsVersionsAndWhatsNewAndSubscribersGetThePaidInfo() {
		SearchActivity search = start("password");
		shadowOf(search).clickMenuItem(PediatricsBaseActivityWithHelp.MENU_ITEM_ID_INFO);
		// A password customer gets the plain info screen.
		Intent info = shadowOf(search).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		String page = webPage(Robolectric.buildActivity(InfoActivity.class, info).setup().get());
		// The page opens with the app and content versions, then the What's New HTML.
		assertTrue(page.startsWith("<p>App version: 4.6.0</p><p>Content version: 12.1</p><h3>What's New</h3><strong>New</strong>"));

		SubscriptionDetails subscription = new SubscriptionDetails();
		subscription.setUsername("user-1");
		subscription.setStartDate("01/01/2020");
		subscription.setEndDate("01/01/2021");
		dao.persistSubscription(subscription);
		// Switching the customer type to subscription makes Info open the paid info screen.
		dao.persistCustomerType("subscription");
		shadowOf(search).clickMenuItem(PediatricsBaseActivityWithHelp.MENU_ITEM_ID_INFO);
		Intent paidInfo = shadowOf(search).getNextStartedActivity();
		assertEquals(MainActivity.PaidInfoActivity.class.getName(), paidInfo.getComponent().getClassName());
		page = webPage(Robolectric.buildActivity(MainActivity.PaidInfoActivity.class, paidInfo).setup().get());
		// The paid page ends with the user ID and the subscription end date.
		assertTrue(page.endsWith("<p>User ID: user-1</p><p>Subscription end date: 01/01/2021</p>"));
	}

	@Test
	public void sunsetAlertShowsOnceADayInTheCustomersWordingAndExpiresPasswords() {
		start("password");
		// The first start of the day shows the sunset alert in the password wording and marks
		// "oldpass" expired.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().contains("Please access the app passwords from your online subscription"));
		assertTrue(dao.fetchPasswordDetail("oldpass").isExpired());
		ShadowAlertDialog.reset();
		// A second start on the same day shows no alert.
		start("password");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Resetting the launch date to "nodate" lets the alert show again, this time in the
		// subscription wording.
		PrefUtil.setLastLaunchDate(app, "nodate");
		start("subscription");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("If you do not have a subscription to"));
	}

	@Test
	public void dailySubscriptionRefreshKeepsTheFallbackEndDateWhenRefused() throws Exception {
		// The server answers every request with a refusal code.
		HttpServer refusing = TestSupport.subscriptionServer("{\"responseCode\":5,\"responseMessage\":\"refused\"}");
		try {
			PrefUtil.setValue(app, "subscription_server_url_key", "http://127.0.0.1:" + refusing.getAddress().getPort());
			SubscriptionDetails subscription = new SubscriptionDetails();
			subscription.setUsername("user-1");
			subscription.setPassword("secret");
			subscription.setStartDate("01/01/2020");
			subscription.setEndDate("01/01/2021");
			dao.persistSubscription(subscription);
			start("subscription");
			// The refresh runs off the main thread; its end is seen through the lastTimeActionDone
			// preference.
			TestSupport.waitFor(() -> app.getSharedPreferences(SearchActivity.PREFS, 0).contains("lastTimeActionDone"));
			// After the refusal the stored end date is 12/31/2022, not the 01/01/2021 saved above.
			assertEquals("12/31/2022", dao.fetchSubscription().getEndDate());
		} finally {
			// Stops the server even when an assertion fails.
			refusing.stop(0);
		}
	}
}
