/*
 * Tests pay, quit and the role reports, using the channel's result codes that each test can set
 * and the orders the SDK backend records. Pay results are read from Unity's OnPayResult messages,
 * orders from SdkBackendServer.orders and reports from the SDK log. The codes are reset by AppTest
 * after each test.
 */
package com.pritatix.emmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.SdkBackendServer;
import com.pritatix.sdk.PritatixSDK;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayQuitReportTest extends AppTest {

	private static JSONObject pay(String productName) throws Exception {
		// A complete pay request in which only productName changes between calls.
		MainActivity.OnCmdPay("{\"price\":6.5,\"productName\":\"" + productName + "\",\"payId\":3,\"requestId\":\"r1\",\"extReserved\":\"x\",\"notifyUrl\":\"\"}");
		UnityStart.settle();
		return lastJson("OnPayResult");
	}

	@Test
	public void payIsUnpaidUnlessTheChannelSaysOtherwise() throws Exception {
		// With AppTest's default pay code, the payment fails, and the same message is also shown
		// as a toast.
		JSONObject result = pay("gems");
		assertEquals("0", result.getString("status"));
		assertEquals("支付取消", result.getString("resultMsg"));
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

		// Pay code 0 gives status "1", and -1 gives a different failure message.
		MiCommplatform.payCode = 0;
		assertEquals("1", pay("gems").getString("status"));
		MiCommplatform.payCode = -1;
		assertEquals("支付失败", pay("gems").getString("resultMsg"));
	}

	@Test
	public void unreadablePayParamsFailWithTheirCodes() throws Exception {
		// An empty params string and a non-numeric money fail with different codes in the message,
		// -2001 and -2002.
		PritatixSDK.getInstance().pay("", MainActivity.s_Instance.mSDKCallback);
		UnityStart.settle();
		assertEquals("支付失败(-2001)", lastJson("OnPayResult").getString("resultMsg"));
		PritatixSDK.getInstance().pay("{'money':'abc'}", MainActivity.s_Instance.mSDKCallback);
		UnityStart.settle();
		assertEquals("支付失败(-2002)", lastJson("OnPayResult").getString("resultMsg"));
	}

	@Test
	public void orderCarriesTheRoundedPriceAndTheGamesTextsWithQuotes() throws Exception {
		MainActivity.OnCmdSetPlayerData("{\"name\":\"O'Brien\",\"playerid\":\"42\"}");
		MainActivity.OnCmdPay("{\"price\":19.99,\"productName\":\"it's\",\"payId\":3,\"requestId\":\"r1\",\"extReserved\":\"a\\\"b'c\"}");
		UnityStart.settle();
		Map<?, ?> order = SdkBackendServer.orders.get(SdkBackendServer.orders.size() - 1);
		// A price of 19.99 arrives as amount "1999", so the order amount is in hundredths, and the
		// role name and product keep their quotes unescaped.
		assertEquals("1999", order.get("amount"));
		assertEquals("O'Brien", order.get("roleName"));
		assertEquals("it's", order.get("productName"));
		// extReserved travels inside the JSON string extInfo, under zdinfo.
		assertEquals("a\"b'c", new JSONObject((String) order.get("extInfo")).getString("zdinfo"));
		assertEquals("支付取消", lastJson("OnPayResult").getString("resultMsg"));
	}

	@Test
	public void quitFinishesOnlyOnExitCode10001() throws Exception {
		// Exit code 10000 leaves the activity running, and only 10001 finishes it.
		MiCommplatform.exitCode = 10000;
		MainActivity.OnCmdQuit("");
		UnityStart.settle();
		assertFalse(app.get().isFinishing());
		MiCommplatform.exitCode = 10001;
		MainActivity.OnCmdQuit("");
		UnityStart.settle();
		assertTrue(app.get().isFinishing());
	}

	@Test
	public void enterServerIsReportedOnceLevelUpAndCreateRoleEachTime() throws Exception {
		// Six state updates: a repeated enterServer must be reported only once, each levelUp and
		// createRole every time, and exitServer not at all.
		for (String state : new String[] {"enterServer", "enterServer", "levelUp", "levelUp", "createRole", "exitServer"}) {
			MainActivity.OnCmdSetPlayerData("{\"name\":\"Ann\",\"playerid\":\"42\",\"lv\":\"3\",\"state\":\"" + state + "\"}");
		}
		UnityStart.settle();
		// The report data every line should carry, built from the player data set above.
		String data = ":{'zoneId':'1','roleId':'42','roleName':'Ann','roleLevel':'3','zoneName':'emmj','roleCTime':''}";
		// Only log lines starting with doSdk are compared, and their order must match.
		assertEquals(Arrays.asList("doSdkLoginReport" + data, "doSdkLevelUpReport" + data,
				"doSdkLevelUpReport" + data, "doSdkCreateRoleReport" + data),
				sdkLog().stream().filter(line -> line.startsWith("doSdk")).collect(Collectors.toList()));
	}
}
