package com.branelor.media.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.media.MediaMetadataCompat;

import com.branelor.media.model.MusicProvider;
import com.branelor.media.model.MusicProviderHolder;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackQueueTest
{
	/**
	 * Tracks 3 and 4 share a URL, so the provider keeps three tracks. Track 2 has no album and
	 * track 3 no duration.
	 */
	private static final String TRACKS = "{\"music\":["
			+ "{\"id\":\"1\",\"title\":\"One\",\"album\":\"A\",\"artist\":\"X\",\"url\":\"https://b.example/1.mp3\",\"artwork\":\"https://b.example/1.png\",\"durationInSecs\":60},"
			+ "{\"id\":\"2\",\"title\":\"Two\",\"url\":\"https://b.example/2.mp3\",\"durationInSecs\":120},"
			+ "{\"id\":\"3\",\"title\":\"Three\",\"url\":\"https://b.example/3.mp3\"},"
			+ "{\"id\":\"4\",\"title\":\"Same url\",\"url\":\"https://b.example/3.mp3\"}]}";

	private MusicProvider provider;
	private PlaybackQueue queue;

	@Before
	public void setUp() throws Exception
	{
		Field holder = MusicProviderHolder.class.getDeclaredField("instance");
		holder.setAccessible(true);
		holder.set(null, null);
		provider = MusicProviderHolder.getInstance().getProvider();
		// The queue is built after the tracks load, so it starts on track 1.
		provider.loadFromJson(TRACKS);
		queue = new PlaybackQueue(provider, new PlaybackQueue.QueueCallback()
		{
			@Override
			public void onMetadataChanged(MediaMetadataCompat metadata)
			{
			}

			@Override
			public void onMessage(String message)
			{
			}

			@Override
			public void onIndexChanged(int index)
			{
			}

			@Override
			public void onNoItem()
			{
			}
		});
	}

	private String current()
	{
		String mediaId = queue.getCurrentItem().getDescription().getMediaId();
		return provider.findItem(mediaId).getId();
	}

	@Test
	public void skipStopsAtTheEndUnlessRepeatWrapsOrKeepsTheTrack()
	{
		// The first two skips reach track 3. The third returns 55 and leaves track 3 current.
		assertEquals(33, queue.skip(1, false));
		assertEquals(33, queue.skip(1, false));
		assertEquals("3", current());
		assertEquals(55, queue.skip(1, false));
		assertEquals("3", current());

		// With repeat mode 1, skipping past the last track wraps to track 1.
		queue.setRepeatMode(1);
		assertEquals(33, queue.skip(1, false));
		assertEquals("1", current());

		// With repeat mode 2, a skip passed true keeps the current track. A skip passed false
		// moves as usual.
		queue.setRepeatMode(2);
		assertEquals(33, queue.skip(1, true));
		assertEquals("1", current());
		assertEquals(33, queue.skip(1, false));
		assertEquals("2", current());
		assertEquals(33, queue.skip(-1, false));
		assertEquals(33, queue.skip(-1, false));
		assertEquals("1", current());
	}

	@Test
	public void shufflePlaysEachTrackOnceBeforeTheEnd()
	{
		// Each track must be played once before the skip that returns 55. The order is not
		// checked.
		queue.setShuffleMode(1);
		Set<String> played = new HashSet<>();
		played.add(current());
		assertEquals(33, queue.skip(1, false));
		played.add(current());
		assertEquals(33, queue.skip(1, false));
		played.add(current());
		assertEquals(55, queue.skip(1, false));
		assertEquals(Set.of("1", "2", "3"), played);
	}

	@Test
	public void thePlayingTrackStaysCurrentWhenTheQueueChanges()
	{
		provider.addObserver(queue);
		provider.addItemFromJson("{\"id\":\"5\",\"url\":\"https://b.example/5.mp3\"}");
		assertEquals("1", current());
		queue.skip(1, false);
		// Loading more tracks keeps track 2 current.
		provider.loadFromJson("{\"music\":[{\"id\":\"6\",\"url\":\"https://b.example/6.mp3\"}]}");
		assertEquals("2", current());
		provider.removeFromJson("{\"id\":\"3\"}");
		assertEquals("2", current());
		// Removing a track after or before the current one keeps track 2 current.
		provider.removeFromJson("{\"id\":\"1\"}");
		assertEquals("2", current());
		queue.setShuffleMode(1);
		provider.addItemFromJson("{\"id\":\"7\",\"url\":\"https://b.example/7.mp3\"}");
		assertEquals("2", current());

		// A cleared queue has no track left to play or skip to
		provider.clearItems();
		assertFalse(queue.hasCurrentItem());
		assertEquals(44, queue.skip(1, false));
	}

	@Test
	public void providerGivesBackItsTracksAsJson() throws Exception
	{
		// toJson gives the tracks URL-encoded and in their order. An empty provider gives "{}".
		JSONArray music = new JSONObject(URLDecoder.decode(provider.toJson(), "UTF-8")).getJSONArray("music");
		assertEquals(3, music.length());
		JSONObject first = music.getJSONObject(0);
		assertEquals("1", first.getString("id"));
		assertEquals("One", first.getString("title"));
		assertEquals("A", first.getString("album"));
		assertEquals("X", first.getString("artist"));
		assertEquals("https://b.example/1.mp3", first.getString("url"));
		assertEquals("https://b.example/1.png", first.getString("artwork"));
		assertEquals(60, first.getInt("durationInSecs"));
		// A missing album comes back as an empty string.
		assertEquals("", music.getJSONObject(1).getString("album"));

		provider.clearItems();
		assertEquals("{}", provider.toJson());
		provider.loadFromJson(new JSONObject().put("music", music).toString());
		// Loading this JSON back gives the same JSON again.
		assertEquals(music.toString(), new JSONObject(URLDecoder.decode(provider.toJson(), "UTF-8"))
				.getJSONArray("music").toString());
	}
}
