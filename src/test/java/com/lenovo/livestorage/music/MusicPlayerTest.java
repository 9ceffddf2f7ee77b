/*
 * Plays music found by search through the app's player, with Robolectric's media player recording
 * each data source it is given and reporting a 60-second duration. Tapping the first result opens
 * the player and must stream that song's download URL. The next button moves to the second song.
 * Stopping the server must finish the player and leave the engine in MPS_NOFILE.
 */
package com.lenovo.livestorage.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.activity.SearchFilesActivity;
import com.lenovo.livestorage.activity.SearchTest;
import com.lenovo.livestorage.player.MusicPlayEngine;
import com.lenovo.livestorage.player.PlayState;
import com.lenovo.livestorage.util.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest extends TestEnv {
	@Test
	public void playsTheTappedSongMovesToTheNextAndStopsWhenTheServerIsLost() throws Exception {
		File root = tmp.newFolder("server");
		SearchTest.touch(root, "music/song1.mp3", "music/song2.mp3");
		final List<DataSource> streamed = new ArrayList<DataSource>();
		// Every data source the player opens is appended here, so streamed.get(0) is the first
		// song streamed.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			streamed.add(ds);
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		mServer = TestEnv.server(root, null, "Box");
		Activity search = TestEnv.launch(SearchFilesActivity.class,
				SearchFilesActivity.getIntent(TestEnv.login(null), 1, "Music"));
		// The songs are taken in the order the search lists them, which sets what the first tap
		// and the next button must play.
		List<String> songs = SearchTest.search(search, "song");
		shadowOf((ListView) search.findViewById(R.id.search_files_list)).performItemClick(0);

		Activity player = TestEnv.next(5000);
		final MusicPlayEngine engine = MusicServiceManager.getInstence(player).getPlayEngine();
		final TextView title = (TextView) player.findViewById(R.id.title_title);
		assertTrue(TestEnv.waitFor(5000, () -> engine.getPlayState() == PlayState.MPS_PLAYING));
		assertEquals(songs.get(0), title.getText().toString());
		// The first song is streamed from the server's download URL for /music/<name>.
		assertEquals(DataSource.toDataSource(NetUtils.getDownloadUrl("/music/" + songs.get(0))), streamed.get(0));

		player.findViewById(R.id.buttonPlayNext).performClick();
		assertTrue(TestEnv.waitFor(5000, () -> engine.getPlayState() == PlayState.MPS_PLAYING
				&& title.getText().toString().equals(songs.get(1))));

		mServer.stop();
		// Losing the server must close the player within 15 seconds.
		assertTrue(TestEnv.waitFor(15000, player::isFinishing));
		assertEquals(PlayState.MPS_NOFILE, engine.getPlayState());
	}
}
