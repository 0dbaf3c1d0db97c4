/*
 * Stand-in for the Android support library's MediaBrowserServiceCompat, which no registry here serves: a service
 * that gives its bound browsers (MediaBrowserCompat, in process) the token of its media session once its onGetRoot
 * lets them connect.
 */
package android.support.v4.media;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

public abstract class MediaBrowserServiceCompat extends Service
{
	private MediaSessionCompat.Token sessionToken;

	public void setSessionToken(MediaSessionCompat.Token token)
	{
		sessionToken = token;
	}

	public MediaSessionCompat.Token getSessionToken()
	{
		return sessionToken;
	}

	/** The browsing root that the client gets, or null to refuse its connection. */
	public abstract BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints);

	/** The children of the parent, sent through the result. */
	public abstract void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result);

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder();
	}

	class ServiceBinder extends Binder
	{
		MediaSessionCompat.Token getSessionToken()
		{
			return sessionToken;
		}

		BrowserRoot getRoot(String clientPackageName, int clientUid, Bundle rootHints)
		{
			return onGetRoot(clientPackageName, clientUid, rootHints);
		}
	}

	public static final class BrowserRoot
	{
		/**
		 * Drops the id and extras; the support library keeps them and rejects a null id.
		 */
		public BrowserRoot(String rootId, Bundle extras)
		{
		}
	}

	/** The children that onLoadChildren sends; only a subscribed browser, which the app has none of, reads them. */
	public static class Result<T>
	{
		public void sendResult(T result)
		{
		}
	}
}
