/*
 * Stand-in for the Android support library's MediaControllerCompat, which no registry here serves: the controller
 * of an in-process MediaSessionCompat. Its transport controls call the session's Callback.
 */
package android.support.v4.media.session;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;

import java.util.List;

public final class MediaControllerCompat
{
	private final MediaSessionCompat session;
	private final TransportControls transportControls = new TransportControls();

	public MediaControllerCompat(Context context, MediaSessionCompat.Token sessionToken) throws RemoteException
	{
		// The support library throws IllegalArgumentException for a null token; this stub throws
		// RemoteException instead.
		if (sessionToken == null)
		{
			throw new RemoteException("No session token");
		}
		session = sessionToken.session;
	}

	public TransportControls getTransportControls()
	{
		return transportControls;
	}

	public PlaybackStateCompat getPlaybackState()
	{
		return session.playbackState;
	}

	public void registerCallback(Callback callback)
	{
		session.controllerCallbacks.add(callback);
	}

	public void unregisterCallback(Callback callback)
	{
		session.controllerCallbacks.remove(callback);
	}

	public abstract static class Callback
	{
		public void onPlaybackStateChanged(PlaybackStateCompat state)
		{
		}

		public void onMetadataChanged(MediaMetadataCompat metadata)
		{
		}

		public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue)
		{
		}

		public void onSessionDestroyed()
		{
		}
	}

	public final class TransportControls
	{
		/**
		 * The session's callback runs at once on the caller's thread, where the support library
		 * dispatches to the session asynchronously.
		 */
		private MediaSessionCompat.Callback callback()
		{
			return session.callback != null ? session.callback : new MediaSessionCompat.Callback()
			{
			};
		}

		public void play()
		{
			callback().onPlay();
		}

		public void pause()
		{
			callback().onPause();
		}

		public void stop()
		{
			callback().onStop();
		}

		public void playFromMediaId(String mediaId, Bundle extras)
		{
			callback().onPlayFromMediaId(mediaId, extras);
		}

		public void skipToNext()
		{
			callback().onSkipToNext();
		}

		public void skipToPrevious()
		{
			callback().onSkipToPrevious();
		}

		public void seekTo(long position)
		{
			callback().onSeekTo(position);
		}

		public void sendCustomAction(String action, Bundle extras)
		{
			callback().onCustomAction(action, extras);
		}
	}
}
