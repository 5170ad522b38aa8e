package com.torleno.commonandroid.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the subscription service. Each request posts JSON to {base}/active, /forgot or
 * /update and answers with a response code (0 meaning done) and a message; -1 means the service
 * could not be reached or its answer could not be read.
 */
public class SubscriptionServiceClient {

	public static final String SUBSCRIPTION_SERVER_URL_KEY = "subscription_server_url_key";
	static final String DEFAULT_SERVER_URL = "http://subscriptions.example:8090/prod/android";
	static final String DATE_FORMAT = "MM/dd/yyyy";

	Context context;
	OkHttpClient httpClient = new OkHttpClient();
	int responseCode;
	String responseCodeMessage;
	String eMail;

	public SubscriptionServiceClient(Context context) {
		this.context = context;
	}

	public static class SubscriptionInfo {
		Date expiration;

		public Date getExpiration() {
			return expiration;
		}
	}

	public SubscriptionInfo fetchActiveSubscription(String username, String password, String appName) {
		SubscriptionInfo info = new SubscriptionInfo();
		JSONObject answer = post("/active", "username", username, "password", password, "appName", appName);
		if (answer != null && !answer.optString("expiration").equals("")) {
			try {
				info.expiration = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(answer.optString("expiration"));
			} catch (ParseException e) {
				Log.i(getClass().getSimpleName(), "unreadable expiration " + answer.optString("expiration"));
			}
		}
		return info;
	}

	public void requestForgotPassword(String username, String appName) {
		post("/forgot", "username", username, "appName", appName);
	}

	public void requestAccountUpdate(String username, String eMail, String password, String appName) {
		post("/update", "username", username, "eMail", eMail, "password", password, "appName", appName);
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseCodeMessage() {
		return responseCodeMessage;
	}

	public String geteMail() {
		return eMail;
	}

	/**
	 * Posts the name and value pairs as one JSON object and keeps the answer's code, message and
	 * e-mail.
	 */
	JSONObject post(String path, String... namesAndValues) {
		String base = PrefUtil.getStringValue(context, SUBSCRIPTION_SERVER_URL_KEY);
		try {
			JSONObject request = new JSONObject();
			for (int i = 0; i < namesAndValues.length; i += 2) {
				request.put(namesAndValues[i], namesAndValues[i + 1]);
			}
			Request httpRequest = new Request.Builder()
					.url((base == null ? DEFAULT_SERVER_URL : base) + path)
					.post(RequestBody.create(request.toString(), ContentUpdateManager.JSON))
					.build();
			try (Response response = httpClient.newCall(httpRequest).execute()) {
				JSONObject answer = new JSONObject(response.body().string());
				responseCode = answer.getInt("responseCode");
				responseCodeMessage = answer.optString("responseMessage");
				eMail = answer.optString("eMail");
				return answer;
			}
		} catch (IOException | JSONException | IllegalArgumentException e) {
			Log.i(getClass().getSimpleName(), "subscription service error", e);
			responseCode = -1;
			responseCodeMessage = e.getMessage();
			return null;
		}
	}
}
