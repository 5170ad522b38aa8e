/*
 * Provides the pediatrics app's data access over a SQLCipher database, turning drug, drug class
 * and formula rows into model objects and building HTML for product notes and the what's-new
 * screen. Each query method calls open(), runs a raw query on the inherited sqlDb, reads the
 * cursor by column position and calls close() in a finally block, wrapping SQLiteException in
 * PediatricsDaoException. Password, subscription and customer type calls go to three helper DAOs
 * that share this object's context and a preferences name; two of them also share its cryptor.
 * Methods that use the cryptor call initCryptor() first.
 */
package com.torleno.pediatrics.db;

import android.content.Context;
import android.util.Log;

import com.torleno.commonandroid.db.ApplicationStateDao;
import com.torleno.commonandroid.db.BaseDaoImpl;
import com.torleno.commonandroid.db.ContentMetadataDao;
import com.torleno.commonandroid.db.CustomerAccessDao;
import com.torleno.commonandroid.db.CustomerAccessDaoImpl;
import com.torleno.commonandroid.db.CustomerPassword;
import com.torleno.commonandroid.db.CustomerTypeDao;
import com.torleno.commonandroid.db.CustomerTypeDaoImpl;
import com.torleno.commonandroid.db.DaoException;
import com.torleno.commonandroid.db.SubscriptionDao;
import com.torleno.commonandroid.db.SubscriptionDaoImpl;
import com.torleno.commonandroid.db.SubscriptionDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteException;

public class PediatricsDaoImpl extends BaseDaoImpl implements PediatricsDao, ContentMetadataDao, CustomerAccessDao, SubscriptionDao, ApplicationStateDao, CustomerTypeDao {
  static final String DB_FILE_PATH = "/data/data/%s/databases/";
  static final String DB_FILE_NAME = "iMDX.sqlite";
  static final String DB_ASSET_NAME = "iMDX.zip";
  /**
   * Columns are read by position: 0 is the id, 1 the name and 2 the has_generic flag. The
   * in-clause token is swapped for an extra condition or removed. With it removed, the where
   * clause is just d.drug_id, which SQLite treats as true for any non-null, non-zero id.
   */
  static final String SQL_DRUG_SUMMARY = "select d.drug_id, d.name, d.has_generic\n" + "  from drug_idx d\n" + " where d.drug_id\n"
      + "in-clause\n" + " order by lower(d.name)";
  static final String IN_CLAUSE_TOKEN = "in-clause";
  /**
   * Read by position, 0 is the id and 1 the title. The in-clause token is handled the same way as
   * in the drug summary query.
   */
  static final String SQL_FORMULA_SUMMARY = "select f.formula_id, f.title\n" + "  from formula_idx f\n" + " where f.formula_id\n"
      + "   in-clause\n" + " order by lower(f.title)";
  /**
   * Returns one row per class and drug pair. fetchClassSummary folds the rows into one entry per
   * class.
   */
  static final String SQL_CLASS_SUMMARY = "select c.class_id, c.title classname, d.drug_id\n" + 
      "  from drug_class_idx c, drug_class_int d\n" + 
      " where c.class_id = d.class_id\n" + 
      " order by lower(c.title)";
  static final String TABLE_DRUG_SUB_SECTION = "drug_sub_section";
  /**
   * Rows with a null or empty monograph, and rows from the "Generic Names" section, are left out
   * here. fetchDrugDetail also drops rows whose section is "Title".
   */
  static final String SQL_DRUG_DETAIL =
      "select dm.sub_section_id, s.title section, ss.title subsection, ss.section_id, dm.monograph\n"
          + "  from drug_mono dm, drug_sub_section ss, drug_section s\n"
          + " where dm.drug_id = ? and dm.sub_section_id = ss.sub_section_id\n" + "   and ss.section_id = s.section_id\n"
          + "   and dm.monograph is not null\n" + "   and dm.monograph != ''\n" + "   and s.title != 'Generic Names'\n" + "order by ss.sorter";
  /**
   * Joins each formula table row to its section and title, giving one row per section in section
   * sort order. The index order here must match the getString calls in fetchFormulaDetail.
   */
  static final String SQL_FORMULA_DETAIL =
      "select fs.value, ft.per_100_cal_value, ft.per_liter_value, f.title\n"
          + "  from formula_section fs, formula_table ft, formula_idx f\n"
          + " where ft.formula_id = ? and ft.section_id = fs.section_id\n" + "   and f.formula_id = ft.formula_id\n" + "order by fs.sorter";
  static final String SQL_PRODUCT_NOTES =
      "select p.value, p.note_id\n" + "  from product_notes p\n" + " where p.formula_id = ?\n" + "order by p.note_id";
  /**
   * Matches a drug only when its has_generic column is 0. getGenericName reads column 1 (the name)
   * from the first match.
   */
  static final String SQL_DRUG_GENERIC =
      "select d.drug_id, d.name, d.has_generic\n" + "  from drug_idx d\n" + " where d.drug_id = ?\n" + " and d.has_generic = 0"
          + "\n order by lower(d.name)";

