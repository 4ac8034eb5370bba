/*
 * Base for the app's Robolectric tests. Before each test it clears the recorded Unity messages and
 * launches the app. Afterwards it restores the channel's login, pay and exit result codes, so a
 * code set by one test doesn't carry into the next. The helpers read what each Unity receiver got
 * and the SDK's debug log.
 */
package com.pritatix.emmj;

import android.app.Activity;

import com.pritatix.sdk.util.ConstantUtil;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Each test starts the app as the launcher does; Unity's messages are read from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<? extends Activity> app;

	@Before
	public void launch() throws Exception {
		UnityPlayer.sent.clear();
		app = UnityStart.launch();
	}

	@After
	public void resetChannel() {
		MiCommplatform.loginCode = 0;
		MiCommplatform.payCode = -18004;
		MiCommplatform.exitCode = 10001;
	}

	/** The texts that Unity's receiver got, in order. */
	protected static List<String> sent(String receiver) {
		// Messages are recorded as "receiver text"; for example, "OnLoginResult {...}" yields
		// "{...}" for the receiver OnLoginResult.
		return UnityPlayer.sent.stream().filter(m -> m.startsWith(receiver + " "))
				.map(m -> m.substring(receiver.length() + 1)).collect(Collectors.toList());
	}

	protected static JSONObject lastJson(String receiver) throws Exception {
		List<String> texts = sent(receiver);
		// Throws IndexOutOfBoundsException when the receiver got nothing.
		return new JSONObject(texts.get(texts.size() - 1));
	}

	/** The SDK's log lines. */
	protected static List<String> sdkLog() {
		return ShadowLog.getLogsForTag(ConstantUtil.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
	}
}
