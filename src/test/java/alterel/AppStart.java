package alterel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuItemCompat;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: plays Android's part. It creates the manifest's application, starts the
 * launcher activity through its launcher intent, then runs the actions given in -Dactions
 * (separated by ';') and prints what each screen shows after each one.
 * Actions: tap:TEXT[#N], type:TEXT (into the first empty field, or the focused one; type:HINT:TEXT into
 * the field with that hint), back, menu
 * (lists the options menu), menu:TEXT (taps a menu item), answer:ok|cancel[:FILE] (the last
 * system prompt the app opened), wait:SECONDS, broadcast:ACTION, network:off|on.
 * While it waits or settles, it sends each alarm the app set once its time has come.
 * It is also what the tests use to drive the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class AppStart {
	public final Application app = withData();
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	public final List<Intent> outside = new ArrayList<>();
	private Intent pendingPrompt;
	private Activity promptFrom;
	/** Set once the app has called System.exit: the host ends the app's process then. */
	public Integer exitCode;

	/** Android ends the process when the app exits; here the JVM must go on, so exit is refused. */
	@SuppressWarnings("removal")
	private static void trapExit() {
		if (!(System.getSecurityManager() instanceof ExitTrap)) {
			System.setSecurityManager(new ExitTrap());
		}
	}

	@SuppressWarnings("removal")
	static final class ExitTrap extends SecurityManager {
		@Override
		public void checkPermission(java.security.Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
				if (frame.getClassName().startsWith("alterel.app.")) {
					throw new AppExit(status);
				}
			}
		}
	}

	static final class AppExit extends SecurityException {
		final int status;

		AppExit(int status) {
			super("the app asked to exit");
			this.status = status;
		}
	}

	/**
	 * -Ddata=DIR keeps the app's data (preferences, files) from one run to the next, as a device does:
	 * it is in place before the application is created (AppStart's own run creates it lazily).
	 */
	private static Application withData() {
		final String data = System.getProperty("data", "");
		if (!data.isEmpty()) {
			try {
				copy(new File(data), RuntimeEnvironment.getTempDirectory().createIfNotExists("com.fortinet.alterel_vpn-dataDir").toFile());
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void run() throws java.io.IOException {
		final String data = System.getProperty("data", "");
		start();
		print("start");
		final String actions = System.getProperty("actions", "");
		for (String action : actions.split(";")) {
			if (!action.trim().isEmpty()) {
				act(action.trim());
				print(action.trim());
			}
		}
		if (!data.isEmpty()) {
			copy(app.getDataDir(), new File(data));
		}
	}

	private static void copy(File from, File to) throws java.io.IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (String name : from.list()) {
				copy(new File(from, name), new File(to, name));
			}
		} else if (from.isFile()) {
			java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
					java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
		}
	}

	/** -Dboot: the device has just booted, so the system sends BOOT_COMPLETED instead of a launcher tap. */
	public boolean boot = Boolean.getBoolean("boot");

	/** Starts the launcher activity as the home screen does. */
	public AppStart start() {
		trapExit();
		// Android starts the manifest's providers with the process (WorkManager's initializer).
		if (androidx.work.impl.WorkManagerImpl.getInstance() == null) {
			Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class,
					app.getPackageName() + ".androidx-startup");
		}
		// The token app (its stand-in) is installed on this device.
		Robolectric.setupContentProvider(stubs.otp.TokenProvider.class, stubs.otp.TokenProvider.AUTHORITY);
		if (boot) {
			return act("broadcast:" + Intent.ACTION_BOOT_COMPLETED);
		}
		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch);
		settle();
		return this;
	}

	public AppStart act(String action) {
		final String[] parts = action.split(":", 2);
		final String arg = parts.length > 1 ? parts[1] : "";
		switch (parts[0]) {
		case "tap": tap(arg); break;
		case "type": type(arg); break;
		case "back": back(); break;
		case "menu": menu(arg); break;
		case "answer": answer(arg); break;
		case "wait": waitFor(Double.parseDouble(arg)); break;
		case "broadcast": app.sendBroadcast(new Intent(arg).setPackage(app.getPackageName())); break;
		case "network": network("on".equals(arg)); break;
		default: throw new IllegalArgumentException("unknown action " + action);
		}
		settle();
		return this;
	}

	public Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			final Activity a = activities.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/** The windows on screen, topmost first (dialogs over their activity). */
	@SuppressWarnings("unchecked")
	public List<View> windows() {
		final List<View> roots = new ArrayList<>();
		try {
			final Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			final Object instance = global.getMethod("getInstance").invoke(null);
			final java.lang.reflect.Field views = global.getDeclaredField("mViews");
			views.setAccessible(true);
			final List<View> all = new ArrayList<>();
			for (View v : (List<View>) views.get(instance)) {
				if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) {
					all.add(0, v);
				}
			}
			for (int i = activities.size() - 1; i >= 0; i--) {
				final Activity a = activities.get(i).get();
				for (View v : all) {
					if (!isActivityWindow(v) && ownerOf(v) == a) {
						roots.add(v);
					}
				}
				if (a.getWindow() != null && all.contains(a.getWindow().peekDecorView())) {
					roots.add(a.getWindow().peekDecorView());
				}
			}
			for (View v : all) {
				if (!roots.contains(v)) {
					roots.add(0, v);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return roots;
	}

	/** Texts of the topmost window, one per view; buttons in [], fields in <>, checks with [x]/[ ]. */
	public List<String> screen() {
		final List<String> lines = new ArrayList<>();
		final List<View> roots = windows();
		if (!roots.isEmpty()) {
			collect(roots.get(0), lines);
		}
		return lines;
	}

	public String screenText() {
		return String.join("\n", screen());
	}

	public void print(String step) {
		final Activity top = top();
		System.out.println("=== after " + step + ": " + (top == null ? "no activity" : top.getClass().getSimpleName()
				+ " \"" + top.getTitle() + "\"") + (windows().size() > 1 && !isActivityWindow(windows().get(0)) ? " + dialog" : ""));
		for (String line : screen()) {
			System.out.println("  " + line);
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  (message: " + ShadowToast.getTextOfLatestToast() + ")");
			ShadowToast.reset();
		}
		for (Intent i : outside) {
			System.out.println("  (started outside the app: " + i + ")");
		}
		outside.clear();
		if (pendingPrompt != null) {
			System.out.println("  (system prompt waiting: " + pendingPrompt + ")");
		}
		// The status bar: the app's notifications, when they changed.
		String bar = "";
		for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			bar += " [" + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "]";
		}
		if (!bar.equals(statusBar)) {
			System.out.println("  (notifications:" + (bar.isEmpty() ? " none" : bar) + ")");
			statusBar = bar;
		}
	}

	private String statusBar = "";

	private static Activity ownerOf(View root) {
		android.content.Context c = root.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	private boolean isActivityWindow(View root) {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get().getWindow() != null && c.get().getWindow().peekDecorView() == root) {
				return true;
			}
		}
		return false;
	}

	private static void collect(View v, List<String> lines) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			final TextView t = (TextView) v;
			final String text = t.getText().toString();
			if (v instanceof EditText) {
				lines.add("<" + text + (t.getHint() != null ? " | " + t.getHint() : "") + ">");
			} else if (v instanceof Checkable) {
				lines.add((((Checkable) v).isChecked() ? "[x] " : "[ ] ") + text);
			} else if (!text.isEmpty()) {
				lines.add(v instanceof android.widget.Button ? "[" + text + "]" : text);
			}
		} else if (v instanceof Checkable) {
			lines.add(((Checkable) v).isChecked() ? "[x]" : "[ ]");
		} else if (v.getContentDescription() != null && v.hasOnClickListeners()) {
			lines.add("[" + v.getContentDescription() + "]");
		}
		if (v instanceof ViewGroup) {
			final ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), lines);
			}
		}
	}

	private static View find(View v, String text, int[] nth) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// an icon is found by the word it gives (its content description)
		final CharSequence shown = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		if (shown != null && shown.toString().equalsIgnoreCase(text) && --nth[0] <= 0) {
			return v;
		}
		if (v instanceof ViewGroup) {
			final ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				final View found = find(g.getChildAt(i), text, nth);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private long tapWait;

	/** Taps the view showing TEXT in the topmost window (or the list row holding it). */
	public void tap(String text) {
		for (View root : windows()) {
			// TEXT#N: the Nth view showing TEXT (a title and another row's value may read alike)
			View v = find(root, text.split("#(?=[0-9]+$)")[0], new int[] {text.matches(".*#[0-9]+") ? Integer.parseInt(text.replaceAll(".*#", "")) : 1});
			if (v == null) {
				continue;
			}
			tapWait = 0;
			// a label taps the control it is the label for (a switch beside its title)
			if (v.getLabelFor() != View.NO_ID && v.getParent() instanceof View) {
				v = ((View) v.getParent()).findViewById(v.getLabelFor());
			}
			while (v != null) {
				final Object parent = v.getParent();
				if (v.hasOnClickListeners() && v.isEnabled()) {
					v.performClick();
					return;
				}
				if (parent instanceof AdapterView) {
					final AdapterView<?> list = (AdapterView<?>) parent;
					final int position = list.getPositionForView(v);
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
					return;
				}
				if (v.isClickable() && v.isEnabled()) {
					v.performClick();
					return;
				}
				v = parent instanceof View ? (View) parent : null;
			}
			throw new IllegalStateException("\"" + text + "\" cannot be tapped");
		}
		if (scrollDown(windows().get(0))) {
			tap(text);
			return;
		}
		// The app may still be working (a background load): the user waits for the text to show.
		if (tapWait == 0 || System.currentTimeMillis() < tapWait) {
			tapWait = tapWait == 0 ? System.currentTimeMillis() + 10000 : tapWait;
			waitFor(0.1);
			tap(text);
			return;
		}
		tapWait = 0;
		throw new IllegalStateException("no \"" + text + "\" on screen:\n" + screenText());
	}

	/** Scrolls the first list of the window that can go further down, as a user's swipe does. */
	private static boolean scrollDown(View v) {
		if (v instanceof android.widget.AbsListView && v.getVisibility() == View.VISIBLE && v.canScrollVertically(1)) {
			((android.widget.AbsListView) v).scrollListBy(v.getHeight() / 2);
			return true;
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (scrollDown(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Types into the first empty field of the topmost window, or else into the focused one;
	 * "HINT:TEXT" types into the field showing that hint, as a user taps a field first.
	 */
	public void type(String text) {
		final View root = windows().get(0);
		final int colon = text.indexOf(':');
		final EditText hinted = colon > 0 ? withHint(root, text.substring(0, colon)) : null;
		if (hinted != null) {
			hinted.setText(text.substring(colon + 1));
			return;
		}
		EditText field = firstEmpty(root);
		if (field == null && root.findFocus() instanceof EditText) {
			field = (EditText) root.findFocus();
		}
		if (field == null) {
			throw new IllegalStateException("no field to type into:\n" + screenText());
		}
		field.setText(text);
	}

	private static EditText withHint(View v, String hint) {
		if (v instanceof EditText && v.getVisibility() == View.VISIBLE && ((EditText) v).getHint() != null
				&& hint.equalsIgnoreCase(((EditText) v).getHint().toString())) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				final EditText found = withHint(((ViewGroup) v).getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static EditText firstEmpty(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof EditText && ((EditText) v).getText().length() == 0) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			final ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				final EditText found = firstEmpty(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void back() {
		final View root = windows().get(0);
		if (!isActivityWindow(root)) {
			root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		} else {
			top().onBackPressed();
		}
	}

	/** Lists the options menu's items (with the items the action providers add), or taps one. */
	public List<String> menu(String text) {
		final Activity activity = top();
		final MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		final List<MenuItem> items = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (!item.isVisible()) {
				continue;
			}
			final androidx.core.view.ActionProvider provider = MenuItemCompat.getActionProvider(item);
			if (provider != null && provider.hasSubMenu()) {
				final SubMenu sub = new MenuBuilder(activity).addSubMenu(item.getTitle());
				provider.onPrepareSubMenu(sub);
				for (int j = 0; j < sub.size(); j++) {
					if (sub.getItem(j).isVisible()) {
						items.add(sub.getItem(j));
					}
				}
			} else {
				items.add(item);
			}
		}
		final List<String> titles = new ArrayList<>();
		for (MenuItem item : items) {
			titles.add(String.valueOf(item.getTitle()));
			if (!text.isEmpty() && text.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
				if (!((androidx.appcompat.view.menu.MenuItemImpl) item).invoke()) {
					activity.onOptionsItemSelected(item);
				}
				return titles;
			}
		}
		if (!text.isEmpty()) {
			throw new IllegalStateException("no menu item " + text + " in " + titles);
		}
		System.out.println("  menu: " + titles);
		return titles;
	}

	/** Answers the system prompt the app opened last (VPN consent, a file pick, an install). */
	public void answer(String arg) {
		if (pendingPrompt == null) {
			throw new IllegalStateException("no system prompt is open");
		}
		final String[] parts = arg.split(":", 2);
		final Intent data = new Intent();
		if (parts.length > 1) {
			data.setData(Uri.fromFile(new File(parts[1])));
		}
		final Intent prompt = pendingPrompt;
		pendingPrompt = null;
		stubs.android.ShadowVpnService2.consent(prompt, "ok".equals(parts[0]));
		shadowOf(promptFrom).receiveResult(prompt, "ok".equals(parts[0]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	private android.net.NetworkInfo online;

	/** network:off|on: the device loses its network or gets it back, and the system broadcasts the change. */
	private void network(boolean on) {
		final android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		online = online == null ? cm.getActiveNetworkInfo() : online;
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
		app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
	}

	/** Waits, as a user would, up to 20 s for TEXT to show in the topmost window. */
	public AppStart until(String text) {
		for (int i = 0; i < 40 && !screenText().contains(text); i++) {
			act("wait:0.5");
		}
		if (!screenText().contains(text)) {
			throw new AssertionError("no \"" + text + "\" on screen:\n" + screenText());
		}
		return this;
	}

	public void waitFor(double seconds) {
		final long wallEnd = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < wallEnd && exitCode == null) {
			settleOnce();
			sleep(20);
		}
	}

	/** Lets the main thread and the app's background threads run until the screen is still. */
	public void settle() {
		int quiet = 0;
		for (int i = 0; i < 400 && quiet < 10; i++) {
			quiet = settleOnce() ? 0 : quiet + 1;
			sleep(10);
		}
	}

	private boolean settleOnce() {
		if (exitCode != null) {
			return false;
		}
		try {
			return settleSteps();
		} catch (RuntimeException e) {
			Throwable t = e;
			while (t != null && !(t instanceof AppExit)) {
				t = t.getCause();
			}
			if (t == null) {
				throw e;
			}
			exitCode = ((AppExit) t).status;
			System.out.println("  (the app asked to exit, code " + exitCode + ")");
			return false;
		}
	}

	/** The main looper's clock follows the real one, so the app's timers run as on a device. */
	private long lastIdle = System.currentTimeMillis();

	private void idle() {
		final long now = System.currentTimeMillis();
		ShadowLooper.idleMainLooper(Math.max(0, now - lastIdle), java.util.concurrent.TimeUnit.MILLISECONDS);
		lastIdle = now;
	}

	private boolean settleSteps() {
		boolean changed = false;
		idle();
		for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
			final org.robolectric.shadows.ShadowActivity.IntentForResult started =
					shadowOf(c.get()).getNextStartedActivityForResult();
			final Intent forResult = started == null || started.requestCode < 0 ? null : started.intent;
			if (forResult != null) {
				shadowOf(app).getNextStartedActivity();
				if (!open(forResult)) {
					pendingPrompt = forResult;
					promptFrom = c.get();
				}
				changed = true;
			}
		}
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (!open(next)) {
				outside.add(next);
			}
			changed = true;
		}
		// Android runs each service the app starts, one instance at a time, and takes a stopped
		// one's notification away. Bound services run already (bindRealServices).
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			final String name = service.getComponent() == null ? "" : service.getComponent().getClassName();
			if (!services.containsKey(name) && !name.equals(alterel.vpn.service.VpnService.class.getName())) {
				services.put(name, startService(name, service));
			}
			changed = true;
		}
		while ((service = shadowOf(app).getNextStoppedService()) != null) {
			final org.robolectric.android.controller.ServiceController<?> stopped = services.remove(service.getComponent().getClassName());
			if (stopped != null) {
				((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
						.cancel(shadowOf(stopped.get()).getLastForegroundNotificationId());
				stopped.destroy();
			}
			changed = true;
		}
		// Android's alarm service sends an alarm's PendingIntent once, when its time has come.
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			final boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
			if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
				alarms.fireAlarm(alarm);
				changed = true;
			}
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
				activities.remove(c);
				final Activity below = top();
				if (below != null) {
					controllerOf(below).restart().resume();
				}
				changed = true;
			}
		}
		idle();
		return changed;
	}

	private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();

	@SuppressWarnings("unchecked")
	private static org.robolectric.android.controller.ServiceController<?> startService(String name, Intent intent) {
		try {
			return Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ActivityController<? extends Activity> controllerOf(Activity a) {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() == a) {
				return c;
			}
		}
		throw new IllegalStateException();
	}

	/** Starts an activity of this app; false for an intent that another program would take. */
	@SuppressWarnings("unchecked")
	private boolean open(Intent intent) {
		final ComponentName component = intent.getComponent() != null ? intent.getComponent()
				: intent.resolveActivity(app.getPackageManager());
		if (component == null || !app.getPackageName().equals(component.getPackageName())) {
			return false;
		}
		final Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			return false;
		}
		final Activity below = top();
		if (below != null) {
			controllerOf(below).pause();
		}
		final ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		activities.add(c);
		c.setup();
		if (below != null && !below.isFinishing()) {
			controllerOf(below).stop();
		}
		return true;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
