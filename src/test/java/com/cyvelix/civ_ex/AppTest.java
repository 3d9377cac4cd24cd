package com.cyvelix.civ_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.civ_ex.activity.GuaDanActivity;
import com.cyvelix.civ_ex.activity.HomeActivity;
import com.cyvelix.civ_ex.activity.LoginActivity;
import com.cyvelix.civ_ex.activity.MainActivity;
import com.cyvelix.civ_ex.activity.QuotationActivityGroup;
import com.cyvelix.civ_ex.activity.QuotationListActivity;
import com.cyvelix.civ_ex.activity.RenGouActivity;
import com.cyvelix.civ_ex.client.ClientInputThread;
import com.cyvelix.civ_ex.client.Task;
import com.cyvelix.civ_ex.service.CivexService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import stubs.WebServer;

/**
 * The app as it joins itself: the stand-in servers run, MainActivity starts from the launcher, the
 * service it asks for is created and connects. Each test drives the screens from there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MainActivity main;
	protected CivexService service;

	@BeforeClass
	public static void servers() {
		// Started once for the whole class, before any test's launch opens a connection.
		WebServer.start();
	}

	@Before
	public void launch() {
		// a new process starts with these empty (the JVM keeps the statics that earlier tests' screens set)
		QuotationListActivity.mQuotationList.clear();
		QuotationListActivity.currentQuotationIndex = 0;
		GuaDanActivity.mGuaDanList.clear();
		GuaDanActivity.currentGuaDanIndex = 0;
		RenGouActivity.hasShowPopHint = false;
		CIV_EXApplication.CUSTOMERCODE = null;
		// setup() runs create, start and resume; the service that MainActivity asks for is only
		// recorded, so it is built by hand below.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CivexService.class.getName(), started.getComponent().getClassName());
		// Built from the very intent MainActivity started, so it sees the same extras.
		service = Robolectric.buildService(CivexService.class, started).create().get();
		// the state is set first (on the main thread); the broadcast comes last, after the threads and heartbeat
		waitFor(() -> broadcast("com_civ_ex_service_msg_connetsuccess"));
	}

	/** Ends this test's connection without the service's own onDestroy, which exits the JVM. */
	@After
	public void shutDown() throws Exception {
		// Waits for the connected state, so the fields read below belong to this test's
		// connection.
		waitFor(() -> CIV_EXApplication.connServiceState.get());
		Timer heartbeat = ReflectionHelpers.getField(service, "heartbeatTimer");
		// A cancelled Timer runs no more tasks, so no heartbeat follows the socket's close.
		heartbeat.cancel();
		ClientInputThread input = ReflectionHelpers.getField(service, "clientInputThread");
		input.closeThread();
		// A callback that returns true marks each message handled, so whatever the input thread
		// still reads is dropped instead of reaching the service.
		ReflectionHelpers.setField(input, "serviceHandler", new Handler(Looper.getMainLooper(), m -> true));
		Task exit = new Task();
		exit.type = Task.Type.EXIT;
		exit.data = 0;
		// An EXIT task, so whatever takes from sendQueue gets one more item and is not left
		// waiting.
		CIV_EXApplication.sendQueue.add(exit);
		// Reset so the next test's shutDown waits for its own connection to turn this true again.
		CIV_EXApplication.connServiceState.set(false);
		Object client = ReflectionHelpers.getField(service, "mClient");
		((java.net.Socket) ReflectionHelpers.getField(client, "clientSocket")).close();
	}

	/** Runs the main looper until the condition holds (ten seconds at most). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Posted main-thread work runs before each check, so the condition sees what handlers
			// did.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so one that holds at the last moment still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The sleep gives the service's threads time to read and post.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Whether a timer has been cancelled: a running one takes another task. */
	public static boolean cancelled(Timer timer) {
		try {
			// A cancelled Timer throws IllegalStateException on schedule; a live one takes a no-op
			// 60 s out, too late to run within a test.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/** Runs the main looper for a while, for what is not to happen. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// With an always-true condition, waitFor idles the main looper exactly once.
			waitFor(() -> true);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The activity the app asked to start last (any screen), built and shown as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> type) {
		// This removes the intent from the record, so the same start is never returned twice.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when the view has no click listener, so the click must reach
		// a handler.
		assertTrue(view.performClick());
		waitFor(() -> true);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected HomeActivity home() {
		return (HomeActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_HOME);
	}

	/** The Quotation tab's activity group. */
	protected QuotationActivityGroup group() {
		return (QuotationActivityGroup) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_QUOTATION);
	}

	/** The screen the Quotation tab shows. */
	protected Activity shown() {
		return group().getLocalActivityManager().getCurrentActivity();
	}

	/** Whether the app has sent a broadcast with this action. */
	public static boolean broadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		synchronized (sent) { // the service's input thread adds to the list while this reads it
			return sent.stream().anyMatch(i -> action.equals(i.getAction()));
		}
	}

	/** Waits until the app has asked to start an activity. */
	public static void started() {
		// Peeks without removing, so next() can still take the intent.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	/** Types into a field as a user does, who first taps it (the screens' clear buttons follow the focus). */
	public static void enter(Activity activity, int id, String text) {
		activity.findViewById(id).requestFocus();
		type(activity, id, text);
	}

	/** The login screen the app has just opened: fills it in and logs in as a user would. */
	public static void logIn(String userid, String password) {
		LoginActivity login = next(LoginActivity.class);
		enter(login, R.id.et_account, userid);
		enter(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		// Both must hold: the login took effect and the login screen closed itself.
		waitFor(() -> CIV_EXApplication.instance.isUserLogin() && login.isFinishing());
	}

	/** Waits for this toast; if it does not come, fails with the one that did. */
	public static void waitForToast(String text) {
		try {
			// String.valueOf turns a missing toast (null) into "null", so the check never throws
			// before a toast exists.
			waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		} catch (AssertionError e) {
			// Only gives a message naming the toast that did come.
			assertEquals(text, String.valueOf(ShadowToast.getTextOfLatestToast()));
		}
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The resource an image shows was made from. */
	public static int drawn(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	public static int drawn(Activity activity, int id) {
		return drawn((ImageView) activity.findViewById(id));
	}

	public static String loadedUrl(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** The view of a list's row, as its adapter makes it. */
	public static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row instead of reusing one.
		return list.getAdapter().getView(position, null, list);
	}

	public static void clickRow(ListView list, int position) {
		// The row's id is passed as its position.
		list.performItemClick(row(list, position), position, position);
		waitFor(() -> true);
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, with no meta state; the event is recycled once
		// dispatched and must not be used after.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
