package com.torleno.pediatrics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selririx.pediatrics.R;
import com.torleno.commonandroid.activity.CustomerPasswordActivity;
import com.torleno.commonandroid.activity.CustomerTypeActivity;
import com.torleno.commonandroid.activity.SubscriptionActivity;
import com.torleno.commonandroid.activity.SubscriptionRestoreActivity;
import com.torleno.commonandroid.activity.TermsAndConditionsActivity;
import com.torleno.commonandroid.db.CustomerTypeDao;
import com.torleno.commonandroid.db.SubscriptionDetails;
import com.torleno.commonandroid.util.PrefUtil;
import com.torleno.commonandroid.util.StreamToFileWriter;
import com.torleno.pediatrics.db.PediatricsDaoImpl;
import com.torleno.pediatrics.util.PediatricsContentUpdateManager;

import java.io.File;
import java.io.IOException;

/**
 * The launcher. It starts, one at a time, the first start-up step still needed: terms, content,
 * customer type, access; then the drug search.
 */
public class MainActivity extends Activity {
	static final int STEP_REQUEST = 1;
	static final String MESSAGE_NO_CONTENT = "The drug content could not be downloaded. Please check your internet connection and start the app again.";

	PediatricsDaoImpl dao;
	boolean contentChecked;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = new PediatricsDaoImpl();
		dao.setContext(this);
		nextStep();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			nextStep();
		} else {
			finish();
		}
	}

	void nextStep() {
		String customerType = dao.fetchCustomerType();
		if (!PrefUtil.getBooleanValue(this, PrefUtil.EULA_SHOW_NO_NEEDED_KEY)) {
			Intent terms = new Intent(this, TermsAndConditionsActivity.class);
			terms.putExtra(TermsAndConditionsActivity.TITLE, getString(R.string.terms_conditions));
			terms.putExtra(TermsAndConditionsActivity.ASSET_NAME, "Eula_Disclaimer.htm");
			startActivityForResult(terms, STEP_REQUEST);
		} else if (!contentChecked) {
			checkContent();
		} else if (new PediatricsCustomerTypeActivity().activityNeeded(this)) {
			startActivityForResult(new Intent(this, PediatricsCustomerTypeActivity.class), STEP_REQUEST);
		} else if (CustomerTypeDao.TYPE_PASSWORD.equals(customerType) && new PediatricsCustomerPasswordActivity().activityNeeded(this)) {
			startActivityForResult(new Intent(this, PediatricsCustomerPasswordActivity.class), STEP_REQUEST);
		} else if (CustomerTypeDao.TYPE_SUBSCRIPTION.equals(customerType) && !dao.fetchSubscription().calcIsActive()) {
			Intent restore = new Intent(this, SubscriptionRestoreActivity.class);
			restore.putExtra("extra.subscription.config", PediatricsCustomerPasswordActivity.subscriptionConfig());
			startActivityForResult(restore, STEP_REQUEST);
		} else {
			Intent search = new Intent(this, SearchActivity.class);
			search.putExtra(SearchActivity.PEDIATRICS_DAO_CLASS, PediatricsDaoImpl.class);
			search.putExtra(SearchActivity.CURRENT_SCREEN, 1);
			startActivity(search);
			finish();
		}
	}

	/**
	 * Checks for published content and downloads it, on a background thread under a progress
	 * dialog. Without a content database afterwards, the app cannot go on.
	 */
	void checkContent() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Checking for content updates...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		final Handler handler = new Handler(Looper.getMainLooper()) {
			long received;

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == StreamToFileWriter.STREAM_PROGRESS) {
					received += msg.arg1;
					progressDialog.setMessage("Downloading content: " + (received / 1024) + " KB");
				}
			}
		};
		final PediatricsContentUpdateManager manager = new PediatricsContentUpdateManager(this);
		manager.setProgressHandler(handler);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean downloaded = false;
				try {
					downloaded = manager.isContentUpdateAvialable() && manager.isContentDownload();
				} catch (IOException e) {
					// a failed check goes on with the content already there
				}
				final boolean newContent = downloaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						contentChecked(newContent);
					}
				});
			}
		}).start();
	}

	void contentChecked(boolean newContent) {
		progressDialog.dismiss();
		if (newContent) {
			new ContentDao().reopen();
		}
		if (!new File(dao.getDbPathname()).exists()) {
			new AlertDialog.Builder(this).setMessage(MESSAGE_NO_CONTENT).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					}).show();
			return;
		}
		contentChecked = true;
		nextStep();
	}

	/**
	 * Lets go of the shared content connection, so that new content is read.
	 */
	static class ContentDao extends PediatricsDaoImpl {
		void reopen() {
			closeDB();
		}
	}

	public static class PediatricsCustomerTypeActivity extends CustomerTypeActivity {
		@Override
		protected Class getDaoFactory() {
			return PediatricsDaoImpl.class;
		}

		@Override
		protected int getLeftSplashResource() {
			return R.drawable.header_left;
		}

		@Override
		protected int getRightSplashResource() {
			return R.drawable.header_right;
		}

		@Override
		protected String getAppNameForType() {
			return "Pediatrics";
		}
	}

	public static class PediatricsCustomerPasswordActivity extends CustomerPasswordActivity {
		@Override
		protected String getAppNameForPassword() {
			return "NeoFax_Pediatrics";
		}

		@Override
		protected String getPaidAppName() {
			return null;
		}

		@Override
		protected int getSplashResourceId() {
			return R.drawable.splash;
		}

		@Override
		protected int getHeaderLeftResourceId() {
			return R.drawable.header_left;
		}

		@Override
		protected int getHeaderRightResourceId() {
			return R.drawable.header_right;
		}

		@Override
		protected String getPaidAppStoreUrl() {
			return null;
		}

		@Override
		protected Class getDaoClass() {
			return PediatricsDaoImpl.class;
		}

		/**
		 * What the subscription restore screen shows and uses.
		 */
		static SubscriptionActivity.SubscriptionConfig subscriptionConfig() {
			return new SubscriptionActivity.SubscriptionConfig(R.drawable.splash, R.drawable.header_left, R.drawable.header_right,
					new SearchActivity().getSubscriptionAppName(), PediatricsDaoImpl.class,
					new PediatricsCustomerPasswordActivity().getSupportUrl());
		}
	}

	/**
	 * The info screen of subscription customers, with the subscription's user ID and end date.
	 */
	public static class PaidInfoActivity extends InfoActivity {
		@Override
		String getInfoHtml() {
			SubscriptionDetails subscription = dao.fetchSubscription();
			return super.getInfoHtml() + "<p>User ID: " + subscription.getUsername() + "</p>"
					+ "<p>Subscription end date: " + subscription.getEndDate() + "</p>";
		}
	}
}
