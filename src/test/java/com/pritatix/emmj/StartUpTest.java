/*
 * Robolectric tests of the app's start-up path. They check the messages sent to Unity after
 * launch, login with appId removed from the xiaomi channel config, lifecycle and result callbacks
 * showing up as XiaomiSdkUser lines in the SDK log, closing that finishes the activity only once
 * exitGame is 1, and the parent of an InMemoryDexClassLoader. Tests that change settings relaunch
 * with UnityStart.launch and call UnityStart.settle before asserting, so that main-looper tasks
 * and any request thread have finished.
 */
package com.pritatix.emmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alipay.sdk.m.dexloader.b$$ExternalSyntheticApiModelOutline0;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.util.PropertiesUtil;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import dalvik.system.InMemoryDexClassLoader;

public class StartUpTest extends AppTest {

	@Test
	public void startInitsTheXiaomiChannelAndReportsTheSettingsToUnity() {
		// Nothing is called in this test, so these messages are expected to come from the launch
		// done before it.
		assertEquals(Arrays.asList("110006"), sent("OnPritatixChannelNo"));
		assertEquals(Arrays.asList("pritatix"), sent("OnPritatixMedia"));
		assertEquals(Arrays.asList("true"), sent("OnPritatixSdkExit"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void appIdFallsBackToTheManifestMetaData() throws Exception {
		// Removing appId before the relaunch means the new start reads the channel config without
		// it, yet the login must still reach the backend, which answers status 0 for an empty
		// appId.
		SdkConfigManager.getInstanse().getChannelConfig("xiaomi").remove("appId");
		app = UnityStart.launch();
		MainActivity.OnCmdLogin("xiaomi");
		// Login sends its request on another thread, so without settle the login result may not
		// have been sent to Unity yet.
		UnityStart.settle();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(1, sent("OnLoginResult").size());
	}

	@Test
	public void lifecycleReachesTheChannelAdapter() {
		MainActivity activity = (MainActivity) app.get();
		app.pause().stop().restart().start().resume().newIntent(new Intent());
		activity.onActivityResult(7, 0, null);
		// Empty arrays are enough, because the expected log line carries only the request code.
		activity.onRequestPermissionsResult(9, new String[0], new int[0]);
		// containsAll ignores order and any extra log lines.
		assertTrue(sdkLog().containsAll(Arrays.asList("XiaomiSdkUser onPause", "XiaomiSdkUser onStop",
				"XiaomiSdkUser onRestart", "XiaomiSdkUser onStart", "XiaomiSdkUser onResume",
				"XiaomiSdkUser onNewIntent", "XiaomiSdkUser onActivityResult 7 0",
				"XiaomiSdkUser onRequestPermissionsResult 9")));
	}

	@Test
	public void closeQuitsThroughTheChannelOnlyWhenExitGameIsOne() throws Exception {
		app.pause().stop().destroy();
		UnityStart.settle();
		// Under the default exitGame setting, destroy reaches the adapter but does not finish the
		// activity.
		assertFalse(app.get().isFinishing());
		assertTrue(sdkLog().contains("XiaomiSdkUser onDestroy"));

		// PROPERTIES is a private static field, so reflection is the only way to change exitGame
		// in the Properties object that PropertiesUtil holds; the relaunch that follows makes a
		// new activity under that setting.
		Field settings = PropertiesUtil.class.getDeclaredField("PROPERTIES");
		settings.setAccessible(true);
		((Properties) settings.get(null)).setProperty("exitGame", "1");
		app = UnityStart.launch();
		app.pause().stop().destroy();
		UnityStart.settle();
		assertTrue(app.get().isFinishing());
	}

	@Test
	public void inMemoryDexLoaderHasTheGivenParent() {
		ClassLoader parent = getClass().getClassLoader();
		// The buffer holds zero bytes; only the parent link is asserted.
		InMemoryDexClassLoader loader = b$$ExternalSyntheticApiModelOutline0.m(ByteBuffer.allocate(0), parent);
		assertSame(parent, loader.getParent());
	}
}
