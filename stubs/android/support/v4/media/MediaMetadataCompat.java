/*
 * Stand-in for the Android support library's MediaMetadataCompat, which no registry here serves: a track's
 * metadata by the support library's keys, built with its Builder.
 */
package android.support.v4.media;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public final class MediaMetadataCompat
{
	public static final String METADATA_KEY_MEDIA_ID = "android.media.metadata.MEDIA_ID";
	public static final String METADATA_KEY_TITLE = "android.media.metadata.TITLE";
	public static final String METADATA_KEY_ALBUM = "android.media.metadata.ALBUM";
	public static final String METADATA_KEY_ARTIST = "android.media.metadata.ARTIST";
	public static final String METADATA_KEY_DURATION = "android.media.metadata.DURATION";
	public static final String METADATA_KEY_ALBUM_ART = "android.media.metadata.ALBUM_ART";
	public static final String METADATA_KEY_ALBUM_ART_URI = "android.media.metadata.ALBUM_ART_URI";

	private final Bundle bundle;

	private MediaMetadataCompat(Bundle bundle)
	{
		this.bundle = bundle;
	}

	public String getString(String key)
	{
		CharSequence text = bundle.getCharSequence(key);
		return text == null ? null : text.toString();
	}

	public long getLong(String key)
	{
		return bundle.getLong(key, 0);
	}

	/** The media id, the album art and the album art's URI (when it is not empty). */
	public MediaDescriptionCompat getDescription()
	{
		String iconUri = getString(METADATA_KEY_ALBUM_ART_URI);
		// Unlike the support library, whose description also carries a title and subtitle taken
		// from the metadata's text keys, this stub's description has no text at all.
		return new MediaDescriptionCompat(getString(METADATA_KEY_MEDIA_ID),
				(Bitmap) bundle.getParcelable(METADATA_KEY_ALBUM_ART),
				TextUtils.isEmpty(iconUri) ? null : Uri.parse(iconUri));
	}

	public static final class Builder
	{
		private final Bundle bundle;

		public Builder()
		{
			bundle = new Bundle();
		}

		public Builder(MediaMetadataCompat source)
		{
			bundle = new Bundle(source.bundle);
		}

		/**
		 * The support library throws IllegalArgumentException when a known key is given a value of
		 * another type, such as putString with the duration key; this stub stores any key with any
		 * of the three puts.
		 */
		public Builder putString(String key, String value)
		{
			bundle.putCharSequence(key, value);
			return this;
		}

		public Builder putLong(String key, long value)
		{
			bundle.putLong(key, value);
			return this;
		}

		public Builder putBitmap(String key, Bitmap value)
		{
			bundle.putParcelable(key, value);
			return this;
		}

		public MediaMetadataCompat build()
		{
			return new MediaMetadataCompat(new Bundle(bundle));
		}
	}
}
