/*
 * Checks FileLoader against a TestMediaProvider filled with rows for paths that mostly do not
 * exist, and against the resource package the build writes as an APK. Each test clears
 * FileLoader's static mLoader through reflection so that instance() builds a fresh loader on the
 * current test's application.
 */
package com.lenovo.livestorage.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lenovo.livestorage.TestMediaProvider;
import com.lenovo.livestorage.bean.DocumentInfo;
import com.lenovo.livestorage.bean.ImageSet;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static List<String> paths(List<? extends DocumentInfo> infos) {
		List<String> l = new ArrayList<String>();
		for (DocumentInfo i : infos)
			l.add(i.getFilePath());
		return l;
	}

	/**
	 * Creates an empty file and returns its path, for document rows that must exist on disk to be
	 * listed.
	 */
	private String file(String path) throws Exception {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		return f.getPath();
	}

	private static FileLoader loader() throws Exception {
		Field single = FileLoader.class.getDeclaredField("mLoader");
		single.setAccessible(true);
		single.set(null, null); // a loader of an earlier test keeps that test's Context
		return FileLoader.instance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void anApkIconThatIsNoBitmapIsDrawnIntoOne() throws Exception {
		// The build's resource package is an APK without an icon of its own: it gets the adaptive default.
		File apk = tmp.newFile("app.apk");
		// The package is read from the build output relative to the working directory, so the test
		// needs a build that has produced it.
		Files.copy(new File("target/res/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertNotNull(loader().getApkIcon(apk.getPath()));
	}

	@Test
	public void listsPhoneMediaWithoutTheAppsOwnFoldersAndSumsBackupSizes() throws Exception {
		TestMediaProvider media = TestMediaProvider.register();
		media.add("images", "/sd/DCIM/Camera/a.jpg", 100, "image/jpeg");
		media.add("images", "/sd/DCIM/Camera/b.JPG", 200, "image/jpeg");
		media.add("images", "/sd/Pictures/Trip/c.jpg", 400, "image/jpeg");
		media.add("images", "/sd/Pictures/Trip/d.png", 800, "image/png");
		media.add("images", "/sd/LiveStorage/download/e.jpg", 1600, "image/jpeg");
		media.add("audio", "/sd/Music/song.mp3", 10, "audio/mpeg");
		media.add("audio", "/sd/LiveStorage/cache/x/cached.mp3", 20, "audio/mpeg");
		media.add("video", "/sd/DCIM/Camera/clip.mp4", 1000, "video/mp4");
		media.add("video", "/sd/Movies/film.mkv", 2000, "video/x-matroska");
		media.add("video", "/sd/LiveStorage/download/got.mp4", 4000, "video/mp4");
		String doc = file("Documents/report.pdf");
		media.add("file", doc, 5, "application/pdf");
		media.add("file", tmp.getRoot() + "/Documents/gone.doc", 7, "application/msword");
		media.add("file", file("LiveStorage/download/got.pdf"), 9, "application/pdf");
		media.add("file", file("Documents/notes.txt"), 11, "text/plain");

		FileLoader loader = loader();
		// Camera holds a.jpg and b.JPG, so 2, while Trip gives 1, as d.png with image/png is not
		// among its images. e.jpg under LiveStorage is left out.
		List<ImageSet> sets = loader.getImageSets();
		assertEquals(2, sets.size());
		assertEquals(2, sets.get(0).getImageCount());
		assertEquals(1, sets.get(1).getImageCount());
		assertEquals(List.of("/sd/DCIM/Camera/a.jpg", "/sd/DCIM/Camera/b.JPG"), paths(loader.getImageInfos("Camera")));
		assertEquals(List.of("/sd/Pictures/Trip/c.jpg"), paths(loader.getImageInfos("Trip")));
		// cached.mp3 and got.mp4 sit under LiveStorage folders and are left out of the lists.
		assertEquals(List.of("/sd/Music/song.mp3"), paths(loader.getAudioInfos()));
		assertEquals(List.of("/sd/DCIM/Camera/clip.mp4", "/sd/Movies/film.mkv"), paths(loader.getAllVideoInfos()));
		assertEquals(List.of("/sd/DCIM/Camera/clip.mp4"), paths(loader.getBackupVideoInfos()));
		// Documents must still be on the phone; the size sum counts every listed row.
		assertEquals(List.of(doc), paths(loader.getDocumentInfos()));
		// Images give 100 + 200 = 300 from Camera only, not Trip's 400 or the download folder's
		// 1600; audio gives 10 and video 1000 for clip.mp4 alone. Documents give 5 + 7 = 12, which
		// counts gone.doc though it is not on disk, but not got.pdf or notes.txt.
		assertArrayEquals(new long[] { 300, 10, 1000, 12 }, loader.getBackupFielTypeSize());
	}
}
