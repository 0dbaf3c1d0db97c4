/*
 * Stand-in for the Android support library's MediaBrowserCompat, which no registry here serves: it binds the media
 * browser service and, once bound and given a root, gives its session token.
 */
package android.support.v4.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;

public final class MediaBrowserCompat
{
	private final Context context;
	private final ComponentName serviceComponent;
	private final ConnectionCallback callback;
	private final Bundle rootHints;
	private ServiceConnection connection;
	private MediaSessionCompat.Token sessionToken;

	public MediaBrowserCompat(Context context, ComponentName serviceComponent, ConnectionCallback callback,
			Bundle rootHints)
	{
		this.context = context;
		this.serviceComponent = serviceComponent;
		this.callback = callback;
		this.rootHints = rootHints;
	}

	public void connect()
	{
		connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				if (binder instanceof MediaBrowserServiceCompat.ServiceBinder && ((MediaBrowserServiceCompat.ServiceBinder) binder)
						.getRoot(context.getPackageName(), Process.myUid(), rootHints) != null)
				{
					sessionToken = ((MediaBrowserServiceCompat.ServiceBinder) binder).getSessionToken();
					callback.onConnected();
				} else
				{
					callback.onConnectionFailed();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				sessionToken = null;
				callback.onConnectionSuspended();
			}
		};
		if (!context.bindService(new Intent().setComponent(serviceComponent), connection, Context.BIND_AUTO_CREATE))
		{
			callback.onConnectionFailed();
		}
	}

	public void disconnect()
	{
		if (connection != null)
		{
			context.unbindService(connection);
			connection = null;
		}
		sessionToken = null;
	}

	public boolean isConnected()
	{
		return sessionToken != null;
	}

	/**
	 * Gives null while not connected, unlike the support library, which throws
	 * IllegalStateException there.
	 */
	public MediaSessionCompat.Token getSessionToken()
	{
		return sessionToken;
	}

	public static class MediaItem
	{
	}

	public static class ConnectionCallback
	{
		public void onConnected()
		{
		}

		public void onConnectionSuspended()
		{
		}

		public void onConnectionFailed()
		{
		}
	}
}
