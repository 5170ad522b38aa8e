/*
 * Shows a searchable list of pediatric drugs, drug categories or enteral formulas, picked by a
 * screen number in the launching intent. onCreate reads the extras, wraps the intent's DAO class
 * in a cached DAO, loads the full lists once and builds the views in code. It then fills three
 * adapters by filtering those lists against the search box. Typing reschedules a delayed refilter
 * of all three adapters, and the Drug/Category toggles choose which adapter the list shows. A
 * background thread refreshes the subscription end date, and a date check may show an
 * end-of-service dialog.
 */
package com.torleno.pediatrics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.selririx.pediatrics.R;
import com.torleno.commonandroid.db.ContentMetadataDao;
import com.torleno.commonandroid.db.CustomerTypeDao;
import com.torleno.commonandroid.db.SubscriptionDetails;
import com.torleno.commonandroid.util.ContentMetadataUtil;
import com.torleno.commonandroid.util.DateUtil;
import com.torleno.commonandroid.util.DebugCommandProcessor;
import com.torleno.commonandroid.util.DeviceUtil;
import com.torleno.commonandroid.util.SubscriptionServiceClient;
import com.torleno.commonandroid.widget.ShowHideViewAnimationHelper;
import com.torleno.commonandroid.widget.TabToggleButton;
import com.torleno.pediatrics.db.CachedPediatricsDaoImpl;
import com.torleno.pediatrics.db.DrugClassSummaryInfo;
import com.torleno.pediatrics.db.DrugSummaryInfo;
import com.torleno.pediatrics.db.FormulasDetali;
import com.torleno.pediatrics.db.PediatricsDao;
import com.torleno.pediatrics.db.PediatricsDaoImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity listens to its own widgets: toggle check changes, list item clicks, search text
 * changes and the keyboard action key.
 */
