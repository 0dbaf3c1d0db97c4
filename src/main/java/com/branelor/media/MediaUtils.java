package com.branelor.media;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import com.branelor.media.model.MusicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What the media player's parts share: media ids, queue items, the names of its custom actions and its log.
 */
public class MediaUtils
{
	private static final String MEDIA_ID_SEPARATOR = "|";

	/** A track's media id: its id and its url. */
	public static String createMediaId(String id, String url)
	{
		return id + MEDIA_ID_SEPARATOR + url;
	}

	/**
	 * The index in the queue of the track whose id (or url, when byUrl) is the value; -1 when there is none.
	 */
	public static int indexOfMediaId(List<MediaSessionCompat.QueueItem> queue, String value, boolean byUrl)
	{
		for (int i = 0; i < queue.size(); i++)
		{
			String mediaId = queue.get(i).getDescription().getMediaId();
			int separator = mediaId.indexOf(MEDIA_ID_SEPARATOR);
			String part = byUrl ? mediaId.substring(separator + 1) : mediaId.substring(0, separator);
			if (part.equals(value))
			{
				return i;
			}
		}
		return -1;
	}

	public static List<MediaSessionCompat.QueueItem> toQueueItems(List<MusicItem> items)
	{
		List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
		for (int i = 0; i < items.size(); i++)
		{
			queue.add(new MediaSessionCompat.QueueItem(items.get(i).getMetadata().getDescription(), i));
		}
		return queue;
	}

	public static boolean isValidIndex(int index, List<?> list)
	{
		return list != null && index >= 0 && index < list.size();
	}

	/** The player command of a link: from its "mm-" scheme on. */
	public static String extractCommand(String url)
	{
		int start = url.indexOf("mm-");
		return start < 0 ? url : url.substring(start);
	}

	public static void log(String tag, String... messages)
	{
		Log.d(tag, TextUtils.join(" ", messages));
	}

	public static String getVolumeAction(Context context)
	{
		return context.getPackageName() + ".media.VOLUME";
	}

	public static String getMuteAction(Context context)
	{
		return context.getPackageName() + ".media.MUTE";
	}

	public static String getUnmuteAction(Context context)
	{
		return context.getPackageName() + ".media.UNMUTE";
	}

	public static String getToggleMuteAction(Context context)
	{
		return context.getPackageName() + ".media.TOGGLE_MUTE";
	}

	public static String getShuffleAction(Context context)
	{
		return context.getPackageName() + ".media.SHUFFLE";
	}

	public static String getRepeatAction(Context context)
	{
		return context.getPackageName() + ".media.REPEAT";
	}

	public static String getHideDetailsAction(Context context)
	{
		return context.getPackageName() + ".media.HIDE_DETAILS";
	}
}
