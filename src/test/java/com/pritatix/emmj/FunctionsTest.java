/*
 * Tests the game functions that don't involve login or pay: the ChannelStore plug, functions
 * without a plug, the web view, and the helper calls the channel adapter doesn't support. Each
 * test drives MainActivity's static command entry points and calls UnityStart.settle before it
 * reads Unity's messages or the SDK log.
 */
package com.pritatix.emmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class FunctionsTest extends AppTest {

	@Before
	public void startOnlyInstalledActivities() {
		// With checkActivities on, starting an activity that no installed app handles fails, which
		// is how the store test can see a missing market.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	private static String channelStoreCode() throws Exception {
		MainActivity.OnCmdSdkStartFunc("{\"funcName\":\"ChannelStore\",\"funcArg\":\"\"}");
		UnityStart.settle();
		// The answer has the form "name#json"; a split limit of 2 keeps any further '#' inside the
		// JSON.
		String[] result = sent("OnPritatixSdkStartFuncResult").get(0).split("#", 2);
		assertEquals("ChannelStore", result[0]);
		return new JSONObject(result[1]).getString("code");
	}

	@Test
	public void channelStoreOpensTheXiaomiMarket() throws Exception {
		ComponentName market = new ComponentName("com.xiaomi.market", "com.xiaomi.market.Details");
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Registers a market activity with a VIEW filter for the market scheme, so the store
		// intent resolves.
		packageManager.addActivityIfNotPresent(market);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		packageManager.addIntentFilterForActivity(market, filter);

		assertEquals("1", channelStoreCode());
		Intent opened = shadowOf(app.get()).getNextStartedActivity();
		assertEquals("com.xiaomi.market", opened.getPackage());
		assertEquals("market://details?id=com.pritatix.emmj", opened.getDataString());
	}

	@Test
	public void channelStoreWithoutTheMarketAnswersMinusFour() throws Exception {
		// Without that registration, the plug answers -4.
		assertEquals("-4", channelStoreCode());
	}

	@Test
	public void functionsWithoutAPlugAnswerMinusOne() throws Exception {
		// Neither function has a plug, so both should answer code -1, as start does for an unknown
		// name.
		MainActivity.OnCmdOpenTaptapCommunity("");
		MainActivity.OnCmdOpenMicroCommunity("");
		UnityStart.settle();
		assertEquals("-1", lastJson("OnPritatixTaptapCommunityResult").getString("code"));
		assertEquals("-1", lastJson("OnPritatixMicroCommunityResult").getString("code"));
	}

	@Test
	public void webViewLoadsTheUrl() throws Exception {
		MainActivity.OnCmdShowSdkWebview("https://example.com/help");
		UnityStart.settle();
		ViewGroup content = app.get().findViewById(android.R.id.content);
		// showWebView adds its view last, so the newest WebView is the last child of the content
		// view.
		WebView webView = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("https://example.com/help", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void accountCentreAndHelpersAreNotSupportedByXiaomi() throws Exception {
		MainActivity.OnCmdSdkAccountCenter();
		MainActivity.OnCmdSdkHelper();
		MainActivity.OnCmdSdkShowHelpPage();
		MainActivity.OnCmdSdkHelperUnLogin();
		UnityStart.settle();
		// notSupported logs the adapter's simple class name, so these lines also check which
		// adapter initSDK built.
		assertTrue(sdkLog().containsAll(Arrays.asList("XiaomiSdkUser does not support accountCenter",
				"XiaomiSdkUser does not support helper", "XiaomiSdkUser does not support showHelpPage",
				"XiaomiSdkUser does not support helperUnLogin")));
	}
}
