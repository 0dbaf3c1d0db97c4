/*
 * Stand-in for the Android support library's MediaBrowserServiceCompat, which no registry here serves: a service
 * that gives its bound browsers (MediaBrowserCompat, in process) the token of its media session.
 */
package android.support.v4.media;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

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
	}
}
