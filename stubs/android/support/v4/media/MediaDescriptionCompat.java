/*
 * Stand-in for the Android support library's MediaDescriptionCompat, which no registry here serves: what a
 * MediaMetadataCompat describes of a track (its media id, icon bitmap and icon URI).
 */
package android.support.v4.media;

import android.graphics.Bitmap;
import android.net.Uri;

public final class MediaDescriptionCompat
{
	private final String mediaId;
	private final Bitmap iconBitmap;
	private final Uri iconUri;

	MediaDescriptionCompat(String mediaId, Bitmap iconBitmap, Uri iconUri)
	{
		this.mediaId = mediaId;
		this.iconBitmap = iconBitmap;
		this.iconUri = iconUri;
	}

	public String getMediaId()
	{
		return mediaId;
	}

	public Bitmap getIconBitmap()
	{
		return iconBitmap;
	}

	public Uri getIconUri()
	{
		return iconUri;
	}
}
