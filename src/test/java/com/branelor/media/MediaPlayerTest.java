package com.branelor.media;

import static com.branelor.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.webkit.WebView;

import com.branelor.FragmentInfo;
import com.branelor.PageHost;
import com.branelor.Screens;
import com.branelor.media.model.MusicProviderHolder;
import com.branelor.media.ui.WebPageFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives the page's music player through its links. Checks what the app writes to the page's
 * localStorage (PageStorage) and what the session publishes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageStorage.class)
public class MediaPlayerTest
{
	private static final String PAGE = "https://branelor.example/player.html";

	private Application app;
	private WebView page;
	private ActivityController<PageHost> controller;
	private PageHost host;
	private final List<PlaybackStateCompat> states = new ArrayList<>();
	private final List<MediaMetadataCompat> published = new ArrayList<>();
	private String artwork;

	/**
	 * A track in the form the page sends it. The artwork is a URI string, empty when there is
	 * none.
	 */
	private static String track(String id, String title, String url, int seconds, String artwork) throws Exception
	{
		return new JSONObject().put("id", id).put("title", title).put("album", "Album " + id).put("artist", "Artist")
				.put("url", url).put("artwork", artwork).put("durationInSecs", seconds).toString();
	}

	private static String url(String id)
	{
		return "https://branelor.example/track" + id + ".mp3";
	}

	@Before
	public void openPlayerPage() throws Exception
	{
		// A new process has no music provider yet
		Field holder = MusicProviderHolder.class.getDeclaredField("instance");
		holder.setAccessible(true);
		holder.set(null, null);
		// The store is static, so it is cleared along with the provider.
		PageStorage.values.clear();
		app = RuntimeEnvironment.getApplication();
		File image = new File(app.getFilesDir(), "cover.png");
		try (FileOutputStream out = new FileOutputStream(image))
		{
			// A real PNG, so the artwork URI decodes to a bitmap that the published metadata can
			// carry.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		artwork = image.toURI().toString();

		// The host's part: binding the service and decoding the tracks
		MediaService service = Robolectric.buildService(MediaService.class).create().get();
		// Binds to MediaService get this service's binder, so the page connects to the same
		// session the test listens to.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class),
				service.onBind(new Intent()));
		for (String id : List.of("1", "2", "3"))
		{
			// Track N lasts N minutes: track 1 is 60000 ms, 2 is 120000, 3 is 180000. A URL with
			// no media info, like broken.mp3, cannot be played.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(id)),
					new ShadowMediaPlayer.MediaInfo(Integer.parseInt(id) * 60000, 0));
		}
		MediaControllerCompat session = new MediaControllerCompat(app, service.getSessionToken());
		// Every published state and metadata is kept, newest last.
		session.registerCallback(new MediaControllerCompat.Callback()
		{
			@Override
			public void onPlaybackStateChanged(PlaybackStateCompat state)
			{
				states.add(state);
			}

			@Override
			public void onMetadataChanged(MediaMetadataCompat metadata)
			{
				published.add(metadata);
			}
		});