  /**
   * This helper is built at field initialisation, before the constructor body runs. The other two
   * helpers are created in the constructor.
   */
  CustomerAccessDaoImpl customerAccessDao = new CustomerAccessDaoImpl();
  SubscriptionDaoImpl subscriptionDao;
  CustomerTypeDaoImpl customerTypeDao;

  static final String KEY_LAST_UPDATE = "last_update";
  static final String WHATS_NEW = "whats_new";
  static final String PREFS_NAME = "DrugsDaoImpl";
  private static final String WHATS_UP_KEY_COLUMN_NAME = "key";
  private static final String WHATS_UP_VALUE_COLUMN_NAME = "value";
  /**
   * Compared with column 2 of the drug summary query to decide how the generic name is filled.
   */
  private static final int HAS_GENERIC = 1;
  static final String KEY_EULA = "asked_eula";
  static final String KEY_LAST_LOG_ACTIVITY = "last_log_activity";

  /**
   * The helpers get the context value present at construction. setContext later pushes the new
   * context to all three. The customer type helper uses this class's simple name as its
   * preferences name, while the other two use PREFS_NAME.
   */
  public PediatricsDaoImpl() {
    super();
    customerAccessDao.setContext(this.context);
    customerAccessDao.setPreferencesName(PREFS_NAME);
    subscriptionDao = new SubscriptionDaoImpl();
    subscriptionDao.setContext(this.context);
    subscriptionDao.setPreferencesName(PREFS_NAME);
    customerTypeDao = new CustomerTypeDaoImpl();
    customerTypeDao.setContext(this.context);
    customerTypeDao.setPreferencesName(this.getClass().getSimpleName());
  }

  @Override
  protected DaoException newDaoException(String message, Throwable cause) {
    return new PediatricsDaoException(message, cause);
  }

  @Override
  public void setContext(Context context) {
    // The base context is set first, so the helpers receive the updated value.
    super.setContext(context);
    customerAccessDao.setContext(super.context);
    subscriptionDao.setContext(super.context);
    customerTypeDao.setContext(super.context);
  }

  @Override
  protected void initCryptor() {
    // Only the access and subscription helpers get the cryptor. The customer type helper is given
    // none here.
    super.initCryptor();
    customerAccessDao.setCryptor(cryptor);
    subscriptionDao.setCryptor(cryptor);
  }

  @Override
  public List<DrugSummaryInfo> fetchDrugSummary() {
    // Format the drug query.
    String fetchSql = SQL_DRUG_SUMMARY.replace(IN_CLAUSE_TOKEN, "");
    return fetchDrugSummaryQuery(fetchSql);
  }

  @Override
  public List<DrugSummaryInfo> fetchFormulaSummary() {
    // Format the formula query.
    String fetchSql = SQL_FORMULA_SUMMARY.replace(IN_CLAUSE_TOKEN, "");
    return fetchFormulaSummaryQuery(fetchSql);
  }

