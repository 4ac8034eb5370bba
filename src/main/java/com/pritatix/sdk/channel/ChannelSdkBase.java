/*
 * Base of every channel adapter: subclasses drive the channel's own login and pay, and this class
 * does the server side. Login goes through loginVerify, which posts to mLoginVerifyUrl and, when
 * the server accepts, stores the user id and answers loginCallBack. Pay goes from getPayParams to
 * payFormat to generateOrder and then to the subclass's doChannelPay. Server calls run on a
 * background thread, and their answers, like the handler messages, are handled on the main looper.
 * mIPritaTixCallback and mLoginVerifyUrl must be set by the subclass before these paths run.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Base of the channel adapters. It talks to the SDK's backend (login verification and orders)
 * and turns the adapter's handler messages into IPritaTixCallback results: 5 paid, 6 pay failed
 * (resultMsg in the message data), 7 logged out, 8 quit.
 */
public abstract class ChannelSdkBase {

	/**
	 * A path relative to the server; request prefixes it with the serverUrl setting.
	 */
	private static final String ORDER_URL = "/sdk/order/create";

	protected Activity mActivity;
	protected String mDebugMode;
	/**
	 * Never assigned in this class, so the subclass must set it before any result is delivered, or
	 * the handler and notify methods throw NullPointerException.
	 */
	protected IPritaTixCallback mIPritaTixCallback;
	/**
	 * A path that request appends to serverUrl, as with ORDER_URL.
	 */
	protected String mLoginVerifyUrl;
	protected boolean isJysChannel;
	/**
	 * The signed-in user id. A successful loginVerify sets it, message 7 clears it, and payFormat
	 * sends it with every order.
	 */
	private String mUserId = "";

	/**
	 * Bound to the main looper, so a message sent from any thread delivers its result on the UI
	 * thread.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Falls back to "" when the message has no resultMsg.
			String resultMsg = msg.getData().getString("resultMsg", "");
			switch (msg.what) {
				case 5 :
					mIPritaTixCallback.payCallBack(result("1", resultMsg));
					break;
				case 6 :
					// A failure with no text uses the app's lt_pay_fail_msg string resource.
					payFailNotify(resultMsg.isEmpty() ? ResUtil.getString(mActivity, "lt_pay_fail_msg") : resultMsg);
					break;
				case 7 :
					// The id is cleared before the game hears of the logout, so an order placed
					// afterwards carries userId "".
					mUserId = "";
					mIPritaTixCallback.loginOutCallBack(result("1", resultMsg));
					break;
				case 8 :
					mIPritaTixCallback.quitCallBack(result("1", resultMsg));
					break;
				// Any other code is ignored.
				default :
			}
		}
	};

	/**
	 * Turns the server's accepted login answer into a Bundle, whose "userId" becomes mUserId.
	 */
	public interface IChannelLoginData {
		Bundle onLoginVerify(Map<String, String> data);
	}

	/**
	 * Turns the server's order answer into the Bundle handed to doChannelPay; generateOrder writes
	 * into it, so it can't be null.
	 */
	public interface IChannelPayData {
		Bundle onGenerateOrder(Map<String, String> data);
	}

	public ChannelSdkBase(Activity activity, String debugMode) {
		mActivity = activity;
		mDebugMode = debugMode;
		// Only the exact text "true" turns this on; "TRUE" or a missing setting leave it false.
		isJysChannel = "true".equals(PropertiesUtil.getPropertiesValue("isJysChannel"));
	}

	public abstract void init(Callable<Boolean> callback);

	public abstract void doSdkLogin(IPritaTixCallback callback);

	public abstract void doSdkPay(String paramsBean, IPritaTixCallback callback);

	/**
	 * Called by generateOrder on the main looper, with the subclass's bundle plus pritatixNo.
	 */
	public abstract void doChannelPay(Bundle orderData);

	public abstract void doSdkLogout(IPritaTixCallback callback);

	public abstract void doSdkQuit(IPritaTixCallback callback);

	public abstract void loginReport(String data);

	public abstract void createRoleReport(String data);

	public abstract void levelUpReport(String data);

	/** The login verification params: a mutable map holding the channel number. */
	protected Map<String, Object> getVerifyParams() {
		// A new map on each call, so payFormat can extend it without touching other callers'
		// params.
		Map<String, Object> params = new HashMap<>();
		params.put("channelNo", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
		return params;
	}

	/**
	 * Posts the params to the server's mLoginVerifyUrl. When it accepts them, the user id comes
	 * from loginData's bundle and the game gets status "1" with the server's token.
	 */
	protected void loginVerify(Map<String, Object> params, final IChannelLoginData loginData) {
		request(mLoginVerifyUrl, params, new Callable<Map<String, String>>() {
			@Override
			public void call(Map<String, String> answer) {
				// Any status other than exactly "1", including the unreachable-server answer from
				// request, reports code -1 with the server's msg.
				if (!"1".equals(answer.get("status"))) {
					loginFailNotify(-1, answer.get("msg"));
					return;
				}
				// The subclass sees the whole answer map and decides the user id, which is stored
				// before the game is told.
				mUserId = loginData.onLoginVerify(answer).getString("userId");
				Map<String, String> result = new HashMap<>();
				result.put("status", "1");
				result.put("userId", mUserId);
				result.put("token", answer.get("token"));
				result.put("channelNo", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
				// memo carries the server's msg on success as well as on failure.
				result.put("memo", answer.get("msg"));
				mIPritaTixCallback.loginCallBack(JsonUtil.getInstance().toJson(result));
			}
		});
	}

	protected void loginFailNotify(int code, String msg) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "login failed: " + msg);
		mIPritaTixCallback.loginCallBack(result(String.valueOf(code), msg));
	}

