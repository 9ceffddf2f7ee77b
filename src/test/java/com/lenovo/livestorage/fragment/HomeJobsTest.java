/*
 * Robolectric tests that drive the home activity, mHome, against a local test server. The server
 * is reached through helpers inherited from BrowseTestBase: put, login, await, current, category,
 * position, fileRow and confirm. Each test starts from fill, so one picture is on the server and
 * home is showing. The tests then click views or fire server-side events such as a client
 * deletion, a rename, or a stop and restart. After each step they poll with await until the screen
 * reflects the change. One test speaks the socket protocol itself: it reads the key from a plain
 * login reply, and later frames carry the payload AES-encrypted with that key.
 */
package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.activity.AllFileActivity;
import com.lenovo.livestorage.activity.BackupActivity;
import com.lenovo.livestorage.activity.SearchFilesActivity;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.activity.SettingActivity;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.utils.ClientInfosHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home and its lists: server notifications, title bar, back key, guide, recent screen, scene filter, reconnection. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends BrowseTestBase {

	/**
	 * Runs before every test, so each test can rely on /Photos/a.jpg, a session and a current
	 * HomeFragment; the await keeps tests from reading mHome's views before home is attached.
	 */
	@Before
	public void fill() throws Exception {
		put("Photos/a.jpg", 0);
		login();
		await("home", () -> current() instanceof HomeFragment);
	}

	/** Taps a button of the current screen; the activity it started. */
	private Intent tap(int id) {
		// getNextStartedActivity takes the oldest intent not yet read, so each tap consumes one; a
		// button that opens no activity makes the result null, which is why the tap at 123 ignores
		// it.
		current().getView().findViewById(id).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private String text(int id) {
		// Looks the view up in the activity rather than the current fragment, so title views stay
		// reachable while another fragment is shown.
		return ((TextView) mHome.findViewById(id)).getText().toString();
	}

	@Test
	public void aDeletedClientReloadsRecentARenameShowsTheNameAndTheRecentScreenClears() throws Exception {
		final ViewGroup clients = (ViewGroup) mHome.findViewById(R.id.recent_upload_device_area);
		await("no recent backups", () -> mHome.findViewById(R.id.recent_empty_view).isShown());
		// The file is placed under this phone's own backup folder, which is what later appears as
		// one unread file on the recent client card.
		put("Backup/" + LiveStorageApplication.getInstance().getClientId() + "/Pictures/p.jpg", 0);
		// Deleting a client id that no test creates is enough to make home reload its recent
		// clients, and that reload picks up the file put just before.
		mServer.deleteClient("gone");
		await("recent clients reloaded, one new file", () -> clients.getChildCount() == 1
				&& ((TextView) clients.getChildAt(0).findViewById(R.id.unread_count)).getText().toString().equals("1"));
		clients.getChildAt(0).performClick();
		await("the client's backups", () -> current() instanceof BackupMessageFragment);
		mHome.onBackPressed();
		await("home again", () -> current() instanceof HomeFragment);
		mServer.rename("Attic");
		// One rename must reach both the server name on home and the second title, and the await
		// needs both at once.
		await("new name", () -> "Attic".equals(text(R.id.server_name)) && "Attic".equals(text(R.id.home_common_title_second)));

		tap(R.id.recent_more);
		await("recent", () -> current() instanceof RecentFragment);
		final View v = current().getView();
		final ListView uploads = (ListView) v.findViewById(R.id.lv_recent_upload);
		await("this phone's backups", () -> uploads.getAdapter() != null && uploads.getAdapter().getCount() == 1);
		// The long-click listener is called directly with a null view, which enters selection
		// mode; the visible bottom bar proves it.
		uploads.getOnItemLongClickListener().onItemLongClick(uploads, null, 0, 0);
		assertEquals(View.VISIBLE, v.findViewById(R.id.bottomBar).getVisibility());
		// With selection mode on, this click marks row 0, so the clear acts on that backup only,
		// after the confirm dialog is accepted with confirm(null).
		uploads.performItemClick(null, 0, 0);
		v.findViewById(R.id.menu_clear).performClick();
		confirm(null);
		final TextView empty = (TextView) v.findViewById(R.id.empty_view);
		await("cleared", () -> uploads.getAdapter().getCount() == 0
				&& mHome.getString(R.string.recentpage_nodata_share).equals(empty.getText().toString()));
	}

	/** A rename while a folder opened from home shows: the folder's next title shows without the server name. */
	@Test
	public void theServerNameGivesWayToTheNextTitle() throws Exception {
		put("Photos/Trip/b.jpg", 0);
		AllFileActivity.startAllFileActivity(mHome, "/Photos");
		Activity all = TestEnv.next(5000);
		ListView list = (ListView) all.findViewById(R.id.file_path_list);
		// /Photos lists two rows, a.jpg from fill and the Trip folder, and position returns Trip's
		// index for the later click.
		int trip = position(list, 2, "Trip");
		mServer.rename("Attic");
		await("new name", () -> "Attic".equals(text(R.id.server_name)));
		// Opening a subfolder after the rename must hide the common title layout that carried the
		// server name, as the last assert checks.
		list.performItemClick(null, trip, trip);
		position(list, 1, "b.jpg");
		assertFalse(all.findViewById(R.id.home_common_title_layout).isShown());
	}

	@Test
	public void titleButtonsOpenTheirScreensAndBackGoesHomeThenExits() {
		assertEquals(SearchFilesActivity.class.getName(), tap(R.id.title_search_btn).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), tap(R.id.title_setting_btn).getComponent().getClassName());
		Intent backup = tap(R.id.backup_button);
		assertEquals(BackupActivity.class.getName(), backup.getComponent().getClassName());
		// The backup button passes 3 in the start extra; 0 is the default read back if the extra
		// were missing.
		assertEquals(3, backup.getIntExtra("start", 0));

		// Opens the photo category with its one picture; the upload button then starts
		// SelectUploadActivity, and the settings button opens a popup menu instead.
		final BaseContentFragment photos = category(R.id.photo, 1);
		assertEquals(SelectUploadActivity.class.getName(), tap(R.id.title_upload_btn).getComponent().getClassName());
		tap(R.id.title_setting_btn);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popup_view_listView);
		menu.performItemClick(null, 4, 4); // by device: the server's own files under its name
		// After grouping, item 0 must be a header, view type 0, whose item is an Object[] holding
		// a GroupInfo named Test.
		await("grouped by device", () -> photos.mAdapter.getCount() > 0 && photos.mAdapter.getItemViewType(0) == 0
				&& "Test".equals(((GroupInfo) ((Object[]) photos.mAdapter.getItem(0))[0]).groupName));

		mHome.scrollLeftMenu();
		// Back presses unwind in order: the first closes the left menu, the second leaves the
		// category for home, and the third finishes the activity.
		mHome.onBackPressed();
		assertFalse(mHome.isMenuOpen);
		mHome.onBackPressed();
		await("home again", () -> current() instanceof HomeFragment);
		mHome.onBackPressed();
		assertTrue(mHome.isFinishing());
	}

	@Test
	public void skippingTheFirstRunGuideEndsAllOfIt() {
		final View backup = mHome.findViewById(R.id.guide_home_backup);
		await("the backup guide", backup::isShown);
		// Skipping the backup guide must end the whole first-run guide, so a later
		// showFirstRunHomeCling shows no content guide.
		backup.findViewById(R.id.pass_cling_view).performClick();
		assertFalse(backup.isShown());
		mHome.showFirstRunHomeCling();
		assertFalse(mHome.findViewById(R.id.guide_home_content).isShown());
	}

	@Test
	public void theSceneFilterKeepsThePicturesOfTheScene() throws Exception {
		put("Food/f.jpg", 0);
		// Two pictures exist, Photos/a.jpg and Food/f.jpg; the scene chip tagged Food matches the
		// folder of f.jpg, so the filter must leave one.
		final BaseContentFragment photos = category(R.id.photo, 2);
		View v = photos.getView();
		v.findViewById(R.id.scene_select).performClick();
		v.findViewWithTag("Food").performClick();
		v.findViewById(R.id.scene_filter_btn_ok).performClick();
		await("food only", () -> photos.mAdapter.getFilesNumInPage() == 1);
	}

	@Test
	public void aDeletedClientLeavesTheClientListAndBackGoesToAllFiles() {
		mHome.goAllClientFragment();
		await("clients", () -> current() instanceof AllClientFragment && current().getView() != null);
		final ListView list = (ListView) current().getView().findViewById(R.id.all_client_list);
		await("this phone", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Deleting this phone's own client from the server empties the list live, with no reload
		// by the test.
		mServer.deleteClient(LiveStorageApplication.getInstance().getClientId());
		await("deleted", () -> list.getAdapter().getCount() == 0);
		mHome.onBackPressed();
		await("all files", () -> current() instanceof AllFilesFragment);
	}

	@Test
	public void aLostConnectionComesBackByItselfAndTheListReloads() throws Exception {
		final BaseContentFragment photos = category(R.id.photo, 1);
		mServer.stop();
		// Stopping the server must show the network interrupt toast before the restart, so the
		// recovery is seen from a real loss.
		await("told of the loss", () -> mHome.getString(R.string.common_error_network_interrupt).equals(ShadowToast.getTextOfLatestToast()));
		put("Photos/b.jpg", 0);
		mServer.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the wait before the next try
		// The retry reloads the photo list, which now counts 2 because b.jpg was added while the
		// server was down.
		await("reloaded", () -> photos.mAdapter.getFilesNumInPage() == 2);
	}

	@Test
	public void anotherPhoneLoggingInNamesItsBackups() throws Exception {
		put("Backup/tab1/Documents/x.doc", 0);
		try (Socket s = new Socket("127.0.0.1", mServer.getTcpPort())) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			// The first frame goes plain, with no key, because the key only arrives in the reply.
			send(out, null, 0x5000, "LiveStorageAndroidClient");
			DataInputStream in = new DataInputStream(s.getInputStream());
			// The first int is the frame marker; the second counts the bytes after it, so the
			// frame read here begins with the flag and payload-length ints.
			in.readInt();
			byte[] frame = new byte[in.readInt()];
			in.readFully(frame);
			BinaryInputStream r = new BinaryInputStream(frame);
			for (int i = 0; i < 5; i++) r.readInt(); // flag, length, sequence, command, result
			r.readString(); r.readString(); r.readInt(); r.readString(); r.readInt(); // server info, no other backup folders
			for (int n = r.readInt(); n > 0; n--) r.readString(); // shared folders
			r.readString(); // token
			// The session key read here encrypts every later frame on this socket, so the reads
			// before it must consume the reply's fields exactly in order.
			String key = r.readString();
			send(out, key, 0x8004, "tab1", 1, "Tablet");
			send(out, key, 0x6001, "", "tab1");
			// After these two encrypted frames, the app's client list must map tab1 to Tablet,
			// which the details path relies on.
			await("told of the tablet", () -> "Tablet".equals(ClientInfosHelper.getInstance().getClientnameByid("tab1")));
		}
		BaseContentFragment docs = category(R.id.document, 1);
		fileRow(docs, "x.doc").performLongClick();
		// The long click at 204 selects x.doc, so the details dialog describes that file; with
		// client info known, the tab1 folder shows as Tablet.
		String path = detailsPath(docs);
		assertTrue(path, path.contains("Tablet"));
		// Without the client list, or before the server info is known, the path shows as it is.
		ClientInfosHelper.getInstance().setClientsInfo(null);
		// Each cleared piece of state makes the dialog fall back to the raw server path, checked
		// first without the client list and then also without server info.
		assertEquals("/Backup/tab1/Documents/x.doc", detailsPath(docs));
		LiveStorageApplication.getInstance().setServerInfo(null);
		assertEquals("/Backup/tab1/Documents/x.doc", detailsPath(docs));
	}

	/** The path in the details dialog of the chosen file. */
	private String detailsPath(BaseContentFragment docs) {
		// Opens the details dialog of the selected file and reads the value row labelled with the
		// path string.
		docs.getView().findViewById(R.id.btn_handle_file_details).performClick();
		return ((LiveStorageAlertDialog) ShadowDialog.getLatestDialog())
				.getFileDetailvalueView(mHome.getString(R.string.dialog_details_path)).getText().toString();
	}

	/** A frame as a phone sends it: plain without a key, else AES. */
	private static void send(DataOutputStream out, String key, int cmd, Object... body) throws Exception {
		// Builds the payload as the int 1, the command, then each body value in order: Integers as
		// ints, any other value cast to String.
		BinaryOutputStream b = new BinaryOutputStream();
		b.writeInt(1);
		b.writeInt(cmd);
		for (Object o : body)
			if (o instanceof Integer) b.writeInt((Integer) o); else b.writeString((String) o);
		byte[] p = b.toArrayBytes();
		if (key != null) {
			// ECB with PKCS5 padding; the key's UTF-8 bytes must be 16, 24 or 32 long, or init
			// throws.
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			// Padding rounds the payload up to the next multiple of 16, so a 20-byte payload
			// becomes 32 bytes.
			p = c.doFinal(p);
		}
		out.writeInt(0x6C697665);
		// The length covers the flag and payload-length ints plus the payload; the 32-byte example
		// above gives 40.
		out.writeInt(8 + p.length);
		// The flag tells the receiver whether the payload is encrypted: 0 for plain, 1 for AES.
		out.writeInt(key == null ? 0 : 1);
		out.writeInt(p.length);
		out.write(p);
	}
}
