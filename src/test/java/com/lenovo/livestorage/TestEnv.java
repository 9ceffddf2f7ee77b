package com.lenovo.livestorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.livestorage.activity.BackupActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.activity.LoginActivity;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.db.dao.RecentVisitFileDao;
import com.lenovo.livestorage.db.dao.UploadTaskDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.music.MusicServiceManager;
import com.lenovo.livestorage.porxy.AllShareProxy;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;
import com.lenovo.livestorage.view.DeviceListItem;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/**
 * Shared test plumbing: stand-in server, Wi-Fi, looper idling, started activities and services, login.
 * A test class that extends it gets a temporary folder and its mServer ended after each test.
 */
public abstract class TestEnv {
	private static final List<ActivityController<?>> ACTIVITIES = new ArrayList<ActivityController<?>>();
	private static final Map<String, ServiceController<?>> SERVICES = new HashMap<String, ServiceController<?>>();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected StandInServer mServer;

	@After
	public void tearDown() throws Exception {
		end(mServer);
	}

	/** Starts a stand-in over root (made if missing) that discovery finds, and marks the network as Wi-Fi. */
	public static StandInServer server(File root, String password, String name) throws Exception {
		ACTIVITIES.clear();
		SERVICES.clear();
		root.mkdirs();
		StandInServer server = new StandInServer(root, password, name);
		server.start();
		System.setProperty("livestorage.ssdp", "127.0.0.1:" + server.getSsdpPort());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return server;
	}

	/** Runs the main looper (clock kept near real time) and started services until done or ms pass. */
	public static boolean waitFor(long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			services();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Creates each service the app started (once) and hands it the Intent. */
	public static void services() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				String name = intent.getComponent().getClassName();
				ServiceController<?> c = SERVICES.get(name);
				if (c == null) {
					c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
					SERVICES.put(name, c);
				}
				c.withIntent(intent).startCommand(0, SERVICES.size());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Launches an activity, as the app would with this Intent. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		ACTIVITIES.add(c);
		return c.get();
	}

	/**
	 * Waits up to ms for the app to start an activity, ends the finished ones, then launches and
	 * returns the new one (null if none).
	 */
	public static Activity next(long ms) {
		final Intent[] started = new Intent[1];
		waitFor(ms, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		for (ActivityController<?> c : new ArrayList<ActivityController<?>>(ACTIVITIES)) {
			if (c.get().isFinishing()) {
				c.pause().stop().destroy();
				ACTIVITIES.remove(c);
			}
		}
		if (started[0] == null) {
			return null;
		} else if (started[0].getComponent() == null) {
			// no activity of the app: the phone hands it to another app (a chooser to the one it wraps)
			Intent i = started[0].hasExtra(Intent.EXTRA_INTENT) ? started[0].getParcelableExtra(Intent.EXTRA_INTENT) : started[0];
			StringBuilder sb = new StringBuilder("== opens in another app:");
			for (Object o : new Object[] { i.getAction(), i.getData(), i.getType(), i.getStringExtra(Intent.EXTRA_TEXT) }) {
				if (o != null) {
					sb.append(' ').append(o);
				}
			}
			System.out.println(sb);
			return null;
		}
		try {
			return launch(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The found-server rows of the login screen, once the list shows any (null if none in ms). */
	public static ListView deviceList(Activity login, long ms) {
		final ListView list = (ListView) login.findViewById(R.id.login_info_devicelist_list);
		return waitFor(ms, () -> list.getAdapter().getCount() > 0 && list.isShown()) ? list : null;
	}

	/** Taps a row of the found servers. */
	public static void choose(ListView list, int position) {
		((DeviceListItem) list.getAdapter().getView(position, null, list)).performClick();
	}

	/** Types the password into the shown password dialog and confirms it. */
	public static void enterPassword(String password) {
		LiveStorageAlertDialog dialog = (LiveStorageAlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_pwd)).setText(password);
		dialog.findViewById(R.id.dialog_confirm).performClick();
	}

	/** Fresh app to the home screen: the login screen, the first found server, its password when asked. */
	public static HomeActivity login(String password) {
		SharedPreferUtils.disableFirstLaunch(RuntimeEnvironment.getApplication());
		Activity login = launch(LoginActivity.class, new Intent());
		choose(deviceList(login, 10000), 0);
		if (password != null) {
			waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof LiveStorageAlertDialog);
			enterPassword(password);
		}
		return home();
	}

	/** After a login: the home screen, passing the first backup set-up without backing up. */
	public static HomeActivity home() {
		Activity next = next(15000);
		if (next instanceof BackupActivity) {
			((CheckBox) next.findViewById(R.id.back_up_choose_backup_checkbox)).setChecked(false);
			((CheckBox) next.findViewById(R.id.backup_choose_auto_checkbox)).setChecked(false);
			next.findViewById(R.id.back_up_choose_visit).performClick();
			next = next(5000);
		}
		return (HomeActivity) next;
	}

	/**
	 * Ends the app's activities and services and the server, and drops the app's singletons that
	 * keep this test's Context (Robolectric keeps static fields between tests).
	 */
	public static void end(StandInServer server) throws Exception {
		for (ActivityController<?> c : ACTIVITIES) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already ended
			}
		}
		for (ServiceController<?> c : SERVICES.values()) {
			c.destroy();
		}
		ACTIVITIES.clear();
		SERVICES.clear();
		LoadService.endLoadManager();
		LoadService.endBackupManager();
		if (server != null) {
			server.stop();
		}
		for (Class<?> c : new Class<?>[] { AllShareProxy.class, LiveStorageServer.class, ClientInfosHelper.class,
				MusicServiceManager.class, BackupSettingDao.class, RecentUpLoadFileDao.class, RecentVisitFileDao.class,
				UploadTaskDao.class, FileLoader.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}
}
