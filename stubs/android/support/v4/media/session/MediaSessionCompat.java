/*
 * Stand-in for the Android support library's MediaSessionCompat, which no registry here serves: an in-process
 * media session. Its controllers' transport controls reach its Callback; its playback state and metadata
 * reach the controllers' callbacks on the main thread.
 */
package android.support.v4.media.session;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.List;

public class MediaSessionCompat
{
	private final Token token = new Token(this);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	final List<MediaControllerCompat.Callback> controllerCallbacks = new ArrayList<>();
	Callback callback;
	PlaybackStateCompat playbackState;

	/**
	 * The context and tag are ignored here, while the support library throws
	 * IllegalArgumentException for a null context or an empty tag.
	 */
	public MediaSessionCompat(Context context, String tag)
	{
	}

	public Token getSessionToken()
	{
		return token;
	}

	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	public void setPlaybackState(final PlaybackStateCompat state)
	{
		playbackState = state;
		for (final MediaControllerCompat.Callback controllerCallback : new ArrayList<>(controllerCallbacks))
		{
			// Controller callbacks always run on the main looper here, not on the thread each
			// controller registered from.
			mainHandler.post(() -> controllerCallback.onPlaybackStateChanged(state));
		}
	}

	public void setMetadata(final MediaMetadataCompat metadata)
	{
		for (final MediaControllerCompat.Callback controllerCallback : new ArrayList<>(controllerCallbacks))
		{
			mainHandler.post(() -> controllerCallback.onMetadataChanged(metadata));
		}
	}

	public void release()
	{
		for (final MediaControllerCompat.Callback controllerCallback : new ArrayList<>(controllerCallbacks))
		{
			mainHandler.post(controllerCallback::onSessionDestroyed);
		}
		controllerCallbacks.clear();
		callback = null;
	}

	public static final class Token
	{
		final MediaSessionCompat session;

		Token(MediaSessionCompat session)
		{
			this.session = session;
		}
	}

	public abstract static class Callback
	{
		public void onPlay()
		{
		}

		public void onPause()
		{
		}

		public void onStop()
		{
		}

		public void onPlayFromMediaId(String mediaId, Bundle extras)
		{
		}

		public void onSkipToNext()
		{
		}

		public void onSkipToPrevious()
		{
		}

		public void onSeekTo(long position)
		{
		}

		public void onCustomAction(String action, Bundle extras)
		{
		}
	}

	public static final class QueueItem
	{
		private final MediaDescriptionCompat description;

		/**
		 * The id is dropped, and neither a null description nor the unknown id is rejected as the
		 * support library does.
		 */
		public QueueItem(MediaDescriptionCompat description, long id)
		{
			this.description = description;
		}

		public MediaDescriptionCompat getDescription()
		{
			return description;
		}
	}
}
