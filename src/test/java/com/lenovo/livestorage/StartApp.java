package com.lenovo.livestorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.livestorage.activity.SplashActivity;
import com.lenovo.livestorage.activity.UploadJobsTest;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.utils.MediaFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The start: the phone's part under Robolectric. Runs the app against a stand-in server over -Droot, with the
 * files under -Dphone as the phone's media, prints each screen, and follows -Dscript (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final List<Activity> mActivities = new ArrayList<Activity>();
	private StandInServer mServer;
	private String mLast;
	private String mToast;

	@Test
	public void start() throws Exception {
		String root = System.getProperty("root"), script = System.getProperty("script"), phone = System.getProperty("phone");
		if (root == null) {
			throw new IllegalArgumentException("give the server's folder: -Droot=FOLDER");
		}
		final PrintStream err = System.err;
		System.setErr(new PrintStream(err, true) {
			@Override
			public PrintStream format(String format, Object... args) {
				// Robolectric prints each broadcast and colour lookup here; keep the screens readable
				return format.startsWith("Intent = ") || format.startsWith("Invalid ID ") ? this : super.format(format, args);
			}
		});
		mServer = TestEnv.server(new File(root), System.getProperty("password"), null);
		if (phone != null) {
			phone(new File(phone));
		}
		warmGraphics();
		// each stream plays a minute, so a song plays and then the next one starts
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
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
			TestEnv.end(mServer);
			System.setErr(err);
		}
	}

	/**
	 * Native graphics set up their JNI class references on the first decode from a file; image loader threads
	 * doing that at once abort the process, so the main thread does it first.
	 */
	private static void warmGraphics() throws Exception {
		File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty");
		empty.createNewFile();
		try (FileInputStream in = new FileInputStream(empty)) {
			BitmapFactory.decodeFileDescriptor(in.getFD());
		}
	}

	/** The files under dir become the phone's media (.jpg images, .mp3 audio, .mp4 video, the rest files) and its storage. */
	private static void phone(File dir) throws Exception {
		TestMediaProvider media = TestMediaProvider.register();
		try (Stream<Path> s = Files.walk(dir.toPath())) {
			for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
				String name = p.getFileName().toString().toLowerCase();
				MediaFile.MediaFileType type = MediaFile.getFileType(name);
				media.add(name.endsWith(".jpg") ? "images" : name.endsWith(".mp3") ? "audio" : name.endsWith(".mp4") ? "video" : "file",
						p.toAbsolutePath().toString(), Files.size(p), type == null ? null : type.mimeType);
			}
		}
		UploadJobsTest.phoneStorage(dir.getAbsoluteFile());
	}

	private void run(String[] c) throws Exception {
		switch (c[0]) {
		case "tap":
			click(view(c[1]));
			break;
		case "press":
			String text = c.length > 2 ? c[1] + " " + c[2] : c[1];
			View v = await("view with text " + text, () -> {
				List<View> found = views(t -> t.isShown() && t instanceof TextView && text.equals(((TextView) t).getText().toString()));
				return found.isEmpty() ? null : found.get(0);
			});
			while (!v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			click(v);
			break;
		case "menu":
			int n = Integer.parseInt(c[1]);
			AbsListView menu = await("menu row " + n, () -> {
				AbsListView l = popup() == null ? null : list(popup().getContentView());
				return l != null && l.getCount() > n ? l : null;
			});
			menu.performItemClick(menu.getAdapter().getView(n, null, menu), n, menu.getItemIdAtPosition(n));
			break;
		case "type":
			((TextView) view(c[1])).setText(c.length > 2 ? c[2] : "");
			break;
		case "row":
			row(Integer.parseInt(c[1]), false);
			break;
		case "hold":
			row(Integer.parseInt(c[1]), true);
			break;
		case "server":
			server(c.length > 2 ? c[1] + " " + c[2] : c[1]);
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

	private static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	private static void click(View v) {
		System.out.print(v.performClick() ? "" : "   (nothing listens)\n");
	}

	/** stop / start drop and bring back the stand-in; any other line goes to it as on its standard input. */
	private void server(String line) throws Exception {
		if (line.equals("stop")) {
			mServer.stop();
		} else if (line.equals("start")) {
			mServer.start();
		} else {
			mServer.command(line);
		}
	}

	/** The first shown view with this id name once one shows (15 s at most), else the first hidden one. */
	private View view(String name) {
		try {
			return await("view " + name, () -> find(name).stream().filter(View::isShown).findFirst().orElse(null));
		} catch (IllegalStateException e) {
			return find(name).stream().findFirst().orElseThrow(() -> e);
		}
	}

	/** The views with this id name (ours or android's), the showing dialog's first. */
	private List<View> find(String name) {
		Activity a = current();
		int ours = a.getResources().getIdentifier(name, "id", a.getPackageName());
		int id = ours != 0 ? ours : a.getResources().getIdentifier(name, "id", "android");
		return views(v -> id != 0 && v.getId() == id);
	}

	/** The views of the showing dialog, then of the activity, that pass test. */
	private List<View> views(Predicate<View> test) {
		List<View> found = new ArrayList<View>();
		if (dialog() != null) {
			collect(dialog().getWindow().getDecorView(), test, found);
		}
		collect(current().getWindow().getDecorView(), test, found);
		return found;
	}

	private static void collect(View v, Predicate<View> test, List<View> found) {
		if (test.test(v)) {
			found.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), test, found);
		}
	}

	/** Taps row n of the shown list; held, it is long-pressed first and then tapped unless the long press was taken. */
	private void row(int n, boolean hold) {
		AbsListView list = await("list row " + n, () -> {
			AbsListView l = list(dialog() != null ? dialog().getWindow().getDecorView() : null);
			l = l == null ? list(current().getWindow().getDecorView()) : l;
			return l != null && l.getCount() > n ? l : null;
		});
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		row = row == null ? list.getAdapter().getView(n, null, list) : row;
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		if (hold && (row.isLongClickable() ? row.performLongClick()
				: l != null && l.onItemLongClick(list, row, n, list.getItemIdAtPosition(n)))) {
			return;
		}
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
		if (popup() != null) {
			texts(popup().getContentView(), sb.append("\n   menu:"));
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
