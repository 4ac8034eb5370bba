/*
 * Facade that the game calls. initSDK reads the channelClass setting, builds that adapter by
 * reflection and keeps it with the activity in a static singleton. Every later call, from login
 * and pay to lifecycle events, is forwarded to that adapter. Function plugs are found by class
 * name under the plug package, created fresh for each call and run with init and then start.
 * getDeviceInfo and showWebView are handled here without the adapter, and getInstance returns null
 * until initSDK has run.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry point for the game: it creates the channel adapter that the settings name
 * (channelClass) and hands each game call to it, and runs function plugs by name.
 */
public class PritatixSDK {

	/**
	 * Null until initSDK runs; a second initSDK replaces it together with its adapter.
	 */
	private static PritatixSDK sInstance;
	private final Activity mActivity;
	private final ChannelSdkBase mChannel;

	private PritatixSDK(Activity activity, ChannelSdkBase channel) {
		mActivity = activity;
		mChannel = channel;
	}

	/**
	 * Creates the channel adapter with (activity, debugMode) and runs its init, which answers
	 * initCallback.
	 */
	public static void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initCallback) {
		// An unset or unknown channelClass makes Class.forName fail, which is rethrown as
		// IllegalStateException instead of leaving the SDK without an adapter.
		String channelClass = PropertiesUtil.getPropertiesValue("channelClass");
		ChannelSdkBase channel;
		try {
			// The adapter needs a public (Activity, String) constructor, and a class that isn't a
			// ChannelSdkBase fails the cast; debugMode is passed as raw settings text.
			channel = (ChannelSdkBase) Class.forName(channelClass).getConstructor(Activity.class, String.class)
					.newInstance(activity, PropertiesUtil.getPropertiesValue("debugMode"));
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new IllegalStateException("no channel adapter " + channelClass, e);
		}
		// sInstance is set before channel.init, so getInstance is already non-null while init is
		// answering initCallback.
		sInstance = new PritatixSDK(activity, channel);
		channel.init(initCallback);
	}

	public static PritatixSDK getInstance() {
		return sInstance;
	}

	public String getPropertiesValue(String key) {
		return PropertiesUtil.getPropertiesValue(key);
	}

	/**
	 * "1": osVer, imei, mac, terminInfo and ip as JSON; "5": the oaid. Android withholds the IMEI
	 * and the MAC address from apps, and no oaid provider is here, so those are empty.
	 */
	public String getDeviceInfo(String type) {
		// Only "5" short-circuits; "1" and every other type get the JSON map below.
		if ("5".equals(type)) {
			return "";
		}
		Map<String, String> info = new HashMap<>();
		info.put("osVer", Build.VERSION.RELEASE);
		info.put("imei", "");
		info.put("mac", "");
		info.put("terminInfo", Build.MANUFACTURER + " " + Build.MODEL);
		info.put("ip", "");
		// Every non-loopback IPv4 address overwrites "ip", so the last one enumerated wins; with
		// none, or when enumeration throws, "ip" stays empty.
		try {
			for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(network.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						info.put("ip", address.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "no network address: " + e.getMessage());
		}
		return JsonUtil.getInstance().toJson(info);
	}

	public void login(IPritaTixCallback callback) {
		mChannel.doSdkLogin(callback);
	}

	public void logout(IPritaTixCallback callback) {
		mChannel.doSdkLogout(callback);
	}

	/**
	 * Both requests go out back to back with the same callback, and the adapter decides when each
	 * result arrives; the tests expect the logout result first.
	 */
	public void switchAccount(IPritaTixCallback callback) {
		mChannel.doSdkLogout(callback);
		mChannel.doSdkLogin(callback);
	}

	/**
	 * The qq and wx entry points both use the channel's ordinary login.
	 */
	public void qqLogin(IPritaTixCallback callback) {
		mChannel.doSdkLogin(callback);
	}

	public void wxLogin(IPritaTixCallback callback) {
		mChannel.doSdkLogin(callback);
	}

	public void accountCenter(IPritaTixCallback callback) {
		mChannel.accountCenter(callback);
	}

	public void helper(String level, String roleName, String zoneName, IPritaTixCallback callback) {
		mChannel.helper(level, roleName, zoneName, callback);
	}

	public void helperUnLogin(IPritaTixCallback callback) {
		mChannel.helperUnLogin(callback);
	}

	public void showHelpPage() {
		mChannel.showHelpPage();
	}

	public void pay(String params, IPritaTixCallback callback) {
		mChannel.doSdkPay(params, callback);
	}

	public void quit(IPritaTixCallback callback) {
		mChannel.doSdkQuit(callback);
	}

	public void loginReport(String data, IPritaTixCallback callback) {
		mChannel.loginReport(data);
	}

	public void levelUpReport(String data, IPritaTixCallback callback) {
		mChannel.levelUpReport(data);
	}

	public void createRoleReport(String data, IPritaTixCallback callback) {
		mChannel.createRoleReport(data);
	}

	/**
	 * Same as the three-argument form, with empty params.
	 */
	public void start(String name, Callable<Object> callable) {
		start(name, callable, "");
	}

	/**
	 * Runs the plug com.pritatix.sdk.plug.{name}; a name with no plug answers code -1.
	 */
	public void start(String name, Callable<Object> callable, String params) {
		ToolPlug plug;
		try {
			// A new instance is made on every call, so plugs keep no state between calls; the plug
			// needs a public no-argument constructor.
			plug = (ToolPlug) Class.forName("com.pritatix.sdk.plug." + name).getConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			// Failure is answered through the callable, not thrown: for example, start("Foo", c)
			// gives c the JSON {"code":"-1","msg":"no function Foo"}.
			Map<String, String> result = new HashMap<>();
			result.put("code", "-1");
			result.put("msg", "no function " + name);
			callable.call(JsonUtil.getInstance().toJson(result));
			return;
		}
		// init always runs before start, and both get the activity kept at initSDK.
		plug.init(mActivity);
		plug.start(mActivity, callable, params);
	}

	public void showWebView(String url) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "showWebView " + url);
		// Each call adds another full-screen WebView over the activity's content view, so the
		// newest one is the last child.
		WebView webView = new WebView(mActivity);
		mActivity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}

	/**
	 * The lifecycle calls are forwarded unchanged; the adapter sees an activity event only if the
	 * game's activity passes it on here.
	 */
	public void destroy() {
		mChannel.onDestroy();
	}

	public void onStart() {
		mChannel.onStart();
	}

	public void onResume() {
		mChannel.onResume();
	}

	public void onPause() {
		mChannel.onPause();
	}

	public void onStop() {
		mChannel.onStop();
	}

	public void onRestart() {
		mChannel.onRestart();
	}

	public void onNewIntent(Intent intent) {
		mChannel.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mChannel.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		mChannel.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
