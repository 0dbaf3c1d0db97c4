/*
 * Plays the queue's current track with a MediaPlayer. performAction and the player's callbacks
 * move it between states, and every change passes through setState, which rebuilds the whole
 * PlaybackStateCompat for the callback. To start a track, playCurrent looks the queue item up in
 * the provider, makes a new player and calls prepareAsync, which gives BUFFERING. onPrepared then
 * moves to PLAYING, and onCompletion skips on. The player and prepared fields go together:
 * prepared is true only from onPrepared until releasePlayer, and every call that needs a ready
 * player checks it.
 */
package com.branelor.media.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.branelor.media.MediaUtils;
import com.branelor.media.model.MusicItem;
import com.branelor.media.model.MusicProvider;

/**
 * Plays the queue's current track with a MediaPlayer, and tells its callback each playback state: the state, the
 * position, and in the extras of its first custom action the volume, mute, repeat, shuffle and hide-details
 * settings.
 */
public class PlaybackController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{
	/**
	 * This receives every published state, including the same state sent again after a seek or a
	 * custom action.
	 */
	public interface Callback
	{
		void onPlaybackStateChanged(PlaybackStateCompat state);
	}

	/**
	 * These are the action codes for performAction. Any other value matches no case and does
	 * nothing.
	 */
	public static final int ACTION_PLAY = 0;
	public static final int ACTION_STOP = 1;
	public static final int ACTION_PAUSE = 2;
	public static final int ACTION_SKIP_TO_NEXT = 3;
	public static final int ACTION_SKIP_TO_PREVIOUS = 4;
	public static final int ACTION_PLAY_FROM_MEDIA_ID = 5;

	private static final String LOG_TAG = "PlaybackController";

	private final Context context;
	private final PlaybackQueue queue;
	private final MusicProvider provider;
	private final Callback callback;
	/**
	 * This is null when no track is loaded. playCurrent replaces it, and releasePlayer clears it.
	 */
	private MediaPlayer player;
	private boolean prepared;
	/**
	 * It starts at STATE_NONE, so the first ACTION_PLAY goes to playCurrent.
	 */
	private int state = PlaybackStateCompat.STATE_NONE;
	private String errorMessage;
	/**
	 * The volume is a percentage: 75 gives a player level of 0.75f in applyVolume.
	 */
	private int volume = 100;
	/**
	 * Muting sets the level to 0 without touching volume, so unmuting brings back the old level.
	 */
	private boolean muted;

	public PlaybackController(Context context, PlaybackQueue queue, MusicProvider provider, Callback callback)
	{
		this.context = context;
		this.queue = queue;
		this.provider = provider;
		this.callback = callback;
		queue.setListener(this);
	}

	/**
	 * Performs a transport action; mediaId and isSourceUrl name the track of ACTION_PLAY_FROM_MEDIA_ID (by its id,
	 * or by its url).
	 */
	public void performAction(int action, String mediaId, boolean isSourceUrl)
	{
		switch (action)
		{
			case ACTION_PLAY:
				// From PAUSED with a prepared player, the same player resumes at its position.
				// From any other state except PLAYING (NONE, STOPPED, ERROR or BUFFERING), the
				// current track starts over with a new player.
				if (state == PlaybackStateCompat.STATE_PAUSED && prepared)
				{
					player.start();
					setState(PlaybackStateCompat.STATE_PLAYING);
				} else if (state != PlaybackStateCompat.STATE_PLAYING)
				{
					playCurrent();
				}
				break;
			case ACTION_STOP:
				// The player is released first, so the STOPPED state reports position 0.
				releasePlayer();
				setState(PlaybackStateCompat.STATE_STOPPED);
				break;
			case ACTION_PAUSE:
				// Pausing does nothing unless the state is PLAYING, so a pause while BUFFERING
				// still lets the track start once it is prepared.
				if (state == PlaybackStateCompat.STATE_PLAYING)
				{
					player.pause();
					setState(PlaybackStateCompat.STATE_PAUSED);
				}
				break;
			case ACTION_SKIP_TO_NEXT:
				// Manual skips pass loop false, while a track that ends passes true.
				skip(1, false);
				break;
			case ACTION_SKIP_TO_PREVIOUS:
				skip(-1, false);
				break;
			case ACTION_PLAY_FROM_MEDIA_ID:
				// The queue moves its current item to the named track before playCurrent reads it.
				queue.playMediaId(mediaId, isSourceUrl);
				playCurrent();
				break;
		}
	}

