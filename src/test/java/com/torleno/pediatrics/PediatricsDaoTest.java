/*
 * Robolectric tests for the pediatrics DAO, run against a small fixture database that TestSupport
 * writes before every test and clears after. They check how drug, class, formula and What's New
 * rows become result objects, and how app state is stored: last update, EULA flag, customer type,
 * subscription and password expiry. Several tests read back through a second DAO from newDao to
 * show that the value was persisted, not just kept in the first instance.
 */
package com.torleno.pediatrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torleno.commonandroid.db.CustomerPassword;
import com.torleno.commonandroid.db.SubscriptionDetails;
import com.torleno.pediatrics.db.DrugClassSummaryInfo;
import com.torleno.pediatrics.db.DrugDetail;
import com.torleno.pediatrics.db.DrugSummaryInfo;
import com.torleno.pediatrics.db.FormulasDetali;
import com.torleno.pediatrics.db.PediatricsDaoException;
import com.torleno.pediatrics.db.PediatricsDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PediatricsDaoTest {
	Context context = RuntimeEnvironment.getApplication();
	PediatricsDaoImpl dao;

	@Before
	public void setUp() throws Exception {
		TestSupport.clearContent();
		TestSupport.writeContent(TestSupport.DB, TestSupport.ROWS);
		dao = newDao();
	}

	@After
	public void tearDown() {
		TestSupport.clearContent();
	}

	/**
	 * A fresh DAO bound to the context; it can only see what an earlier DAO persisted.
	 */
	PediatricsDaoImpl newDao() {
		PediatricsDaoImpl dao = new PediatricsDaoImpl();
		dao.setContext(context);
		return dao;
	}

	/**
	 * Collects drug names in the order returned.
	 */
	static List<String> names(List<DrugSummaryInfo> drugs) {
		List<String> names = new ArrayList<String>();
		for (DrugSummaryInfo drug : drugs) {
			names.add(drug.getName());
		}
		return names;
	}

	@Test
	public void drugSummaryTakesTheGenericNameFromTheGenericRow() {
		List<DrugSummaryInfo> drugs = dao.fetchDrugSummary();
		// Drugs come back sorted by name, with generic and brand names mixed together.
		assertEquals(Arrays.asList("Acetazolamide", "Amoxicillin", "Clindamycin", "Gentamicin", "Nystatin", "Zeta Syrup"), names(drugs));
		// The brand "Zeta Syrup" takes its generic name from the Gentamicin row, while a generic
		// names itself.
		assertEquals("Gentamicin", drugs.get(5).getGenericName());
		assertEquals("Amoxicillin", drugs.get(1).getGenericName());
	}

	@Test
	public void classSummaryGroupsItsDrugsAndOpensThem() {
		List<DrugClassSummaryInfo> classes = dao.fetchClassSummary();
		assertEquals(2, classes.size());
		assertEquals("Antibiotics", classes.get(0).getName());
		// Classes are sorted by name. "Antibiotics" holds ids 2, 3 and 4; the second class holds
		// only id 1.
		assertEquals(Arrays.asList(2L, 3L, 4L), classes.get(0).getDrugIds());
		assertEquals(Arrays.asList(1L), classes.get(1).getDrugIds());
		// Three ids give four names, because Zeta Syrup, whose generic is Gentamicin, comes back
		// with them.
		assertEquals(Arrays.asList("Amoxicillin", "Clindamycin", "Gentamicin", "Zeta Syrup"),
				names(dao.fetchDrugSummaryById(classes.get(0).getDrugIds())));
	}

	@Test
	public void drugDetailLeavesOutTitleGenericNamesAndEmptySections() {
		// After filtering, drug 2 keeps a single section.
		List<DrugDetail> details = dao.fetchDrugDetail(2);
		assertEquals(1, details.size());
		assertEquals("Dosing", details.get(0).getSectionName());
		assertEquals("Pediatric", details.get(0).getSubsectionName());
		assertEquals("<p>25 mg/kg</p>", details.get(0).getMonograph());
	}

	@Test
	public void formulaDetailCarriesTheProductNotesOnItsFirstRow() {
		// Formula 1 has two nutrient rows.
		List<FormulasDetali> rows = dao.fetchFormulaDetail(1);
		assertEquals(2, rows.size());
		assertEquals("Infant Formula", rows.get(0).getTitle());
		// Section name, per-calorie value and per-liter value of the first row.
		assertEquals(Arrays.asList("Protein", "2.1", "14"),
				Arrays.asList(rows.get(0).getSectionName(), rows.get(0).getPerCalValue(), rows.get(0).getPerLiterValue()));
		String note = rows.get(0).getNote();
		// Only the first row carries the note. It is an HTML block led by a style element, with
		// the protein-source line ahead of the fat-source line.
		assertTrue(note.startsWith("<style>"));
		assertTrue(note.contains("<p>Product Notes</p>"));
		assertTrue(note.indexOf("Protein Source: Milk") < note.indexOf("Fat Source: Soy oil"));
		assertNull(rows.get(1).getNote());
		// An unknown formula id gives an empty list, not null.
		assertTrue(dao.fetchFormulaDetail(99).isEmpty());
	}

	@Test
	public void whatsNewIsHtmlWithSortedItems() {
		// What's New comes back as one HTML string: a bold heading, two breaks, then an unordered
		// list with its items sorted.
		assertEquals(Arrays.asList("<strong>New</strong></br></br><ul><li> a</li><li> b</li></ul>"), dao.fetchWhatsNewAdded());
	}

	@Test
	public void lastUpdateEulaFlagAndLogActivityAreKeptInAppState() {
		// Nothing is stored yet, so the value reads null.
		assertNull(dao.fetchLastUpdate());
		dao.persistLastUpdate("etag-1");
		// The second write replaces the first.
		dao.persistLastUpdate("etag-2");
		assertEquals("etag-2", dao.fetchLastUpdate());
		assertFalse(dao.fetchAskedAboutEula());
		dao.persistAskedAboutEula(true);
		// A new DAO sees the flag, so it is persisted.
		assertTrue(newDao().fetchAskedAboutEula());
		dao.persistLastLogActivity("1000");
		dao.persistLastLogActivity("2000");
		assertEquals("2000", dao.fetchLastLogActivity());
	}

	@Test
	public void customerTypeIsNullUntilStored() {
		assertNull(dao.fetchCustomerType());
		dao.persistCustomerType("password");
		assertEquals("password", newDao().fetchCustomerType());
	}

	@Test
	public void subscriptionIsStoredEncryptedAndAPastOneReadsExpired() {
		SubscriptionDetails details = new SubscriptionDetails();
		details.setUsername("user-1");
		details.setPassword("secret");
		details.setStartDate("01/01/2020");
		details.setEndDate("01/01/2021");
		dao.persistSubscription(details);

		// Reads the raw preference the DAO wrote. The stored username differs from the plain text,
		// so it is encoded before storing.
		String stored = context.getSharedPreferences("DrugsDaoImpl", 0).getString("mdxsub_u", null);
		assertNotEquals("user-1", stored);
		// A second DAO gets back the plain username and password.
		SubscriptionDetails fetched = newDao().fetchSubscription();
		assertEquals("user-1", fetched.getUsername());
		assertEquals("secret", fetched.getPassword());
		// With an end date in the past, the subscription reads as expired and inactive.
		assertTrue(fetched.isExpired());
		assertFalse(fetched.calcIsActive());
	}

	@Test
	public void passwordPastItsEndDateIsInactiveUntilMarkedExpired() {
		// Fixture password "oldpass" has a past end date. It is not flagged expired until
		// persistPasswordExpiration, yet it is already inactive with no days left.
		CustomerPassword password = dao.fetchPasswordDetail("oldpass");
		assertFalse(password.isExpired());
		assertFalse(password.calcIsActive());
		assertTrue(password.calcDaysUntilExpiration() <= 0);
		dao.persistPasswordExpiration("oldpass");
		assertTrue(dao.fetchPasswordDetail("oldpass").isExpired());
		// An unknown password gives null.
		assertNull(dao.fetchPasswordDetail("unknown"));
	}

	@Test
	public void missingTableGivesPediatricsDaoException() {
		// Drops a table directly in the fixture file, so the DAO's next class query fails.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(TestSupport.DB, null);
		db.execSQL("DROP TABLE drug_class_idx");
		db.close();
		// The SQLite failure reaches the caller as PediatricsDaoException.
		assertThrows(PediatricsDaoException.class, () -> dao.fetchClassSummary());
	}
}