	/**
	 * Reads the pay string that the game builds; its 'money' is the order's amount and its
	 * 'zoneId' the game area. Null when the string can't be read.
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> getPayParams(String paramsBean) {
		// Gson gives numbers as Double. For example, {"money":6,"zoneId":"1"} gives amount 6.0 and
		// gameArea "1". An empty string parses to null and is returned as null.
		try {
			Map<String, Object> params = JsonUtil.getInstance().fromJson(paramsBean, Map.class);
			if (params != null) {
				// The values are copied, not moved, so money and zoneId stay in the map; a missing
				// key puts null under the new name.
				params.put("amount", params.get("money"));
				params.put("gameArea", params.get("zoneId"));
			}
			return params;
		} catch (RuntimeException e) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "pay params unreadable: " + e.getMessage());
			return null;
		}
	}

	/** The order request: the pay params with the channel number and the signed-in user. */
	protected Map<String, Object> payFormat(Map<String, Object> payParams) {
		// Because the map starts from getVerifyParams, a channelNo inside the pay params overrides
		// the settings value, while userId is put last and always comes from mUserId.
		Map<String, Object> order = getVerifyParams();
		order.putAll(payParams);
		order.put("userId", mUserId);
		return order;
	}

	/**
	 * Posts the order to the server. Its pritatixNo, with payData's bundle, goes to doChannelPay;
	 * a refusal fails the payment.
	 */
	protected void generateOrder(Map<String, Object> order, final IChannelPayData payData) {
		request(ORDER_URL, order, new Callable<Map<String, String>>() {
			@Override
			public void call(Map<String, String> answer) {
				// As with login, any status other than "1", an unreachable server included, ends
				// as a pay result with status "0".
				if (!"1".equals(answer.get("status"))) {
					payFailNotify(answer.get("msg"));
					return;
				}
				Bundle orderData = payData.onGenerateOrder(answer);
				// pritatixNo is added after onGenerateOrder, so it overwrites any value the
				// subclass put under that key.
				orderData.putString("pritatixNo", answer.get("pritatixNo"));
				doChannelPay(orderData);
			}
		});
	}

	protected void payFailNotify(String msg) {
		mIPritaTixCallback.payCallBack(result("0", msg));
	}

	public void accountCenter(IPritaTixCallback callback) {
		notSupported("accountCenter");
	}

	public void helper(String level, String roleName, String zoneName, IPritaTixCallback callback) {
		notSupported("helper");
	}

	public void helperUnLogin(IPritaTixCallback callback) {
		notSupported("helperUnLogin");
	}

	public void showHelpPage() {
		notSupported("showHelpPage");
	}

	public void onStart() {
		lifecycle("onStart");
	}

	public void onResume() {
		lifecycle("onResume");
	}

	public void onPause() {
		lifecycle("onPause");
	}

	public void onStop() {
		lifecycle("onStop");
	}

	public void onRestart() {
		lifecycle("onRestart");
	}

	public void onNewIntent(Intent intent) {
		lifecycle("onNewIntent");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		lifecycle("onActivityResult " + requestCode + " " + resultCode);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		lifecycle("onRequestPermissionsResult " + requestCode);
	}

	public void onDestroy() {
		lifecycle("onDestroy");
	}

	private void lifecycle(String event) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " " + event);
	}

	private void notSupported(String function) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " does not support " + function);
	}

	/**
	 * Builds the JSON the game receives. For example, result("1", "") gives status "1" with an
	 * empty resultMsg; HashMap doesn't fix the key order.
	 */
	private String result(String status, String resultMsg) {
		Map<String, String> result = new HashMap<>();
		result.put("status", status);
		result.put("resultMsg", resultMsg);
		return JsonUtil.getInstance().toJson(result);
	}

	/**
	 * POSTs the params as JSON to the server on a thread of its own; the answer (status "0" with
	 * a msg when the server can't be reached) is handled on the main looper.
	 */
	@SuppressWarnings("unchecked")
	private void request(final String path, final Map<String, Object> params, final Callable<Map<String, String>> onAnswer) {
		// Each request gets a new thread named pritatix-request, and concurrent requests are not
		// ordered against one another.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> answer;
				try {
					// A serverUrl without a protocol makes new URL throw MalformedURLException,
					// which becomes the status "0" answer below.
					HttpURLConnection connection = (HttpURLConnection) new URL(PropertiesUtil.getPropertiesValue("serverUrl") + path).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(JsonUtil.getInstance().toJson(params).getBytes(StandardCharsets.UTF_8));
					}
					// getInputStream throws for HTTP error statuses, so those also end as the
					// status "0" answer.
					try (InputStream in = connection.getInputStream()) {
						// An empty body makes next() throw NoSuchElementException, a
						// RuntimeException that is caught below.
						answer = JsonUtil.getInstance().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Map.class);
					}
				} catch (IOException | RuntimeException e) {
					answer = new HashMap<>();
					answer.put("status", "0");
					answer.put("msg", "server unreachable: " + e.getMessage());
				}
				final Map<String, String> received = answer;
				// Posting to the main-looper handler keeps onAnswer, and every callback it fires,
				// on the UI thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onAnswer.call(received);
					}
				});
			}
		}, "pritatix-request").start();
	}
}
