/*
 * Drives the logged-in HomeActivity over a server folder that fill() populates with six files in
 * Photos, Trips, Music and Docs, dated 0 to 3 days back. The tests then check the picture, music
 * and document categories, the all-files folder list and the client's backup folder. Every load is
 * asynchronous, so each step polls with await, or through the category, position and fileRow
 * helpers, until the adapter count or the fragment in message_fragment shows the expected state,
 * and only then acts.
 */
package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.adapter.ImageAdapter;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing the server: categories, folders and a client's backups. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends BrowseTestBase {

	@Before
	public void fill() throws Exception {
		// a.jpg and b.jpg are one day old and c.jpg three days old, so the three pictures fall on
		// two dates and into two albums; e.pdf is two days old.
		put("Photos/a.jpg", 1);
		put("Photos/b.jpg", 1);
		put("Trips/c.jpg", 3);
		put("Music/song.mp3", 0);
		put("Docs/d.doc", 0);
		put("Docs/e.pdf", 2);
		login();
	}

	@Test
	public void picturesByDateThenByAlbum() {
		final BaseContentFragment f = category(R.id.photo, 3);
		Set<String> groups = new HashSet<String>();
		// Rows of view type 0 are date headers whose item is an Object[] holding a GroupInfo
		// first; the set keeps each group name once.
		for (int i = 0; i < f.mAdapter.getCount(); i++)
			if (f.mAdapter.getItemViewType(i) == 0)
				groups.add(((GroupInfo) ((Object[]) f.mAdapter.getItem(i))[0]).groupName);
		assertEquals(2, groups.size()); // two days, one header each, then one row of pictures each
		// Four rows: two date headers, each followed by one row of pictures.
		assertEquals(4, f.mAdapter.getCount());

		// Menu item 1 switches to albums; Photos and Trips fit in one grid row, which is why the
		// awaited count is 1.
		f.onSelectedMenuItem(1); // sort by album
		final ImageAdapter a = (ImageAdapter) f.mAdapter;
		await("album grid", () -> a.showAlbumMode() && a.getCount() == 1);
		ViewGroup row = (ViewGroup) a.getView(0, null, f.mListView);
		View photos = null;
		// The order of the two albums in the row is not assumed, so both cells are searched for
		// the label "Photos(2)", the name with its count; if neither matches, photos stays null
		// and the click throws.
		for (int i = 0; i < 2; i++)
			if (((TextView) row.getChildAt(i).findViewById(R.id.tv_photo_item_album_name1)).getText().toString()
					.equals("Photos(2)"))
				photos = row.getChildAt(i);
		photos.performClick();
		// Opening the album loads its two pictures, and the group is named by its folder path,
		// "/Photos".
		await("pictures of the album", () -> a.getFilesNumInPage() == 2);
		assertEquals("/Photos", a.getGroupInfo().groupName);
		// Back from an album is consumed by the fragment and returns to the album grid.
		assertTrue(f.onBackPressed());
		assertTrue(a.showAlbumMode());
	}

	@Test
	public void musicAndDocumentLists() {
		// The music category holds only song.mp3, whose row shows the unknown-singer text in its
		// duration view.
		BaseContentFragment music = category(R.id.music, 1);
		View row = fileRow(music, "song.mp3");
		assertEquals(mHome.getString(R.string.common_unknown_singer),
				((TextView) row.findViewById(R.id.tv_music_item_file_duration)).getText().toString());
		// Both documents, .doc and .pdf, must have a row; fileRow throws if a name is missing.
		BaseContentFragment docs = category(R.id.document, 2);
		fileRow(docs, "d.doc");
		fileRow(docs, "e.pdf");
	}

	@Test
	public void allFilesFromRootIntoFolderAndBack() {
		mHome.setChecked(R.id.all_files);
		await("all files", () -> current() instanceof AllFilesFragment);
		AllFilesFragment f = (AllFilesFragment) current();
		ListView list = (ListView) f.getView().findViewById(R.id.file_path_list);
		// Root holds five rows, with the home backup row first and then the four folders, and Docs
		// is found by name rather than by index.
		int docs = position(list, 5, "Docs"); // home backup row + Docs, Music, Photos, Trips
		// The home backup row has an empty filePath, and its size holds the number of registered
		// clients, which is awaited below.
		assertEquals("", ((FileInfo) list.getAdapter().getItem(0)).filePath);
		// its count: the one client registered, whose backups it opens onto
		await("home backup count", () -> ((FileInfo) list.getAdapter().getItem(0)).size == 1);
		// Opening Docs must list d.doc first of its two files.
		list.performItemClick(null, docs, docs);
		assertEquals(0, position(list, 2, "d.doc"));
		// Back inside a folder is consumed and restores the five root rows; at root it is not
		// consumed and returns false.
		assertTrue(f.onBackPressed());
		position(list, 5, "Docs");
		assertFalse(f.onBackPressed());
	}

	@Test
	public void clientBackupFolderByType() throws Exception {
		// Backups sit under Backup/<clientId>/ in type folders; r.jpg is a picture kept in Others.
		String id = LiveStorageApplication.getInstance().getClientId();
		put("Backup/" + id + "/Pictures/p.jpg", 0);
		put("Backup/" + id + "/Documents/q.doc", 0);
		put("Backup/" + id + "/Others/r.jpg", 0);
		mHome.setChecked(R.id.backup);
		await("my backup", () -> current() instanceof BackupMessageFragment);
		ListView list = (ListView) current().getView().findViewById(R.id.file_path_list);
		// Waits for the backup list to reach five rows that include Pictures, then opens that
		// folder.
		int pictures = position(list, 5, "Pictures");
		list.performItemClick(null, pictures, pictures);
		// the pictures of the client's whole backup, not the folder's files
		assertTrue(position(list, 2, "p.jpg") >= 0 && position(list, 2, "r.jpg") >= 0);
	}

	/** Without the server, my backup stops loading. */
	@Test
	public void myBackupWithoutTheServerStopsLoading() {
		// Opening a category first confirms the session works before the server is stopped and the
		// interruption toast appears.
		category(R.id.music, 1);
		mServer.stop();
		await("told of the loss", () -> mHome.getString(R.string.common_error_network_interrupt).equals(ShadowToast.getTextOfLatestToast()));
		mHome.setChecked(R.id.backup);
		await("my backup", () -> current() instanceof BackupMessageFragment);
		// With the server gone, the backup screen must still dismiss its loading dialog rather
		// than leave it showing.
		await("loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