public class SearchActivity extends PediatricsBaseActivityWithHelp implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener,
		TextWatcher, TextView.OnEditorActionListener  {
    private static final String LOGTAG = SearchActivity.class.getSimpleName();
	public static final String PREFS = "PrefsFile";
	/**
	 * Intent extra keys; showDrugsInClass and showDrugs use these same keys to relaunch this
	 * activity, so the reader in getIntentWithExtras and those writers must change together.
	 */
	public static final String CURRENT_SCREEN = "extra.current.screen";
	public static final String DRUG_CLASS = "extra.drug.class";
	public static final String PEDIATRICS_DAO_CLASS = "extra.pediatrics.dao.class";

	/**
	 * View ids used by the RelativeLayout rules in createUi; rules such as BELOW and LEFT_OF find
	 * siblings by id, so the values must stay distinct.
	 */
	public static final int VIEW_ID_SEARCH_BY_GROUP = 101;
	public static final int VIEW_ID_SEARCH_FILTER = 100;
	public static final int VIEW_ID_SEARCH_BY_NAME = 102;
	public static final int VIEW_ID_SEARCH_BY_CLASS = 103;
	public static final int VIEW_ID_LIST = 104;
	public static final int VIEW_ID_CLEAR_SEARCH = 105;

	private static final int ACTION_MENU_DIALOG = 0;
	/**
	 * Delay between the last keystroke and the refilter; each keystroke cancels the pending task,
	 * so typing "amox" quickly refilters once, 250 ms after the final "x".
	 */
	private static final int FILTER_DELAY_MS = 250;

	private static final int TOGGLE_HEIGHT = 60;
	/**
	 * Toggle row height in dp, converted to pixels in createUi.
	 */
	static final float TOGGLE_HEIGHT_DIP = 40;

	/**
	 * Cached DAO built by initDatabase; list loads, customer type checks and formula detail
	 * lookups go through it.
	 */
	private PediatricsDao pediatricsDao;
	static final String KEY_EXP_DATE = "expDate";
	static final String KEY_USERNAME = "userName";
	static final String KEY_PREF_CREATE = "prefTemp";
	/**
	 * Static, so it outlives any one instance of this activity; while it is non-null,
	 * fetchSubscriptionDetailsDaily starts no new thread.
	 */
	static Thread fetchSubscritionThread;

	private LinearLayout searchByLayout;
	private CompoundButton searchByDrug;
	private CompoundButton searchByCategory;
	private EditText searchFilter;
	private ImageButton clearSearchButton;
	private ListView searchResultsView;
	private PediatricsSummaryInfoListAdapter drugSummaryAdapter;
	private PediatricsSummaryInfoListAdapter formulasSummaryAdapter;
	private DrugClassSummaryInfoListAdapter drugClassSummaryAdapter;
	/**
	 * Full unfiltered lists loaded once by loadDrugData; the add-filtered methods rebuild the
	 * adapters from them on each filter change.
	 */
	private List<DrugSummaryInfo> allDrugsList;
	/**
	 * Stays null on screen 2, which addFilteredClasses treats as nothing to list.
	 */
	private List<DrugClassSummaryInfo> allDrugClassesList;
	private List<DrugSummaryInfo> allFormulasList;

	/**
	 * Created with the activity, so delayed refilters run on the main thread where the adapters
	 * and views may be touched.
	 */
	private Handler searchFilterChangedHandler = new Handler();

	/**
	 * The pending refilter task, kept so the next keystroke can cancel it.
	 */
	private Runnable updateFilteredResultsCallback;
	// Screen 1: all drugs, 2: drugs in a class, 3: enteral formulas.
	private int currentScreen = 1;
	/**
	 * Set only for screen 2; when non-null it narrows allDrugsList to that class's drugs and keeps
	 * the toggles out of the layout.
	 */
	private DrugClassSummaryInfo selectedDrugClass;
	/**
	 * DAO class taken from the intent and forwarded to every activity this screen launches.
	 */
	private Class drugsDaoClass;
	private TextView emptySearchResultTextView;
	private static final String PAID_USER_MESSAGE = "After November 30, 2022, this app will no longer be available. If your organization subscribes to Micromedex online, please reinstall this application from the app store. If you do not have a subscription to Micromedex online, we recommend a license to DynaMedex for individual access to trusted drug and disease content. Contact Micromedex Support for any questions.";
	private static final String ENTERPRISE_USER_MESSAGE = "After November 30, 2022, this app will no longer be available. If your organization subscribes to Micromedex online, please reinstall this application from the app store. Please access the app passwords from your online subscription before downloading. We apologize for any inconvenience. Contact Micromedex Support for any questions.";
	private static final String MESSAGE_CONTENT_EXPIRED = "Content has expired. In order to continue using this application, please download the free content available on Google Play or contact support at https://help.example/contact for further assistance.";
	/**
	 * Subscription record read in onCreate; the background thread changes its end date and
	 * persists it through dao.
	 */
	SubscriptionDetails details;
	PediatricsDaoImpl dao;

	/**
	 * Assigned on the subscription thread, not in onCreate.
	 */
	private SharedPreferences settings = null;
	private SharedPreferences.Editor editor = null;
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000; the first factor is cast to long,
	 * so the product is computed as long.
	 */
	private static Long MILLISECS_PER_DAY = (long) 24 * 60 * 60 * 1000;
	/**
	 * Compared against "subscription" by the background thread; read before that thread starts.
	 */
	String customerType;

	/**
	 * Font loaded in createUi and applied to the search box when a toggle's list is shown.
	 */
	Typeface typeface;



	/**
	 * Overridable hook used by newDaoInstance; initDatabase instead uses drugsDaoClass from the
	 * intent.
	 */
	protected Class getPediatricsDaoClass() {return PediatricsDaoImpl.class;}

	/**
	 * Creates a fresh, uncached DAO by reflection (the class needs an accessible no-arg
	 * constructor) and binds it to this activity as context. Reflection failures are rethrown
	 * unchecked, so callers handle nothing.
	 */
	protected PediatricsDaoImpl newDaoInstance() {
		PediatricsDaoImpl dao;
		try {
			dao = (PediatricsDaoImpl)getPediatricsDaoClass().newInstance();
			dao.setContext(this);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("dao creation", e);
		} catch (InstantiationException e) {
			throw new RuntimeException("dao creation", e);
		}

		return dao;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logi("onCreate");
        super.onCreate(savedInstanceState);

		// A blank content view is set before the extras check, so the window has content even when
		// finish() ends onCreate early.
		final RelativeLayout mainView = new RelativeLayout(this);


		setContentView(mainView);

        // Extras are read before the database is set up because initDatabase() instantiates
        // drugsDaoClass, which comes only from the intent. With no extras, finish() is called and
        // onCreate stops here.
        getIntentWithExtras(getIntent());
        if (isFinishing()) {
            return;
        }

        // Must precede loadDrugData, which reads everything through pediatricsDao.
        initDatabase();

        loadDrugData();

		final View uiView = createUi();
		setContentView(uiView);

        // These need the adapters and search box made by createUi. With empty filter text every
        // name starts with "", so each adapter gets every item in load order.
        addFilteredDrugs();
        addFilteredClasses();
        addFilteredFormulas();
        // Runs after the adapters are filled; checking the drug toggle fires onCheckedChanged,
        // which attaches the drug adapter and shows or hides the empty text.
        setPreUIRequisites();

        // A second, uncached DAO from getPediatricsDaoClass, used for customer type and
        // subscription reads and writes.
        dao = newDaoInstance();

		customerType = dao.fetchCustomerType();
		details = dao.fetchSubscription();

		// customerType and details are assigned above because the thread started here reads them.
		fetchSubscriptionDetailsDaily();
		sunSetNotification();
    }

    /**
     * The two date checks are independent: the first picks a dialog by customer type ("password"
     * gets the enterprise text, any other type the paid text), the second has a fresh DAO expire
     * the password, and both may happen in one call.
     */
    protected void sunSetNotification()
	{
		if (DateUtil.getSunSetNotificationDate(this))
		{
			if (((CustomerTypeDao) pediatricsDao).fetchCustomerType().equals("password"))
			{
				showSunsetAlertEnterpriseUser();
			}
			else
			{
				showSunsetAlertPaidUser();
			}
		}

		if (DateUtil.getSunSetTriggeredDate(this))
		{
			PediatricsDaoImpl dao = newDaoInstance();
			dao.sunsetPasswordExpiration();
		}
	}

	/**
	 * A thread is started only when none is recorded in fetchSubscritionThread. Its work runs off
	 * the UI thread and only for customers of type "subscription"; other types leave details and
	 * the preferences untouched.
	 */
	void fetchSubscriptionDetailsDaily() {
		if (fetchSubscritionThread != null) {
			Log.i(getClass().getSimpleName(), "fetch subscription already started");
			return;
		}
		fetchSubscritionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final SubscriptionServiceClient client = new SubscriptionServiceClient(SearchActivity.this);
				if (customerType != null) {
					if (customerType.equals("subscription")) {
						Calendar calendar = Calendar.getInstance();

						settings = getSharedPreferences(PREFS, 0);
						editor = settings.edit();
						// First run (no saved timestamp): the end date is set to a fixed default,
						// then replaced by the service's expiration if a connected fetch returns
						// response code 0.
						if (!settings.contains("lastTimeActionDone")) {
							calendar.set(2022, 11, 31);
							details.setEndDate(calendar.getTime());
							if (isNetworkAvailable()) {
								SubscriptionServiceClient.SubscriptionInfo info = client.fetchActiveSubscription(details.getUsername(), details.getPassword(), getSubscriptionAppName());
								if (client.getResponseCode() == 0) {
									details.setEndDate(info.getExpiration());
								}
							}
						} else {
							Long lastTime = settings.getLong("lastTimeActionDone", 0);
							// Later runs refetch only after a full day; for example, last run at
							// 1,000,000 ms and now 87,400,000 ms gives 86,400,000, which is
							// enough.
							if ((System.currentTimeMillis() - lastTime) >= MILLISECS_PER_DAY) {
								if (isNetworkAvailable()) {
									SubscriptionServiceClient.SubscriptionInfo info = client.fetchActiveSubscription(details.getUsername(), details.getPassword(), getSubscriptionAppName());
									if (client.getResponseCode() == 0) {
										details.setEndDate(info.getExpiration());
									}
								}
							}
						}
						// The record is saved and the timestamp refreshed on every subscription
						// run, even when no fetch happened or it failed, so the next attempt waits
						// a day from now.
						dao.persistSubscription(details);
					    editor.putLong("lastTimeActionDone", System.currentTimeMillis());

						// commit writes synchronously, which blocks this background thread and not
						// the UI.
						editor.commit();
					}
				}
			}
		});
		fetchSubscritionThread.start();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means offline, so both a network and a connected state are
		// required.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private void loadDrugData() {
		// Screen 2 loads only the selected class's drugs and no class list; other screens load all
		// drugs and all classes. Formulas load on every screen.
		if (null != selectedDrugClass) {
			allDrugsList = new ArrayList<DrugSummaryInfo>(pediatricsDao.fetchDrugSummaryById(selectedDrugClass.getDrugIds()));
		} else {
			allDrugsList = new ArrayList<DrugSummaryInfo>(pediatricsDao.fetchDrugSummary());
			allDrugClassesList = new ArrayList<DrugClassSummaryInfo>(pediatricsDao.fetchClassSummary());
		}
		allFormulasList =  new ArrayList<DrugSummaryInfo>(pediatricsDao.fetchFormulaSummary());
	}

    private void setPreUIRequisites()
    {
    	// Screen 2 titles with the class name, screen 3 switches straight to formulas, and any
    	// other value shows the full drug list.
    	if (currentScreen == 2) {
    		setTitle(selectedDrugClass.getName());
    		searchByDrug.setChecked(true);
    	} else if (currentScreen == 3){
			showFormulas();
		} else {
    		setTitle("Pediatrics");
    		searchByDrug.setChecked(true);
    	}
	}

	private void getIntentWithExtras(Intent callingIntent) {
		// A missing intent or extras finishes the activity, which onCreate checks right after this
		// call.
		if (callingIntent == null || callingIntent.getExtras() == null) {
			logi("no extras");
			finish();
		} else {
			// CURRENT_SCREEN keeps its default of 1 when absent; DRUG_CLASS is read only for
			// screen 2.
			if (callingIntent.getExtras().get(CURRENT_SCREEN) != null) {
				currentScreen = callingIntent.getExtras().getInt(CURRENT_SCREEN);
			}

			if (currentScreen == 2) {
				selectedDrugClass = (DrugClassSummaryInfo) callingIntent.getExtras().get(DRUG_CLASS);
			}
			// Read for every screen, so launchers must always pass PEDIATRICS_DAO_CLASS for
			// initDatabase to work.
			drugsDaoClass = (Class) callingIntent.getExtras().get(PEDIATRICS_DAO_CLASS);
		}
	}

    /**
     * Builds the whole view tree in code: search box and clear button on top, toggle row below,
     * then the list and an empty-result label, all placed by id-based RelativeLayout rules.
     */
    private View createUi() {
    final int tabHeight = (int)(new DeviceUtil().convertDeviceIndependentToPhysical(this, TOGGLE_HEIGHT_DIP));


	final RelativeLayout mainView = new RelativeLayout(this);
	final RelativeLayout.LayoutParams mainViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	mainView.setBackgroundColor(Color.argb(255,255,255,255));

	searchByLayout = new LinearLayout(this);

	searchByLayout.setId(VIEW_ID_SEARCH_BY_GROUP);

	searchByDrug = makeSearchByButton("Drug ", VIEW_ID_SEARCH_BY_NAME);

	// The toggles are added only when no class is selected; on screen 2 searchByDrug exists but is
	// not shown and searchByCategory stays null, so later code guards its use.
	if (selectedDrugClass == null) {
		final LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, tabHeight);
		paramsLL.gravity = Gravity.LEFT | Gravity.FILL_HORIZONTAL;
		// Equal weights split the row width evenly between the two toggles.
		paramsLL.weight = 1;
		searchByLayout.addView(searchByDrug, paramsLL);
		final LinearLayout.LayoutParams paramsRL = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, tabHeight);
		paramsRL.gravity = Gravity.LEFT | Gravity.FILL_HORIZONTAL;
		paramsRL.weight = 1;
		searchByCategory = makeSearchByButton("Category", VIEW_ID_SEARCH_BY_CLASS);
		searchByLayout.addView(searchByCategory, paramsRL);
	}



	mainViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	mainViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	// The toggle row sits below the search box.
	mainViewLayout.addRule(RelativeLayout.BELOW, VIEW_ID_SEARCH_FILTER);
	mainView.addView(searchByLayout, mainViewLayout);

	final RelativeLayout.LayoutParams searchFilterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	searchFilter = new EditText(this);
	searchFilter.setId(VIEW_ID_SEARCH_FILTER);
	// Clears the multi-line flag so the box stays single-line.
	searchFilter.setInputType(searchFilter.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	searchFilter.setOnEditorActionListener(this);
	searchFilter.addTextChangedListener(this);
	searchFilterParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	searchFilterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	// The box stretches from the left edge to the clear button; the button is added later, and the
	// rule resolves by id at layout time.
	searchFilterParams.addRule(RelativeLayout.LEFT_OF, VIEW_ID_CLEAR_SEARCH);

	mainView.addView(searchFilter, searchFilterParams);

	clearSearchButton = new ImageButton(this);
	clearSearchButton.setId(VIEW_ID_CLEAR_SEARCH);
	clearSearchButton.setImageResource(R.drawable.clear_icon);
	clearSearchButton.setBackgroundColor(Color.argb(255, 255, 255, 255));
	clearSearchButton.setPadding(0, 0, 0, 0);

	// Set a click listener that clears the search text.
	clearSearchButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Emptying the text fires onTextChanged, so all lists refilter to their full contents
			// after the delay.
			searchFilter.setText("");
		}
	});

	// Set the scale type for the clear button image
	clearSearchButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

	// Set the content description for clear button
	clearSearchButton.setContentDescription("clearSearchButton");

	// Set the layout for the clear search button
	final RelativeLayout.LayoutParams clearSearchButtonLayoutParams
			= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	clearSearchButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	// Top and bottom are aligned to the search box so the button matches its height.
	clearSearchButtonLayoutParams.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_SEARCH_FILTER);
	clearSearchButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_SEARCH_FILTER);
	mainView.addView(clearSearchButton, clearSearchButtonLayoutParams);

	// Adapters start empty and are filled by the add-filtered methods from the full lists.
	drugSummaryAdapter = new PediatricsSummaryInfoListAdapter(this, new ArrayList<DrugSummaryInfo>());
	drugClassSummaryAdapter = new DrugClassSummaryInfoListAdapter(this, new ArrayList<DrugClassSummaryInfo>());
	formulasSummaryAdapter = new PediatricsSummaryInfoListAdapter(this, new ArrayList<DrugSummaryInfo>());

	searchResultsView = new ListView(this);
	searchResultsView.setId(VIEW_ID_LIST);
	searchResultsView.setOnItemClickListener(this);


	searchResultsView.setOnScrollListener(new AbsListView.OnScrollListener() {
		// Hides the keyboard once per scroll: the first non-idle state hides it and clears the
		// flag, and returning to idle rearms it.
		boolean shouldHideKeyboard = true;

		@Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
          	switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		        	shouldHideKeyboard = true;
          			break;
          		default:
					if (shouldHideKeyboard) {
						final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchFilter.getWindowToken(), 0);
						shouldHideKeyboard = false;
					}
          			break;
          	}
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    });


	typeface = ResourcesCompat.getFont(this, R.font.app_font);

	emptySearchResultTextView = new TextView(this);
	emptySearchResultTextView.setText("No Data Available");
	emptySearchResultTextView.setVisibility(View.GONE);
	emptySearchResultTextView.setGravity(Gravity.CENTER);
	emptySearchResultTextView.setTextSize(25);

	emptySearchResultTextView.setTextColor(Color.GRAY);
	emptySearchResultTextView.setPadding(0, 150, 0, 150);
	RelativeLayout.LayoutParams noMatch = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	// Placed below the toggle row, where the list starts.
	noMatch.addRule(RelativeLayout.BELOW, VIEW_ID_SEARCH_BY_GROUP);
	noMatch.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	noMatch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	mainView.addView(emptySearchResultTextView, noMatch);

	final RelativeLayout.LayoutParams searchResultsViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
																									 RelativeLayout.LayoutParams.WRAP_CONTENT);
	searchResultsViewParams.addRule(RelativeLayout.BELOW, VIEW_ID_SEARCH_BY_GROUP);
	searchResultsViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // Extend to the bottom of the screen.
	searchResultsViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	searchResultsViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

	mainView.addView(searchResultsView, searchResultsViewParams);

    // A view that consumes and logs every touch, with a half-transparent red background and rules
    // pinning it, 25 px wide, to the list's right edge.
    final View sideView = new View(this) {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
          Log.i(getClass().getSimpleName(), "side view touch event");
          return true;
        }
      };
    sideView.setBackgroundColor(Color.argb(128, 255, 0, 0));

    RelativeLayout.LayoutParams sideViewParams = new RelativeLayout.LayoutParams(25, RelativeLayout.LayoutParams.WRAP_CONTENT);
    sideViewParams.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_LIST);
    sideViewParams.addRule(RelativeLayout.ALIGN_RIGHT, VIEW_ID_LIST);
    sideViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_LIST);

	mainView.setContentDescription("mainSearch");
	return mainView;
  }

  /**
   * Registers this activity as listener, so onCheckedChanged coordinates both toggles.
   */
  private CompoundButton makeSearchByButton(String text, int viewId) {
	final TabToggleButton results = new TabToggleButton(this, text, viewId);
	results.setOnCheckedChangeListener(this);
	return results;
  }

  private void searchByName() {

    // Acts only for the toggle that became checked, so the unchecking side of a switch does
    // nothing.
    if (!(searchByDrug.isChecked())) { return; }

    // The adapter swap and empty-text update run as the completion task of the list animation.
    startListSwapAnimation(searchResultsView, new Runnable() {
      @Override
      public void run() {
        searchResultsView.setAdapter(drugSummaryAdapter);
		  showEmtyResult(drugSummaryAdapter.isEmpty());
      }
    });
    searchFilter.setHint("Enter the drug name here");
	  searchFilter.setTypeface(typeface);
  }

  private void addFilteredDrugs() {
    // Drugs whose name starts with the filter come first, then those whose name or generic name
    // contains it. For "am", Amoxicillin is a starts-with match and Gentamicin a contains match,
    // so Amoxicillin is listed first.
    drugSummaryAdapter.clear();
    final String filterStr = searchFilter.getText().toString().toLowerCase();
    String realFilterString = filterStr;

    // A "$debug" prefix goes to DebugCommandProcessor and the filter is then treated as empty, so
    // every drug is listed.
    if (filterStr.startsWith("$debug")) {
      final DebugCommandProcessor dcp = new DebugCommandProcessor();
      dcp.process(this, filterStr);
      realFilterString = "";
    }

    final List<DrugSummaryInfo> startsWith = new ArrayList<DrugSummaryInfo>();
    final List<DrugSummaryInfo> contains = new ArrayList<DrugSummaryInfo>();

    for (final DrugSummaryInfo dsi : allDrugsList) {
      if (dsi.getName().toLowerCase().startsWith(realFilterString)) {
    	  startsWith.add(dsi);
      } else if ((dsi.getName().toLowerCase().indexOf(realFilterString) >= 0) || (dsi.getGenericName().toLowerCase().indexOf(realFilterString) >= 0)) {
    	  contains.add(dsi);
      }
    }

    for (final DrugSummaryInfo dsi : startsWith) {
      drugSummaryAdapter.add(dsi);
    }

    for (final DrugSummaryInfo dsi : contains) {
      drugSummaryAdapter.add(dsi);
    }

    // The empty label follows drug results only on screens 1 and 2; screen 3 leaves it to
    // addFilteredFormulas.
    switch (currentScreen) {
		case 1:
		case 2:
			showEmtyResult(drugSummaryAdapter.isEmpty());
			break;
		default:
			break;
	}
  }

	private void addFilteredFormulas() {
		// Same two-tier order as the drug filter, matching formula names only.
		formulasSummaryAdapter.clear();
		final String filterStr = searchFilter.getText().toString().toLowerCase();

		final List<DrugSummaryInfo> startsWith = new ArrayList<DrugSummaryInfo>();
		final List<DrugSummaryInfo> contains = new ArrayList<DrugSummaryInfo>();

		for (final DrugSummaryInfo dsi : allFormulasList) {
			if (dsi.getName().toLowerCase().startsWith(filterStr)) {
				startsWith.add(dsi);
			} else if (dsi.getName().toLowerCase().indexOf(filterStr) >= 0) {
				contains.add(dsi);
			}
		}

		for (final DrugSummaryInfo dsi : startsWith) {
			formulasSummaryAdapter.add(dsi);
		}

		for (final DrugSummaryInfo dsi : contains) {
			formulasSummaryAdapter.add(dsi);
		}

		// Only screen 3 shows formulas, so only there do they drive the empty label.
		if (currentScreen == 3) {
			showEmtyResult(formulasSummaryAdapter.isEmpty());
		}
	}

  private void searchByClass() {

    // Acts only when the category toggle is the checked one.
    if (!searchByCategory.isChecked()) { return; }

    startListSwapAnimation(searchResultsView, new Runnable() {
      @Override
      public void run() {
        searchResultsView.setAdapter(drugClassSummaryAdapter);
		  showEmtyResult(drugClassSummaryAdapter.isEmpty());
      }

    });

	searchFilter.setHint("Enter the drug name here");
	  searchFilter.setTypeface(typeface);
  }

  private void addFilteredClasses() {

    // Null on screen 2, where there is no category list to filter.
    if (allDrugClassesList == null) { return; }

    drugClassSummaryAdapter.clear();
    final String filterStr = searchFilter.getText().toString().toLowerCase();

    final List<DrugClassSummaryInfo> startsWith = new ArrayList<DrugClassSummaryInfo>();
    final List<DrugClassSummaryInfo> contains = new ArrayList<DrugClassSummaryInfo>();

    for (final DrugClassSummaryInfo dcsi : allDrugClassesList) {
      if (dcsi.getName().toLowerCase().startsWith(filterStr)) {
    	  startsWith.add(dcsi);
      } else if (dcsi.getName().toLowerCase().indexOf(filterStr) >= 0) {
    	  contains.add(dcsi);
      }
    }

    for (final DrugClassSummaryInfo dcsi : startsWith) {
      drugClassSummaryAdapter.add(dcsi);
    }

    for (final DrugClassSummaryInfo dcsi : contains) {
      drugClassSummaryAdapter.add(dcsi);
    }

    // Updates the empty label only while categories are the visible list.
    if (searchByCategory.isChecked()) { showEmtyResult(drugClassSummaryAdapter.isEmpty()); }
  }

	private void showEmtyResult(boolean empty)
	{
		emptySearchResultTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

  void startListSwapAnimation(View view, Runnable completionTask) {
	// Below Honeycomb the task runs at once with no animation; otherwise the helper is given the
	// view and the task to run during its animation.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		completionTask.run();
		return;
	}

	final ShowHideViewAnimationHelper hvaHelper = new ShowHideViewAnimationHelper();
	hvaHelper.startFadeOutThenInAnimation(view, completionTask);
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    Log.i(getClass().getSimpleName(), "onTextChanged, seq= " + s);

    // Cancels the pending refilter so only the newest text is filtered, once the delay has passed
    // with no further typing.
    if (updateFilteredResultsCallback != null) {
      searchFilterChangedHandler.removeCallbacks(updateFilteredResultsCallback);
      updateFilteredResultsCallback = null;
    }

    updateFilteredResultsCallback = new Runnable() {

		@Override
        public void run() {
          // All three adapters refilter on every change, whatever list is visible, so switching
          // toggles shows results for the current text.
          addFilteredDrugs();
          addFilteredClasses();
          addFilteredFormulas();
        }
      };
    searchFilterChangedHandler.postDelayed(updateFilteredResultsCallback, FILTER_DELAY_MS);
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	  logi("onEditorAction");
	// Filtering already follows each text change, so the action key only hides the keyboard;
	// returning true consumes every action.
	final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    return true;
  }

  @Override
  public void afterTextChanged(Editable editableText) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

    @Override
    protected void onStart() {
        logi("onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        logi("onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        logi("onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        logi("onRestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        logi("onStop");
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        logi("onBackPressed");
        super.onBackPressed();
    }

    private void initDatabase() {
        PediatricsDaoImpl realDrugsDao;

        try {
      		// The real DAO comes from the intent's class and is wrapped in a cache; its context is
      		// set before it becomes the cache's source.
      		realDrugsDao = (PediatricsDaoImpl)drugsDaoClass.newInstance();
  			} catch (IllegalAccessException e) {
  				throw new RuntimeException("dao creation", e);
  			} catch (InstantiationException e) {
  				throw new RuntimeException("dao creation", e);
  			}

        final CachedPediatricsDaoImpl cachedDrugsDao = new CachedPediatricsDaoImpl();

        realDrugsDao.setContext(this);
        cachedDrugsDao.setSourceDao(realDrugsDao);

        pediatricsDao = cachedDrugsDao;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
    							boolean isChecked) {
    	logi("onCheckedChanged");
    	// Checking one toggle sets the other to the opposite state, which re-enters this method
    	// for that button; each search method then acts only if its own toggle is checked.
    	if (buttonView == searchByDrug) {
    		if (searchByCategory != null) searchByCategory.setChecked(!isChecked);
    		searchByName();
    	} else if (buttonView == searchByCategory) {
    		searchByDrug.setChecked(!isChecked);
    		searchByClass();
    	}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position indexes whichever adapter is shown: formulas on screen 3, drugs while the
		// drug toggle is checked, categories otherwise.
		if (currentScreen == 3) {
			showFormulaMonograph(position);
		} else {
			if (searchByDrug.isChecked())
				showDrugDetails(position);
			else
				showDrugsInClass(position);
		}
	}

	private void showDrugDetails(int position)
	{
		DrugSummaryInfo item = drugSummaryAdapter.getItem(position);
        // Passes the chosen drug and the DAO class so the detail screen can load its own data.
        Intent subIntent = new Intent(this, DrugDetailActivity.class);
        subIntent.putExtra("extra.drug.info", item);
        subIntent.putExtra("extra.drugs.dao.class", drugsDaoClass);
        startActivity(subIntent);
	}


	private void showDrugsInClass(int position)
	{
		DrugClassSummaryInfo summaryInfo = drugClassSummaryAdapter.getItem(position);
        // getClass relaunches this same activity type as screen 2 for the chosen category.
        Intent subIntent = new Intent(this, getClass());
        subIntent.putExtra(CURRENT_SCREEN, 2);
        subIntent.putExtra(DRUG_CLASS, summaryInfo);
        subIntent.putExtra(PEDIATRICS_DAO_CLASS, drugsDaoClass);
        startActivity(subIntent);
	}

	private void showFormulaMonograph(int position)
	{
		long id = formulasSummaryAdapter.getItem(position).getId();
		// The formula details are fetched here and sent as the extra, so the monograph screen
		// receives them ready-made.
		ArrayList<FormulasDetali> formulaDetails = (ArrayList<FormulasDetali>)pediatricsDao.fetchFormulaDetail(id);
		Intent subIntent = new Intent(this, FormulasMonographActivity.class);
		subIntent.putExtra("extra.formula.detail", formulaDetails);
		startActivity(subIntent);
	}

	@Override
	protected void showDrugs() {
		// Restarts this activity as screen 1 in a new task, clearing the existing back stack.
		Intent subIntent = new Intent(this, getClass());
		subIntent.putExtra(CURRENT_SCREEN, 1);
		subIntent.putExtra(DRUG_CLASS, (Serializable)null);
		subIntent.putExtra(PEDIATRICS_DAO_CLASS, drugsDaoClass);
		subIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(subIntent);
	}

	@Override
	protected void showFormulas() {
		// Switches in place to screen 3. Clearing the text triggers a refilter, and the toggles
		// are hidden only when they exist, which is when no class is selected.
		currentScreen = 3;
		setTitle("Enteral Formulas");
		searchFilter.setText("");
		if (selectedDrugClass == null) {
			searchByDrug.setVisibility(View.GONE);
			searchByCategory.setVisibility(View.GONE);
		}
		startListSwapAnimation(searchResultsView, new Runnable() {
			@Override
			public void run() {
				searchResultsView.setAdapter(formulasSummaryAdapter);
			}});
		searchFilter.setHint("Enter the formula name here");
	}


  protected Class getInfoActivityClass() {
	// Subscription customers get the paid info screen; any other type gets InfoActivity.
	if (((CustomerTypeDao) pediatricsDao).fetchCustomerType().equals("subscription")) {
		return MainActivity.PaidInfoActivity.class;
	}
    return InfoActivity.class;
  }

  @Override
  protected void showInfo()
  {
    final Intent infoActivityIntent = new Intent(this, getInfoActivityClass());
    infoActivityIntent.putExtra("extra.drugs.dao.class", drugsDaoClass);
    startActivity(infoActivityIntent);
  }

	private boolean hasContentExpired() {
		ContentMetadataUtil contentUtil = new ContentMetadataUtil();
		// Delegates to ContentMetadataUtil with the cached DAO cast to ContentMetadataDao.
		return contentUtil.hasContentExpired((ContentMetadataDao) pediatricsDao);
	}




	/**
	 * Non-cancelable dialog, so only a button dismisses it; the positive button opens the app's
	 * store listing through ACTION_VIEW, and Cancel closes it.
	 */
	public void showSunsetAlertEnterpriseUser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Important Update").setCancelable(false)
				.setMessage(ENTERPRISE_USER_MESSAGE)
				.setPositiveButton("Play Store", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.merative.pediatrics"));
						startActivity(browse);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();

		alert.show();

	}
	/**
	 * Non-cancelable dialog with three buttons: two open web or store pages through ACTION_VIEW
	 * and "Ok" closes it.
	 */
	public void showSunsetAlertPaidUser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Important Update").setCancelable(false)
				.setMessage(PAID_USER_MESSAGE)
				.setNeutralButton("Open DynaMedex", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dynamedex.com"));
						startActivity(browse);
					}
				})
				.setPositiveButton("Open Play Store", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.merative.pediatrics"));
				startActivity(browse);
			}
		}).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();

		alert.show();

	}

	/**
	 * App identifier sent with each subscription lookup in fetchSubscriptionDetailsDaily.
	 */
	public String getSubscriptionAppName()
	{
		return "com.thomsonreuters.pediatric";
	}

  private static void logi(String s) { Log.i(LOGTAG, s); }
}