  /* SQL_DRUG_SUMMARY from censorlist */
  @Override
  public List<DrugSummaryInfo> fetchDrugSummaryById(List<Long> censorList) {
    // Builds "and d.drug_id in (...)", adding a comma after every id but the last. For example,
    // [3, 7, 9] gives "and d.drug_id in (3,7,9)", which makes the where clause "d.drug_id and
    // d.drug_id in (3,7,9)".
    int i = 0;
    StringBuilder drugIdsString = new StringBuilder("and d.drug_id in (");
    for (Long id : censorList) {
      drugIdsString.append(String.valueOf(id));
      if (i < (censorList.size()-1)) {
        drugIdsString.append(",");
      }
      i++;
    }
    String fetchSql = SQL_DRUG_SUMMARY.replace(IN_CLAUSE_TOKEN, drugIdsString.append(")"));
    return fetchDrugSummaryQuery(fetchSql);
  }

  /**
   * Runs any variant of the drug summary query and maps each row to a DrugSummaryInfo. Flagged
   * drugs make an extra query through getGenericName. The rest use their own name as the generic
   * name.
   */
  List<DrugSummaryInfo> fetchDrugSummaryQuery(String fetchSql) {
    open();

    List<DrugSummaryInfo> results = new ArrayList<DrugSummaryInfo>();
    Cursor cursor = null;
    try {
      // Select the basic drug info.
      cursor = sqlDb.rawQuery(fetchSql, null);
      while (cursor.moveToNext()) {
        DrugSummaryInfo info = new DrugSummaryInfo();
        info.setId(cursor.getLong(0));
        info.setName(cursor.getString(1));

        if (cursor.getInt(2) == HAS_GENERIC) {
          String generic = getGenericName(String.valueOf(cursor.getLong(0)));
          info.setGenericName(generic);

        } else {
          // Unflagged drugs reuse the display name, so genericName is set on every row.
          info.setGenericName(cursor.getString(1));
        }
        results.add(info);
      }
      cursor.close();

    } catch (SQLiteException e) {
      throw new PediatricsDaoException("fetch drug summary", e);

    } finally {
      if (cursor != null) {
        cursor.close();
      }
      close();
    }

    Log.i(getClass().getSimpleName(), "drug list size= " + results.size());

    return results;
  }

