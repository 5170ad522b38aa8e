package com.torleno.commonandroid.activity;

import android.app.Activity;

import com.torleno.commonandroid.db.SubscriptionDao;
import com.torleno.commonandroid.util.PurchaseClient;

import java.io.Serializable;

/**
 * Base of the store subscription screens, and the configuration that the subscription screens
 * share.
 */
abstract public class SubscriptionActivity extends Activity {

	protected abstract PurchaseClient getPurchaseClient();

	protected abstract void startConfirmedPurchase();

	protected abstract void storePurchase();

	/**
	 * What the subscription screens show and use: images, app name, DAO class and support page.
	 */
	public static class SubscriptionConfig implements Serializable {
		int screenSplashResource;
		int leftSplashResource;
		int rightSplashResource;
		String appName;
		Class<? extends SubscriptionDao> daoFactory;
		String supportUrl;

		public SubscriptionConfig(int screenSplashResource, int leftSplashResource, int rightSplashResource, String appName,
				Class<? extends SubscriptionDao> daoFactory, String supportUrl) {
			this.screenSplashResource = screenSplashResource;
			this.leftSplashResource = leftSplashResource;
			this.rightSplashResource = rightSplashResource;
			this.appName = appName;
			this.daoFactory = daoFactory;
			this.supportUrl = supportUrl;
		}

		public int getScreenSplashResource() {
			return screenSplashResource;
		}

		public int getLeftSplashResource() {
			return leftSplashResource;
		}

		public int getRightSplashResource() {
			return rightSplashResource;
		}

		public String getAppName() {
			return appName;
		}

		public Class<? extends SubscriptionDao> getDaoFactory() {
			return daoFactory;
		}

		public String getSupportUrl() {
			return supportUrl;
		}
	}
}
