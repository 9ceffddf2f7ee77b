/*
 * Checks that the three database DAOs keep recent visits, unread upload counts and backup settings
 * apart per server, keyed by the serverUUID that server() puts on the application. Each test
 * switches between "s1" and "s2" while keeping one DAO instance, so its assertions hold only if
 * the DAO reads the connected server at each call. dropSingletons runs after every test and clears
 * the static instances, so the next test builds fresh DAOs on its own Context.
 */
package com.lenovo.livestorage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.db.dao.RecentVisitFileDao;
import com.lenovo.livestorage.server.bean.RecentUpLoadInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LiveStorageApplication.class)
public class DaoTest {
	/** Drops the DAO singletons, which keep this test's Context. */
	@After
	public void dropSingletons() throws Exception {
		// Clears every declared field whose type is the class itself, which finds the singleton
		// holder whatever its name; other fields are left as they are.
		for (Class<?> c : new Class<?>[] { BackupSettingDao.class, RecentVisitFileDao.class, RecentUpLoadFileDao.class })
			for (Field f : c.getDeclaredFields())
				if (f.getType() == c) {
					// setAccessible lets a private holder be written; the null target works
					// because the holder is static.
					f.setAccessible(true);
					f.set(null, null);
				}
	}

	/**
	 * Replaces the application's ServerInfo with one that carries only the UUID; the tests switch
	 * servers by calling this again.
	 */
	private static void server(String uuid) {
		ServerInfo info = new ServerInfo();
		info.serverUUID = uuid;
		LiveStorageApplication.getInstance().setServerInfo(info);
	}

	private static RecentFileInfo visit(String path, long time) {
		// The name is the path without its leading slash ("/a.jpg" gives "a.jpg"), the client is
		// "c1" and the path fills the last three fields, so only the time differs between two
		// visits of one file.
		return new RecentFileInfo(0, path.substring(1), "c1", 1L, time, path, path, path);
	}

	/**
	 * Renders the connected server's list as "path@time" strings, so one assert checks order and
	 * times together.
	 */
	private static List<String> recent() {
		List<String> l = new ArrayList<String>();
		for (RecentFileInfo i : RecentVisitFileDao.getInstance(LiveStorageApplication.getInstance()).getAllRecentFile())
			l.add(i.filePath + "@" + i.lastVisitTime);
		return l;
	}

	@Test
	public void recentVisitsOneRowPerFileOfTheServerNewestFirst() {
		server("s1");
		RecentVisitFileDao dao = RecentVisitFileDao.getInstance(LiveStorageApplication.getInstance());
		dao.insertOrUpdate(visit("/a.jpg", 10));
		dao.insertOrUpdate(visit("/b.jpg", 20));
		dao.insertOrUpdate(visit("/c.jpg", 30));
		// A second visit to /a.jpg on s1 must update its row to 40, not add a row, so s1 keeps
		// three rows.
		dao.insertOrUpdate(visit("/a.jpg", 40));
		server("s2");
		// The same path under s2 is a separate row; s1's /b.jpg@20 stays.
		dao.insertOrUpdate(visit("/b.jpg", 50));
		server("s1");
		// Newest first for s1: a@40, c@30, b@20; s2's row at 50 does not appear.
		assertEquals(List.of("/a.jpg@40", "/c.jpg@30", "/b.jpg@20"), recent());
		// Deletion matches by path (the records carry time 0) and reports 2 rows removed, both
		// from s1.
		assertEquals(2, dao.deleteRecentFiles(List.of(visit("/a.jpg", 0), visit("/b.jpg", 0))));
		assertEquals(List.of("/c.jpg@30"), recent());
		server("s2");
		// s2's /b.jpg row survived the delete made while s1 was connected.
		assertEquals(List.of("/b.jpg@50"), recent());
	}

	@Test
	public void unreadUploadsAreCountedForTheConnectedServer() {
		server("s1");
		RecentUpLoadFileDao dao = RecentUpLoadFileDao.getInstance(LiveStorageApplication.getInstance());
		RecentUpLoadInfo upload = new RecentUpLoadInfo();
		upload.filePath = "/Backup/c1/Pictures";
		upload.fileNum = 5;
		// Records five files uploaded by client "c1" into its Pictures backup folder, under s1.
		dao.insertOrUpdate(List.of(upload), "c1");
		assertEquals(5, dao.getAllBackupFileUnReadCount(List.of(upload)));
		server("s2");
		// The same upload list counted while s2 is connected gives 0, since the row belongs to s1.
		assertEquals(0, dao.getAllBackupFileUnReadCount(List.of(upload)));
	}

	@Test
	public void backupSettingsDefaultForANewServerAndStayPerServer() {
		BackupSettingDao dao = BackupSettingDao.getInstance();
		server("s1");
		assertTrue(dao.isFirstConfigBackup());
		// Once the first-config flag is off, the remaining settings show their defaults: auto
		// backup off, all four types on, no last backup time.
		dao.disableFirstConfigBackup();
		assertFalse(dao.isFirstConfigBackup());
		assertFalse(dao.isAutoBackup());
		assertTrue(dao.isAutoBackupPicture() && dao.isAutoBackupMusic() && dao.isAutoBackupVideo()
				&& dao.isAutoBackupDocument());
		assertEquals(0, dao.getLastBackupTime());
		dao.setAutoBackup(true);
		dao.setAutoBackupMusic(false);
		dao.saveBackupTime();
		// s2 starts from the same defaults even though s1 changed auto backup, music and the
		// backup time.
		server("s2");
		dao.disableFirstConfigBackup();
		assertFalse(dao.isAutoBackup());
		assertTrue(dao.isAutoBackupMusic());
		assertEquals(0, dao.getLastBackupTime());
		server("s1");
		// Switching back finds s1's own values: auto backup on, music off, video still at its
		// default, and a positive time from saveBackupTime.
		assertTrue(dao.isAutoBackup());
		assertFalse(dao.isAutoBackupMusic());
		assertTrue(dao.isAutoBackupVideo());
		assertTrue(dao.getLastBackupTime() > 0);
	}
}
