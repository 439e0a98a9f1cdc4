package ao.unitel.android.musica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ao.unitel.android.musica.database.controllers.ArtistsController;
import ao.unitel.android.musica.database.controllers.VideosController;
import ao.unitel.android.musica.utils.NetworkUtils;

import feedservice.FeedServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.android.sapokit.analytics.saobject.Event;

/**
 * Does the host's part for tests and the launcher: serves the sample feeds on loopback, points
 * the app at them, starts the launcher activity and waits for its background work.
 */
public class AppHarness {

	private static FeedServer server;

	/** Starts the feed stand-in once per JVM and sends the app's requests to it. */
	public static String serveFeeds() throws IOException {
		if (server == null) {
			server = FeedServer.start(0);
		}
		System.setProperty(NetworkUtils.SERVER_PROPERTY, server.getBaseUrl());
		return server.getBaseUrl();
	}

	/** Starts the activity the manifest names as launcher, as a fresh process would. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		VideosController.setFirstTime(1, true);
		VideosController.setFirstTime(2, true);
		ArtistsController.setFirstTime(true);
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
		Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, main).setup();
	}

	/**
	 * Runs the main looper, and draws the activity's window as the screen would (which moves
	 * sliding panes), until the condition holds, for at most ten seconds.
	 */
	public static boolean waitFor(Activity activity, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (activity != null) {
				View window = activity.getWindow().getDecorView();
				window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
			}
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * Runs the main looper until every thread of the tracker is free at once with nothing queued,
	 * so each store and dispatch given to it has run.
	 */
	public static void settle(Tracker tracker) throws Exception {
		ThreadPoolExecutor executor = (ThreadPoolExecutor) field(tracker, "executor");
		do {
			shadowOf(Looper.getMainLooper()).idle();
			final CyclicBarrier free = new CyclicBarrier(executor.getMaximumPoolSize() + 1);
			for (int i = 0; i < executor.getMaximumPoolSize(); i++) {
				executor.execute(() -> {
					try {
						free.await();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
			}
			free.await(5, TimeUnit.SECONDS);
		} while (!shadowOf(Looper.getMainLooper()).isIdle());
	}

	/**
	 * Once the default tracker has run what it was given, returns its pending analytics events
	 * as JSON and empties them.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> takeEvents() throws Exception {
		Tracker tracker = SapoAnalytics.getInstance(RuntimeEnvironment.getApplication()).getDefaultTracker();
		settle(tracker);
		Map<Integer, Event> events = (Map<Integer, Event>) field(tracker, "eventList");
		List<String> json = new ArrayList<String>();
		for (Event event : events.values()) {
			json.add(event.toJson(4));
		}
		events.clear();
		return json;
	}

	/** The value of a private field of the object. */
	public static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The texts of the visible views, then the latest dialog and toast. */
	public static String describe(Activity activity) {
		StringBuilder screen = new StringBuilder();
		appendTexts(activity.getWindow().getDecorView(), screen, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen.append("dialog:\n");
			appendTexts(dialog.getWindow().getDecorView(), screen, true);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return screen.toString();
	}

	/** The texts of the view and its children; visibleOnly leaves out what isn't shown. */
	public static void appendTexts(View view, StringBuilder screen, boolean visibleOnly) {
		if (visibleOnly && !view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			screen.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				appendTexts(((ViewGroup) view).getChildAt(i), screen, visibleOnly);
			}
		}
	}
}
