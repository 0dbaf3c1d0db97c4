package com.branelor.media;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.branelor.media.model.MusicProvider;
import com.branelor.media.model.MusicProviderHolder;
import com.branelor.media.playback.PlaybackController;
import com.branelor.media.playback.PlaybackQueue;

import java.util.List;

/**
 * The media browser service of the web pages' music player: its session takes the transport controls and the
 * custom actions, PlaybackController plays the queue of the MusicProvider, and the session publishes the playback
 * state and the current track's metadata. Its clients, the app's pages, connect for the session and browse nothing.
 */
public class MediaService extends MediaBrowserServiceCompat
{
	private static final String LOG_TAG = "MediaService";
	/**
	 * Every client gets this root, but onLoadChildren sends no children: clients connect for the
	 * session, not to browse.
	 */
	private static final String EMPTY_ROOT_ID = "empty_root";

	private MediaSessionCompat session;
	private MusicProvider provider;
	private PlaybackQueue queue;
	private PlaybackController playback;

	@Override
	public void onCreate()
	{
		super.onCreate();
		session = new MediaSessionCompat(this, LOG_TAG);
		// Set before any client connects, since controllers reach the session only through this
		// token.
		setSessionToken(session.getSessionToken());

		provider = MusicProviderHolder.getInstance().getProvider();
		queue = new PlaybackQueue(provider, new PlaybackQueue.QueueCallback()
		{
			@Override
			public void onMetadataChanged(MediaMetadataCompat metadata)
			{
				session.setMetadata(metadata);
			}

			@Override
			public void onMessage(String message)
			{
				MediaUtils.log(LOG_TAG, message);
			}

			@Override
			public void onIndexChanged(int index)
			{
				MediaUtils.log(LOG_TAG, "Queue index", String.valueOf(index));
			}

			@Override
			public void onNoItem()
			{
				MediaUtils.log(LOG_TAG, "No current track");
			}
		});
		// The queue observes the provider so that its current track follows changes to the track
		// list. It is deleted again first in onDestroy.
		provider.addObserver(queue);
		playback = new PlaybackController(this, queue, provider, new PlaybackController.Callback()
		{
			@Override
			public void onPlaybackStateChanged(PlaybackStateCompat state)
			{
				session.setPlaybackState(state);
			}
		});

		session.setCallback(new MediaSessionCompat.Callback()
		{
			@Override
			public void onPlay()
			{
				playback.performAction(PlaybackController.ACTION_PLAY, null, false);
			}

			@Override
			public void onPause()
			{
				playback.performAction(PlaybackController.ACTION_PAUSE, null, false);
			}

			@Override
			public void onStop()
			{
				playback.performAction(PlaybackController.ACTION_STOP, null, false);
			}

			@Override
			public void onPlayFromMediaId(String mediaId, Bundle extras)
			{
				// A null extras bundle counts as urlId false.
				playback.performAction(PlaybackController.ACTION_PLAY_FROM_MEDIA_ID, mediaId,
						extras != null && extras.getBoolean("urlId"));
			}

			@Override
			public void onSkipToNext()
			{
				playback.performAction(PlaybackController.ACTION_SKIP_TO_NEXT, null, false);
			}

			@Override
			public void onSkipToPrevious()
			{
				playback.performAction(PlaybackController.ACTION_SKIP_TO_PREVIOUS, null, false);
			}

			@Override
			public void onSeekTo(long position)
			{
				playback.seekTo(position);
			}

			@Override
			public void onCustomAction(String action, Bundle extras)
			{
				playback.onCustomAction(action, extras);
			}
		});
	}

	@Override
	public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints)
	{
		// Every client gets the same root, whatever its package or uid.
		return new BrowserRoot(EMPTY_ROOT_ID, null);
	}

	@Override
	public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result)
	{
		result.sendResult(null);
	}

	@Override
	public void onDestroy()
	{
		// The stop comes before the release so the session can still publish the stopped state.
		// The observer is deleted first so provider changes reach no queue during teardown.
		provider.deleteObserver(queue);
		playback.performAction(PlaybackController.ACTION_STOP, null, false);
		session.release();
		super.onDestroy();
	}
}