		Bundle args = new Bundle();
		args.putString("url", PAGE);
		controller = Screens.launch(new FragmentInfo(WebPageFragment.class.getName(), args));
		host = controller.get();
		// WebPageFragment's view is the WebView itself, in the activity's content frame.
		page = (WebView) host.getFragmentManager().findFragmentById(android.R.id.content).getView();
	}

	@After
	public void closePlayerPage()
	{
		// The page disconnects its player, whose position updates stop
		controller.pause().stop().destroy();
	}

	/** The user follows a link of the page. */
	private boolean link(String command)
	{
		// True when the app handled the URL as a command. False for an ordinary link, which is
		// left to the WebView.
		boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, command);
		idle();
		return handled;
	}

	private String stored(String key)
	{
		return PageStorage.values.get(key);
	}

	private void addTracks() throws Exception
	{
		link("mm-additemstoqueue://json://" + Uri.encode("{\"music\":[" + track("1", "One", url("1"), 60, artwork)
				+ "," + track("2", "Two", url("2"), 120, artwork) + "," + track("3", "Three", url("3"), 180, artwork)
				+ "]}"));
	}

	private List<String> queueIds() throws Exception
	{
		return queue("id");
	}

	/** The field of each track in the queue that the page got. */
	private List<String> queue(String field) throws Exception
	{
		List<String> values = new ArrayList<>();
		// The page gets the queue URL-encoded. An empty queue is "{}", with no music array.
		JSONObject queue = new JSONObject(URLDecoder.decode(stored("mm_queue"), "UTF-8"));
		JSONArray music = queue.optJSONArray("music");
		for (int i = 0; music != null && i < music.length(); i++)
		{
			values.add(music.getJSONObject(i).getString(field));
		}
		return values;
	}

	@Test
	public void queueCommandsChangeTheQueueThatThePageGets() throws Exception
	{
		addTracks();
		assertEquals(List.of("1", "2", "3"), queueIds());
		// A track whose URL is already in the queue is not added again, even with a new id.
		link("mm-additemstoqueue://json://" + Uri.encode("{\"music\":[" + track("9", "Again", url("1"), 60, "") + "]}"));
		assertEquals(List.of("1", "2", "3"), queueIds());

		// The plus and percent signs check that the title survives encoding and decoding.
		link("mm-addtoqueue://json://" + Uri.encode(track("4", "Four + 100%", "https://branelor.example/four.mp3", 30, "")));
		assertEquals(List.of("1", "2", "3", "4"), queueIds());
		assertEquals("Four + 100%", queue("title").get(3));
		link("mm-remfromqueue://json://" + Uri.encode("{\"id\":\"2\"}"));
		// A track can be removed by its URL as well as by its id.
		link("mm-remfromqueue://json://" + Uri.encode("{\"url\":\"https://branelor.example/four.mp3\"}"));
		assertEquals(List.of("1", "3"), queueIds());

		// Removing the track that plays stops it
		link("mm-play://json://" + Uri.encode("{\"id\":\"3\"}"));
		assertEquals("PLAY", stored("mm_playerState"));
		link("mm-remfromqueue://json://" + Uri.encode("{\"id\":\"3\"}"));
		assertEquals("STOP", stored("mm_playerState"));

		assertTrue(link("mm-clearqueue://"));
		assertEquals("{}", stored("mm_queue"));
		// After a clear, a URL from the cleared queue can be added again.
		link("mm-additemstoqueue://json://" + Uri.encode("{\"music\":[" + track("5", "Five + 50%", url("1"), 60, "") + "]}"));
		assertEquals(List.of("Five + 50%"), queue("title"));
		assertFalse(link("https://branelor.example/other.html"));
	}

	@Test
	public void playCommandsPlayPauseResumeAndStop() throws Exception
	{
		addTracks();
		link("mm-play://json://" + Uri.encode("{\"id\":\"2\"}"));
		assertEquals("PLAY", stored("mm_playerState"));
		assertEquals(url("2"), stored("mm_currentTrack"));
		// Track 2 is 120 s long, by its durationInSecs and by the player's 120000 ms.
		assertEquals("120", stored("mm_currentTrackDuration"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(1200); // the page's elapsed time is written each second
		idle();
		assertEquals("3", stored("mm_ElapsedTime"));

		link("mm-pause://");
		assertEquals("PAUSE", stored("mm_playerState"));
		link("mm-play://");
		assertEquals("PLAY", stored("mm_playerState"));
		link("mm-toggleplay://");
		assertEquals("PAUSE", stored("mm_playerState"));
		link("mm-toggleplay://");
		assertEquals("PLAY", stored("mm_playerState"));
		link("mm-stop://");
		assertEquals("STOP", stored("mm_playerState"));

		link("mm-play://json://" + Uri.encode("{\"url\":\"" + url("3") + "\"}"));
		assertEquals(url("3"), stored("mm_currentTrack"));
	}

	@Test
	public void trackThatCantBePlayedGivesAnError() throws Exception
	{
		link("mm-addtoqueue://json://" + Uri.encode(track("5", "Broken", "https://branelor.example/broken.mp3", 10, "")));
		link("mm-play://json://" + Uri.encode("{\"id\":\"5\"}"));
		assertEquals("ERROR", stored("mm_playerState"));
		assertTrue(stored("mm_errorDescription").contains("broken.mp3"));
	}

	@Test
	public void nextAndPreviousMoveAlongTheQueueAndStopAtItsEndUnlessRepeated() throws Exception
	{
		addTracks();
		link("mm-play://json://" + Uri.encode("{\"id\":\"1\"}"));
		link("mm-next://");
		assertEquals(url("2"), stored("mm_currentTrack"));
		link("mm-prev://");
		assertEquals(url("1"), stored("mm_currentTrack"));
		link("mm-next://");
		link("mm-next://");
		assertEquals(url("3"), stored("mm_currentTrack"));
		link("mm-next://");
		// Without repeat, next after the last track stops playback.
		assertEquals("STOP", stored("mm_playerState"));

		link("mm-repeat://1");
		assertEquals("1", stored("mm_repeat"));
		link("mm-play://json://" + Uri.encode("{\"id\":\"3\"}"));
		link("mm-next://");
		// With repeat 1, next after the last track wraps to the first and keeps playing.
		assertEquals("PLAY", stored("mm_playerState"));
		assertEquals(url("1"), stored("mm_currentTrack"));

		link("mm-shuffle://1");
		assertEquals("1", stored("mm_shuffle"));
	}

	@Test
	public void volumeAndMuteReachThePage() throws Exception
	{
		link("mm-volume://40");
		assertEquals("40", stored("mm_volume"));
		link("mm-mute://");
		assertEquals("true", stored("mm_mute"));
		link("mm-unmute://");
		assertEquals("false", stored("mm_mute"));
		link("mm-togglemute://");
		assertEquals("true", stored("mm_mute"));
		// Muting leaves the stored volume as it was.
		assertEquals("40", stored("mm_volume"));

		// A volume that is not a number shows a toast and keeps the last volume.
		link("mm-volume://loud");
		assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
		assertEquals("40", stored("mm_volume"));
	}

	@Test
	public void scrubSeeksToAShareOfTheTrack() throws Exception
	{
		addTracks();
		link("mm-play://json://" + Uri.encode("{\"id\":\"2\"}"));
		link("mm-scrub://25");
		// 25 percent of track 2's 120000 ms is 30000 ms, which is the position of the last
		// published state.
		assertEquals(30000, states.get(states.size() - 1).getPosition());

		link("mm-scrub://half");
		assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hiddenDetailsPublishTheDefaultTitleAndComeBackWithTheArtwork() throws Exception
	{
		addTracks();
		link("mm-play://json://" + Uri.encode("{\"id\":\"1\"}"));
		// The artwork file decodes into the published icon bitmap.
		assertNotNull(published.get(published.size() - 1).getDescription().getIconBitmap());

		link("mm-hide-details://1");
		assertEquals("1", stored("mm_hide_details"));
		MediaMetadataCompat hidden = published.get(published.size() - 1);
		// Hidden details publish only the default title, with no album, artist, icon bitmap or
		// icon URI.
		assertEquals("Now playing", hidden.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		assertNull(hidden.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
		assertNull(hidden.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
		assertNull(hidden.getDescription().getIconBitmap());
		assertNull(hidden.getDescription().getIconUri());

		link("mm-hide-details://0");
		assertEquals("0", stored("mm_hide_details"));
		MediaMetadataCompat shown = published.get(published.size() - 1);
		// Showing details again republishes the current track's own metadata, artwork included.
		assertEquals("One", shown.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		assertEquals("Album 1", shown.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
		assertNotNull(shown.getDescription().getIconBitmap());
	}
}
