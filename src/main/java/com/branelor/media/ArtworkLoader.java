package com.branelor.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the bitmaps of artwork URLs in the background, and keeps those it loaded.
 */
public class ArtworkLoader
{
	public interface ArtworkCallback
	{
		void onArtworkLoaded(String artworkUrl, Bitmap bitmap);
	}

	private static final ArtworkLoader instance = new ArtworkLoader();

	private final Map<String, Bitmap> loaded = new HashMap<>();

	public static ArtworkLoader getInstance()
	{
		return instance;
	}

	/**
	 * Calls back with the artwork's bitmap once it is loaded; not when it can't be loaded.
	 */
	public void load(final String artworkUrl, final ArtworkCallback callback)
	{
		Bitmap bitmap = loaded.get(artworkUrl);
		if (bitmap != null)
		{
			callback.onArtworkLoaded(artworkUrl, bitmap);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>()
		{
			@Override
			protected Bitmap doInBackground(Void... params)
			{
				try (InputStream in = new URL(artworkUrl).openStream())
				{
					return BitmapFactory.decodeStream(in);
				} catch (IOException e)
				{
					Log.d("ArtworkLoader", "Unable to load " + artworkUrl + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap)
			{
				if (bitmap != null)
				{
					loaded.put(artworkUrl, bitmap);
					callback.onArtworkLoaded(artworkUrl, bitmap);
				}
			}
		}.execute();
	}
}
