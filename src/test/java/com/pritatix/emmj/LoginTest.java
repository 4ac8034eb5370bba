/*
 * Tests login through the channel adapter and the SDK backend: the verified account reaching
 * Unity, the qq and wx routes, logout clearing the user, switching accounts, and the cases where
 * channel login fails or the server refuses verification. Each step sends a command through
 * MainActivity and settles before checking Unity's messages.
 */
package com.pritatix.emmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.pritatix.sdk.SdkConfigManager;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	private JSONObject login() throws Exception {
		MainActivity.OnCmdLogin("xiaomi");
		UnityStart.settle();
		return lastJson("OnLoginResult");
	}

	@Test
	public void loginSendsTheVerifiedAccountToUnity() throws Exception {
		JSONObject result = login();
		// The uid sent to Unity must be the same one the activity keeps.
		assertEquals(MainActivity.s_Instance.m_SdkUserId, result.getString("uid"));
		// Checks the shape of the backend's user id and session token, and that the channel number
		// comes from the settings.
		assertTrue(result.getString("uid").matches("\\d+"));
		assertTrue(result.getString("sid").matches("[0-9a-f]{64}"));
		assertEquals("110006", result.getString("channelNo"));
		assertEquals("true", result.getString("useSdkExit"));
		assertEquals("1", result.getString("androidid"));
	}

	@Test
	public void qqAndWxLoginUseTheChannelLogin() throws Exception {
		MainActivity.OnCmdQqLogin("");
		MainActivity.OnCmdWxLogin("");
		UnityStart.settle();
		// Each route gives exactly one login result.
		assertEquals(2, sent("OnLoginResult").size());
	}

	@Test
	public void logoutClearsTheUser() throws Exception {
		login();
		MainActivity.OnCmdLogout();
		UnityStart.settle();
		// The logout result reaches Unity as empty text, and the activity's user id is cleared.
		assertEquals(Arrays.asList(""), sent("OnLoginOutResult"));
		assertEquals("", MainActivity.s_Instance.m_SdkUserId);
	}

	@Test
	public void switchAccountLogsOutThenInWithANewSession() throws Exception {
		String firstSession = login().getString("sid");
		UnityPlayer.sent.clear();
		MainActivity.OnCmdSwitchAccount();
		UnityStart.settle();
		// The order matters: the logout result must come before the new login result.
		assertEquals(Arrays.asList("OnLoginOutResult", "OnLoginResult"),
				UnityPlayer.sent.stream().map(m -> m.split(" ")[0]).collect(Collectors.toList()));
		// The new login must bring a different session id.
		assertNotEquals(firstSession, lastJson("OnLoginResult").getString("sid"));
	}

	@Test
	public void failedChannelLoginOrRefusedVerificationSendsNothing() throws Exception {
		// With a failing channel login code, no login result is sent at all.
		MiCommplatform.loginCode = -102;
		MainActivity.OnCmdLogin("xiaomi");
		UnityStart.settle();
		assertEquals(0, sent("OnLoginResult").size());
		MiCommplatform.loginCode = 0;

		// No appId in the config or the manifest: init warns, and the server refuses the login.
		SdkConfigManager.getInstanse().getChannelConfig("xiaomi").remove("appId");
		Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.pritatix.emmj").applicationInfo.metaData;
		metaData.putString("lt_xiaomi_app_id", "lt=");
		// Relaunching runs the adapter's init again with the changed config and meta-data.
		app = UnityStart.launch();
		assertEquals("初始化参数出错(为空)", ShadowToast.getTextOfLatestToast());
		MainActivity.OnCmdLogin("xiaomi");
		UnityStart.settle();
		assertEquals(0, sent("OnLoginResult").size());
		// The refused login must leave m_SdkUserId empty.
		assertEquals("", MainActivity.s_Instance.m_SdkUserId);
	}
}