  /**
   * Returns the name from the first row matching the id with has_generic 0, or an empty string
   * when none matches. It opens the database itself but leaves closing to the caller's finally
   * block.
   */
  private String getGenericName(String drugId) {
    open();
    Cursor cursor = null;
    try {
      // Select the generic name for the drug.
      cursor = sqlDb.rawQuery(SQL_DRUG_GENERIC, new String[] { drugId });
      if (cursor.moveToNext()) {
        return cursor.getString(1);
      }
      cursor.close();
    } catch (SQLiteException e) {
      throw new PediatricsDaoException("fetch drug summary generic", e);

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return "";
  }


  /**
   * Formulas have no generic name, so the title fills both the name and the generic name.
   */
  List<DrugSummaryInfo> fetchFormulaSummaryQuery(String fetchSql) {
    open();

    List<DrugSummaryInfo> results = new ArrayList<DrugSummaryInfo>();
    try {
      // Select the basic formula info.
      Cursor cursor = sqlDb.rawQuery(fetchSql, null);

      while (cursor.moveToNext()) {
        DrugSummaryInfo info = new DrugSummaryInfo();
        info.setId(cursor.getLong(0));
        info.setName(cursor.getString(1));
        info.setGenericName(cursor.getString(1));
        results.add(info);
      }
      cursor.close();

    } catch (SQLiteException e) {
      throw new PediatricsDaoException("fetch formula summary", e);

    } finally {
      close();
    }

    Log.i(getClass().getSimpleName(), "formula list size= " + results.size());

    return results;
  }

  @Override
  public List<DrugClassSummaryInfo> fetchClassSummary() {
    // Rows are grouped into one DrugClassSummaryInfo per run of equal class ids. For example,
    // (1,A,10), (1,A,11), (2,B,12) gives A with drugs 10 and 11, then B with drug 12. This relies
    // on each class's rows arriving together; a class id that reappears after another class starts
    // a second entry.
    open();

    List<DrugClassSummaryInfo> results = new ArrayList<DrugClassSummaryInfo>();
    try {
      Cursor cursor = sqlDb.rawQuery(SQL_CLASS_SUMMARY, null);
      DrugClassSummaryInfo summaryInfo = null;
      while (cursor.moveToNext()) {
        if (summaryInfo == null || summaryInfo.getId() != cursor.getLong(0)) {
          if (summaryInfo != null) {
            results.add(summaryInfo);
          }
          summaryInfo = new DrugClassSummaryInfo();
          summaryInfo.setId(cursor.getLong(0));
          summaryInfo.setName(cursor.getString(1));
        }
        summaryInfo.addDrugId(cursor.getLong(2));
      }
      // The last group is only added after the loop ends. An empty result adds nothing.
      if (summaryInfo != null) {
        results.add(summaryInfo);
      }
      cursor.close();

    } catch (SQLiteException e) {
      throw new PediatricsDaoException("fetch drug summary", e);

    } finally {
      close();
    }

    Log.i(getClass().getSimpleName(), "drugclass list size= " + results.size());

    return results;
  }

  @Override
  public List<DrugDetail> fetchDrugDetail(long id) {
    open();

    List<DrugDetail> results = new ArrayList<DrugDetail>();
    try {
      // Select the details.
      Cursor cursor = sqlDb.rawQuery(SQL_DRUG_DETAIL, new String[] { String.valueOf(id) });

      while (cursor.moveToNext()) {
        // Skips rows whose section title is "Title", on top of the exclusions in the SQL. Every
        // returned detail carries the requested drug id.
        if (!cursor.getString(1).equals("Title")) {
          DrugDetail detail = new DrugDetail();
          detail.setId(id);
          detail.setSubsectionId(cursor.getLong(0));
          detail.setSectionName(cursor.getString(1));
          detail.setSubsectionName(cursor.getString(2));
          detail.setSectionId(cursor.getLong(3));
          detail.setMonograph(cursor.getString(4));
          results.add(detail);
        }
      }
      cursor.close();

    } catch (SQLiteException e) {
      throw new PediatricsDaoException("fetch drug detail", e);

    } finally {
      close();
    }
    Log.i(getClass().getSimpleName(), "drug detail size= " + results.size());

    return results;
  }

  /***
   * Sort drug detail same as sections.
   */
  private List<DrugDetail> sortDetail(List<DrugDetail> details) {
    DrugDetail drugDetail;

    List<DrugDetail> retuList = new ArrayList<DrugDetail>();
    int[] sub_section = getDrugSubSectionTableCount();
    for (int i = 0; i < sub_section.length; ++i) {
      drugDetail = hasDetail(details, sub_section[i]);
      if (drugDetail != null) {
        retuList.add(drugDetail);
      }
    }
    return retuList;
  }

  /****
   * Get subsection tables.
   */
  private int[] getDrugSubSectionTableCount() {
    // Returns the indexes 0 to count-1, not ids read from the table. A count of 0 gives an empty
    // array.
    open();
    int[] section;
    try {
      int count = (int) DatabaseUtils.queryNumEntries(sqlDb, TABLE_DRUG_SUB_SECTION);
      section = new int[count];
      for (int i = 0; i < section.length; ++i) {
        section[i] = i;
      }
    } catch (SQLiteException e) {
      throw new PediatricsDaoException("fetch drug_sub_section count", e);

    } finally {
      close();
    }
    return section;
  }

  /**
   * Linear search that returns the first match by section id, or null when there is none.
   */
  private DrugDetail hasDetail(List<DrugDetail> details, int id) {
    for (int i = 0; i < details.size(); ++i) {
      if (details.get(i).getSectionId() == id) {
        return details.get(i);
      }
    }
    return null;
  }

  @Override
  public List<FormulasDetali> fetchFormulaDetail(long id) {
    open();

    List<FormulasDetali> results = new ArrayList<FormulasDetali>();
    try {
      // Select the details.
      Cursor cursor = sqlDb.rawQuery(SQL_FORMULA_DETAIL, new String[] { String.valueOf(id) });
      // Builds one detail per formula section, then reads the product notes in a second query on
      // the same open connection.
      String notes = "";
      while (cursor.moveToNext()) {
        FormulasDetali detail = new FormulasDetali();
        detail.setId(id);
        detail.setFormulaId(id);
        detail.setTitle(cursor.getString(3));
        detail.setSectionName(cursor.getString(0));
        detail.setPerCalValue(cursor.getString(1));
        detail.setPerLiterValue(cursor.getString(2));

        results.add(detail);
      }
      cursor.close();

      Cursor cursorNote = sqlDb.rawQuery(SQL_PRODUCT_NOTES, new String[] { String.valueOf(id) });
      HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
      while (cursorNote.moveToNext()) {

        // Notes are keyed by note_id. A repeated note_id keeps the value from the later row.
        hashMap.put(cursorNote.getInt(1), cursorNote.getString(0));
      }
      notes =notesToHtml(hashMap);
         

      // The rendered notes go only on the first detail row, when the formula has one.
      if (!results.isEmpty()) {
        results.get(0).setNote(notes);
      }

      cursorNote.close();

    } catch (SQLiteException e) {
      throw new PediatricsDaoException("fetch drug detail", e);

    } finally {
      close();
    }

    Log.i(getClass().getSimpleName(), "drug detail size= " + results.size());

    return results;
  }

  /**
   * Only note ids 1 to 10 are rendered, in ascending order. Other ids are ignored. Id 1 adds a
   * style block and a "Product Notes" heading but not its own text. Ids 5, 6 and 7 add labelled
   * protein, fat and carbohydrate source rows. Id 10 rewrites embedded tables. All other ids in
   * range become plain header rows.
   */
  private String notesToHtml(HashMap<Integer, String> hashMap) {

    String product_notes = "";
    for (int i = 1; i <= 10; i++) {

      if (hashMap.get(i) != null) {
        switch (i) {
        case 1:
          product_notes += "<style>p{color:white;background-color:#C0C0C0;font-weight: bold;font-size:20px}\"</style>";
          product_notes += "<p>Product Notes</p>";
          break;
        case 5:
          product_notes += "</tr>";
          product_notes +=
              "<th align=\"left\" colspan=\"5\" rowspan=\"1\" ><sup>&dagger;</sup> Protein Source: " + hashMap.get(i)
                  + " </th></tr><br/> ";
          break;
        case 6:
          product_notes += "</tr>";
          product_notes +=
              "<th align=\"left\" colspan=\"5\" rowspan=\"1\" ><sup>&dagger;&dagger;</sup> Fat Source: " + hashMap.get(i)
                  + " </th></tr><br/> ";
          break;
        case 7:
          product_notes += "</tr>";
          product_notes +=
              "<th align=\"left\" colspan=\"5\" rowspan=\"1\" ><sup>&sect;</sup> Carbohydrate Source: " + hashMap.get(i)
                  + " </th></tr><br/> ";
          break;
        case 10:
          int start1;
          int start3;
          // Locates the first and last "<caption" in the note to tell whether it holds one caption
          // or two.
          start1 = hashMap.get(i).indexOf("<caption");
          start3 = hashMap.get(i).lastIndexOf("<caption");

          // With one caption, the bordered table prefix is followed by the text from that caption
          // onward.
          if (start1 == start3) {
            product_notes +=
                "<table border=\"1\" cellpadding=\"2\" cellspacing=\"1\" " + hashMap.get(i).substring(start1);
          } else {
            // With two captions, the text from the first caption up to the last "<table" becomes
            // one table, and the text from the second caption becomes another. Both get the same
            // border prefix, separated by a line break.
            int start2 = hashMap.get(i).lastIndexOf("<table");
            product_notes += "<table border=\"1\" cellpadding=\"2\" cellspacing=\"1\" "
                + hashMap.get(i).substring(start1, start2) + "<br/>";
            product_notes += "<table border=\"1\" cellpadding=\"2\" cellspacing=\"1\" " + hashMap.get(i).substring(start3);
          }

          break;
        default:
          product_notes += "</tr>";
          product_notes +=
              "<th align=\"left\" colspan=\"5\" rowspan=\"1\" >" + hashMap.get(i) + " </th></tr><br/> ";
        }

      }
    }
    return product_notes;

  }

  @Override
  public String fetchLastUpdate() {
    return fetchKeyValue(KEY_LAST_UPDATE);
  }

  @Override
  public void persistLastUpdate(String date) {
    // Reads the stored value first and passes it as the old value to persistKeyValue.
    persistKeyValue(KEY_LAST_UPDATE, date, fetchLastUpdate());
  }

  @Override
  public List<String> fetchWhatsNewAdded() {
    return fetchWhatsNew(WHATS_NEW);
  }

  @Override
  public List<String> fetchWhatsNewDeleted() {
    // Deleted items are not read; callers get null rather than a list.
    return null;
  }

  @Override
  protected String getAboutTablename() {
    return "app_about";
  }

  @Override
  protected String getDbFileName() {
    return DB_FILE_NAME;
  }

  @Override
  protected String getDbAssetName() {
    return DB_ASSET_NAME;
  }

  @Override
  protected String getDbFilePath() {
    // The path contains a %s placeholder to be filled in with one argument before use.
    return DB_FILE_PATH;
  }

  /**
   * Reads every key/value row of the given table into an insertion-ordered map and renders the
   * result as one HTML string inside a one-element list. A repeated key keeps its first position
   * but takes the last value.
   */
  List<String> fetchWhatsNew(String table) {
    open();

    Map<String, String> results = new LinkedHashMap<String, String>();
    try {
      Cursor cursor = sqlDb.rawQuery("select key,value from " + table, null);
      while (cursor.moveToNext()) {
        results.put(cursor.getString(cursor.getColumnIndex(WHATS_UP_KEY_COLUMN_NAME)),
            cursor.getString(cursor.getColumnIndex(WHATS_UP_VALUE_COLUMN_NAME)));
      }
      cursor.close();
      StringBuilder htmlString = new StringBuilder();

      for (Map.Entry<String, String> key : results.entrySet()) {
        // The key "title" becomes a bold line with two breaks. Keys ending in "e" become bold
        // headings. Any other value is treated as a list.
        if (key.getKey().equals("title")) {
          htmlString.append("<strong>" + key.getValue() + "</strong></br></br>");
        } else if (key.getKey().substring(key.getKey().length() - 1).equals("e")) {
          htmlString.append("<strong>" + key.getValue() + "</strong></br>");
        } else {
          // Items are split on "| " first. If that gives fewer than two items, the value is split
          // on a bare "|". For example, "b|A|c" gives no match on "| " and so is split on "|", and
          // after sorting it renders as A, b, c.
          List<String> items = Arrays.asList(key.getValue().split("\\| "));

          if (items.size() < 2) {
            items = Arrays.asList(key.getValue().split("\\|"));
          }
          Collections.sort(items, new caseInsensitiveComparator());
          htmlString.append("<ul>");
          for (String item : items) {
            htmlString.append("<li> " + item + "</li>");
          }

          htmlString.append("</ul>");
        }

      }
      String html = htmlString.toString();

      // Trademark and registered signs are replaced with HTML entities after all the markup is
      // built.
      html = html.replaceAll("\u2122", "&trade;");
      html = html.replaceAll("\u00ae", "&reg;");

      List<String> resultsList = new ArrayList<String>();
      resultsList.add(html);

      return resultsList;
    } catch (SQLiteException e) {
      throw new PediatricsDaoException("fetch whatsnew", e);

    } finally {
      close();
    }
  }

  /**
   * Compares by lowercased text. Any element that is not a String fails the cast.
   */
  public class caseInsensitiveComparator implements Comparator<Object> {
    public int compare(Object o1, Object o2) {
      String s1 = (String) o1;
      String s2 = (String) o2;
      return s1.toLowerCase().compareTo(s2.toLowerCase());
    }
  }

  // =====================================================================
  // CustomerAccessDao implementation

  @Override
  public String fetchCurrentPassword() {
    // The cryptor is set up before the helper uses it, so the helper always has the current
    // cryptor.
    initCryptor();
    return customerAccessDao.fetchCurrentPassword();
  }

  @Override
  public void persistCurrentPassword(String currentPassHash) {
    initCryptor();
    customerAccessDao.persistCurrentPassword(currentPassHash);
  }

  @Override
  public CustomerPassword fetchPasswordDetail(String passhash) {
    // The helper works on this object's open connection, which is closed here whether or not the
    // call fails.
    open();
    try {
      return customerAccessDao.fetchPasswordDetail(sqlDb, passhash);
    } catch (SQLiteException e) {
      throw new PediatricsDaoException("fetch password detail", e);

    } finally {
      close();
    }
  }

  @Override
  public void persistPasswordExpiration(String expire) {
    open();
    try {
      // Any SQLiteException is rewrapped with the expiration value in its message.
      customerAccessDao.persistPasswordExpiration(sqlDb, expire);
    } catch (SQLiteException e) {
      throw new PediatricsDaoException("persist password expiration for " + expire, e);

    } finally {
      close();
    }
  }

  public void sunsetPasswordExpiration() {
    open();
    try {
      customerAccessDao.sunsetPasswordExpiration(sqlDb);
    } catch (SQLiteException e) {
      throw new PediatricsDaoException("persist password expiration for password", e);

    } finally {
      close();
    }
  }

  // =====================================================================
  // SubscriptionDao implementation

  @Override
  public SubscriptionDetails fetchSubscription() {
    // Subscription data goes through the shared cryptor, so it is set up before delegating.
    initCryptor();
    return subscriptionDao.fetchSubscription();
  }

  @Override
  public void persistSubscription(SubscriptionDetails subDetails) {
    initCryptor();
    subscriptionDao.persistSubscription(subDetails);
  }

  // =====================================================================
  // ApplicationStateDao implementation

  @Override
  public boolean fetchAskedAboutEula() {
    String answer = fetchKeyValue(KEY_EULA);
    // Only the exact stored string "true" counts as asked. A missing value or any other text gives
    // false.
    return (answer != null && answer.equals(String.valueOf(true)));
  }

  @Override
  public void persistAskedAboutEula(boolean asked) {
    String strAsked = String.valueOf(asked);
    // The current answer is read first and passed to persistKeyValue as the old value.
    String oldAsked = fetchKeyValue(KEY_EULA);
    persistKeyValue(KEY_EULA, strAsked, oldAsked);
  }

  public String fetchLastLogActivity() {
    return fetchKeyValue(KEY_LAST_LOG_ACTIVITY);
  }

  public void persistLastLogActivity(String timestamp) {
    // Reads the current timestamp before storing the new one, in the same way as the EULA flag.
    String oldTimestamp = fetchKeyValue(KEY_LAST_LOG_ACTIVITY);
    persistKeyValue(KEY_LAST_LOG_ACTIVITY, timestamp, oldTimestamp);
  }

  // =====================================================================
  // CustomerTypeDao implementation

  @Override
  public String fetchCustomerType() {
    // Delegates without initCryptor, because this helper is never given the cryptor.
    return customerTypeDao.fetchCustomerType();
  }

  @Override
  public void persistCustomerType(String customerType) {
    customerTypeDao.persistCustomerType(customerType);
  }

  @Override
  public String getCryptorPackage() {
    // Package name reported to the base class for cryptor setup.
    return "com.torleno.pediatrics";
  }

  @Override
  public boolean wasExpirationTextShownToday(Context context) {
    // Sets up the cryptor before the access helper checks the per-day display record.
    initCryptor();
    return customerAccessDao.wasExpirationTextShownToday(context);
  }

  @Override
  public void markExpirationTextShownToday(Context context) {
    initCryptor();
    customerAccessDao.markExpirationTextShownToday(context);

  }
}
