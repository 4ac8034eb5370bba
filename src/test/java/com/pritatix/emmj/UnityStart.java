/*
 * Drives MainActivity from a list of calls. run launches the app, invokes each listed static
 * method by name, and settles after every call, so the messages each call produces are printed
 * before the next line runs. launch starts the loopback backend on the serverUrl port and then the
 * manifest's launcher activity. settle waits for the main looper and the request thread.
 * StartUpTest uses both of these to relaunch and to wait.
 */
package com.pritatix.emmj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import backend.SdkBackendServer;
import com.pritatix.sdk.util.PropertiesUtil;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does Unity's part. Run with -Dtest=UnityStart -Dcalls=FILE; each line of FILE is a
 * static method of MainActivity and, after a space, its argument.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output to stdout, so SDK log lines appear between the "> " echoes
		// and the UnitySendMessage prints.
		ShadowLog.stream = System.out;
		ActivityController<? extends Activity> app = launch();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
			if (line.isBlank()) {
				continue;
			}
			System.out.println("> " + line);
			// A limit of 2 keeps spaces inside the argument: "OnCmdLogin xiaomi" gives the method
			// OnCmdLogin and the argument xiaomi, while "Foo a b" gives the argument "a b".
			String[] call = line.trim().split(" ", 2);
			// The first public method with that name wins, overloads included. An unknown name
			// throws NoSuchElementException and ends the run.
			Method method = Arrays.stream(MainActivity.class.getMethods())
					.filter(m -> m.getName().equals(call[0])).findFirst().orElseThrow();
			// The receiver is null, so only static methods work. A method with no parameters gets
			// no argument, and any other method gets one String, "" when the line has none. A
			// method that does not take exactly one String fails with IllegalArgumentException.
			method.invoke(null, method.getParameterCount() == 0 ? new Object[0] : new Object[] {call.length > 1 ? call[1] : ""});
			settle();
		}
		// Reports whether an exit call finished the activity before teardown runs.
		System.out.println("MainActivity finishing: " + app.get().isFinishing());
		app.pause().stop().destroy();
		settle();
	}

	/** Starts the backend stand-in, then the manifest's launcher activity under its application. */
	static ActivityController<? extends Activity> launch() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// The server is started before the activity is built, so requests sent at start-up find it
		// listening. Later launches reuse the server, because start returns early once one exists.
		SdkBackendServer.start(PropertiesUtil.getPropertiesValue("serverUrl"));
		// The launch intent is null when the manifest has no launcher activity, and getComponent
		// then throws.
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(activity, launcher).setup();
	}

	/** Runs the main looper until it is idle and no SDK request is in flight. */
	static void settle() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// There is no timeout, so a request thread that never ends makes settle loop forever.
		for (;;) {
			// idle runs every task already posted to the main looper. A request thread may post
			// its result afterwards, which is why the loop checks again.
			main.idle();
			boolean requesting = Thread.getAllStackTraces().keySet().stream()
					.anyMatch(thread -> "pritatix-request".equals(thread.getName()));
			// isIdle is checked after the thread scan, because a thread that ended between idle
			// and the scan may have posted a task that still has to run.
			if (!requesting && main.isIdle()) {
				return;
			}
			Thread.sleep(5);
		}
	}
}