	public void seekTo(long position)
	{
		if (prepared)
		{
			// MediaPlayer takes milliseconds as an int. Before onPrepared the request is dropped.
			player.seekTo((int) position);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer)
	{
		// The unchanged state is sent again so that the new position reaches the callback.
		setState(state);
	}

	/**
	 * The custom actions of MediaUtils: volume (KEY_SET_VOLUME, 0-100; without it the state is only published),
	 * mute and unmute (KEY_SEND_CUSTOM_ACTION), toggle mute, shuffle (KEY_STATE_SHUFFLE), repeat
	 * (KEY_STATE_REPEAT) and hide details (KEY_STATE_TRACK_DETAILS).
	 */
	public void onCustomAction(String action, Bundle extras)
	{
		// Without KEY_SET_VOLUME nothing changes here, and the state is only sent again at the
		// end.
		if (action.equals(MediaUtils.getVolumeAction(context)) && extras.containsKey("KEY_SET_VOLUME"))
		{
			volume = extras.getInt("KEY_SET_VOLUME");
		} else if (action.equals(MediaUtils.getMuteAction(context)) || action.equals(MediaUtils.getUnmuteAction(context)))
		{
			// The flag comes from the extras, not from which of the two actions was sent.
			muted = extras.getBoolean("KEY_SEND_CUSTOM_ACTION");
		} else if (action.equals(MediaUtils.getToggleMuteAction(context)))
		{
			muted = !muted;
		} else if (action.equals(MediaUtils.getShuffleAction(context)))
		{
			queue.setShuffleMode(extras.getInt("KEY_STATE_SHUFFLE"));
		} else if (action.equals(MediaUtils.getRepeatAction(context)))
		{
			queue.setRepeatMode(extras.getInt("KEY_STATE_REPEAT"));
		} else if (action.equals(MediaUtils.getHideDetailsAction(context)))
		{
			queue.setMode(extras.getInt("KEY_STATE_TRACK_DETAILS"));
			queue.publishCurrent();
		}
		// Every action, even one that matches no branch, reapplies the level and publishes the
		// state.
		applyVolume();
		setState(state);
	}

	private void skip(int increment, boolean loop)
	{
		// Result 33 plays the new current item and 55 stops; any other result goes to the error
		// state.
		int result = queue.skip(increment, loop);
		if (result == 33)
		{
			queue.publishCurrent();
			playCurrent();
		} else if (result == 55)
		{
			// The end of the queue
			performAction(ACTION_STOP, null, false);
		} else
		{
			fail("No track to play");
		}
	}

	private void playCurrent()
	{
		MediaSessionCompat.QueueItem item = queue.getCurrentItem();
		// A missing queue item and a media id the provider doesn't know both end in fail.
		MusicItem track = item == null ? null : provider.findItem(item.getDescription().getMediaId());
		// The old player is released before the check, so a failed lookup leaves no earlier track
		// playing.
		releasePlayer();
		if (track == null)
		{
			fail("No track to play");
			return;
		}
		// A new player is made for each track, and its listeners are set before prepareAsync so
		// that onPrepared and onError reach this controller.
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		try
		{
			player.setDataSource(track.getUrl());
			player.prepareAsync();
			// onPrepared later moves BUFFERING to PLAYING.
			setState(PlaybackStateCompat.STATE_BUFFERING);
		} catch (Exception e)
		{
			releasePlayer();
			// setDataSource and prepareAsync failures release the new player, so prepared stays
			// false.
			fail("Unable to play " + track.getUrl() + ": " + e.getMessage());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		// prepared must be true before applyVolume, because applyVolume skips the player
		// otherwise.
		prepared = true;
		applyVolume();
		mediaPlayer.start();
		setState(PlaybackStateCompat.STATE_PLAYING);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		skip(1, true);
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
	{
		releasePlayer();
		fail("Playback error " + what + " (" + extra + ")");
		// Returning true marks the error as handled, so MediaPlayer doesn't also call
		// onCompletion.
		return true;
	}

	private void applyVolume()
	{
		if (prepared)
		{
			// For example, muted gives 0 on both channels, and a volume of 40 gives 0.4f.
			float level = muted ? 0 : volume / 100f;
			player.setVolume(level, level);
		}
	}

	private void releasePlayer()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
		// prepared is cleared even when there was no player, which keeps the flag and the field in
		// step.
		prepared = false;
	}

	private void fail(String message)
	{
		MediaUtils.log(LOG_TAG, message);
		// The message is kept for setState, which attaches it only in STATE_ERROR.
		errorMessage = message;
		setState(PlaybackStateCompat.STATE_ERROR);
	}

	private void setState(int newState)
	{
		state = newState;
		Bundle extras = new Bundle();
		// Every setting goes out as a string except mute; the mode ints become text, so 2 becomes
		// "2".
		extras.putString("KEY_VOLUME", String.valueOf(volume));
		extras.putBoolean("KEY_STATE_MUTE", muted);
		extras.putString("mm_repeat", String.valueOf(queue.getRepeatMode()));
		extras.putString("mm_shuffle", String.valueOf(queue.getShuffleMode()));
		extras.putString("mm_hide_details", String.valueOf(queue.getMode()));
		// The position comes from the player only when it is prepared, otherwise 0. The speed is 1
		// only while playing.
		PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
				.setState(state, prepared ? player.getCurrentPosition() : 0,
						state == PlaybackStateCompat.STATE_PLAYING ? 1 : 0)
				.addCustomAction(new PlaybackStateCompat.CustomAction.Builder(MediaUtils.getVolumeAction(context),
						"Volume", 0).setExtras(extras).build());
		if (state == PlaybackStateCompat.STATE_ERROR)
		{
			builder.setErrorMessage(errorMessage);
		}
		callback.onPlaybackStateChanged(builder.build());
	}
}
