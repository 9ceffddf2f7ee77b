package com.lenovo.livestorage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lenovo.livestorage.activity.SplashActivity;
import com.lenovo.livestorage.util.SharedPreferUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The start: the phone's part under Robolectric. Runs the app against a stand-in server over -Droot,
 * prints each screen, and follows -Dscript (tap ID, row N, type ID TEXT, back, wait MS, shot FILE.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final List<Activity> mActivities = new ArrayList<Activity>();
	private String mLast;
	private String mToast;

	@Test
	public void start() throws Exception {
		String root = System.getProperty("root"), script = System.getProperty("script");
		if (root == null) {
			throw new IllegalArgumentException("give the server's folder: -Droot=FOLDER");
		}
		final PrintStream err = System.err;
		System.setErr(new PrintStream(err, true) {
			@Override
			public PrintStream format(String format, Object... args) {
				// Robolectric prints each broadcast here; keep the screens readable
				return format.startsWith("Intent = ") ? this : super.format(format, args);
			}
		});
		StandInServer server = TestEnv.server(new File(root), System.getProperty("password"), null);
		try {
			// a phone where the app ran before: the splash leads to the login screen, not the intro
			SharedPreferUtils.disableFirstLaunch(RuntimeEnvironment.getApplication());
			mActivities.add(TestEnv.launch(SplashActivity.class, new Intent()));
			print();
			for (String line : script == null ? Collections.singletonList("wait 10000")
					: Files.readAllLines(Paths.get(script))) {
				if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
					System.out.println("> " + line.trim());
					run(line.trim().split("\\s+", 3));
					if (current() == null) {
						System.out.println("== the app closed");
						break;
					}
					print();
				}
			}
		} finally {
			TestEnv.end(server);
			System.setErr(err);
		}
	}

	private void run(String[] c) throws Exception {
		switch (c[0]) {
		case "tap":
			System.out.print(await("view " + c[1], () -> find(c[1])).performClick() ? "" : "   (nothing listens)\n");
			break;
		case "type":
			((TextView) await("view " + c[1], () -> find(c[1]))).setText(c.length > 2 ? c[2] : "");
			break;
		case "row":
			row(Integer.parseInt(c[1]));
			break;
		case "back":
			Window.Callback target = dialog() != null ? dialog() : current();
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "wait":
			settle(Long.parseLong(c[1]));
			return;
		case "shot":
			shot(c[1]);
			return;
		default:
			throw new IllegalArgumentException("unknown command: " + c[0]);
		}
		settle(2000);
	}

	/** Runs the app for ms, launching each activity it starts and printing it. */
	private void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			Activity a = TestEnv.next(Math.max(0, end - System.currentTimeMillis()));
			if (a != null) {
				mActivities.add(a);
				print();
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the app until what s looks for shows (15 s at most). */
	private <T> T await(String what, Supplier<T> s) {
		long end = System.currentTimeMillis() + 15000;
		for (T t = s.get();; t = s.get()) {
			if (t != null) {
				return t;
			} else if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("no " + what + " on this screen");
			}
			settle(100);
		}
	}

	private Activity current() {
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			Activity a = mActivities.get(i);
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The view with this id name (ours or android's), in the showing dialog first; null if none. */
	private View find(String name) {
		Activity a = current();
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		id = id != 0 ? id : a.getResources().getIdentifier(name, "id", "android");
		View v = dialog() != null && id != 0 ? dialog().findViewById(id) : null;
		return v == null && id != 0 ? a.findViewById(id) : v;
	}

	private void row(int n) {
		AbsListView list = await("list row " + n, () -> {
			AbsListView l = list(dialog() != null ? dialog().getWindow().getDecorView() : null);
			l = l == null ? list(current().getWindow().getDecorView()) : l;
			return l != null && l.getCount() > n ? l : null;
		});
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		row = row == null ? list.getAdapter().getView(n, null, list) : row;
		if (!row.performClick()) {
			list.performItemClick(row, n, list.getItemIdAtPosition(n));
		}
	}

	/** The first shown list under v. */
	private static AbsListView list(View v) {
		AbsListView l = v instanceof AbsListView && v.isShown() ? (AbsListView) v : null;
		for (int i = 0; l == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			l = list(((ViewGroup) v).getChildAt(i));
		}
		return l;
	}

	/** Saves the activity's window, with a showing dialog drawn centred on it, as PNG. */
	private void shot(String file) throws Exception {
		View v = current().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		v.draw(canvas);
		if (dialog() != null) {
			View d = dialog().getWindow().getDecorView();
			canvas.translate((v.getWidth() - d.getWidth()) / 2f, (v.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + new File(file).getAbsolutePath());
	}

	/** Prints the screen: activity, its shown texts (id:"text", [clickable id], #row), dialog, new toast. */
	private void print() {
		StringBuilder sb = new StringBuilder("== ").append(current().getClass().getSimpleName()).append(':');
		texts(current().getWindow().getDecorView(), sb);
		if (dialog() != null) {
			texts(dialog().getWindow().getDecorView(), sb.append("\n   dialog:"));
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(mToast)) {
			sb.append("\n   toast: ").append(mToast = toast);
		}
		System.out.println(sb.toString().equals(mLast) ? "   (no change)" : (mLast = sb.toString()));
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		// ids made at run time have no package byte and no name
		String id = v.getId() >>> 24 == 0 || v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()) + ":";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String t = ((TextView) v).getText().toString().replace('\n', ' ');
			sb.append(' ').append(id).append('"').append(t.length() > 40 ? t.substring(0, 40) + "..." : t).append('"');
		} else if (v.isClickable() && !id.isEmpty()) {
			sb.append(" [").append(id, 0, id.length() - 1).append(']');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (v instanceof AbsListView) {
				sb.append(" #").append(((AbsListView) v).getFirstVisiblePosition() + i);
			}
			texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
