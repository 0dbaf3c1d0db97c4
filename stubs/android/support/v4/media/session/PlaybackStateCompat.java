/*
 * Stand-in for the Android support library's PlaybackStateCompat, which no registry here serves: a session's
 * playback state (with the support library's state values), its position and its custom actions.
 */
package android.support.v4.media.session;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public final class PlaybackStateCompat
{
	public static final int STATE_NONE = 0;
	public static final int STATE_STOPPED = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_BUFFERING = 6;
	public static final int STATE_ERROR = 7;
	public static final int STATE_CONNECTING = 8;

	private final int state;
	private final long position;
	private final float playbackSpeed;
	private final long lastPositionUpdateTime;
	private final CharSequence errorMessage;
	private final List<CustomAction> customActions;

	private PlaybackStateCompat(Builder builder)
	{
		state = builder.state;
		position = builder.position;
		playbackSpeed = builder.playbackSpeed;
		lastPositionUpdateTime = builder.updateTime;
		errorMessage = builder.errorMessage;
		customActions = new ArrayList<>(builder.customActions);
	}

	public int getState()
	{
		return state;
	}

	public long getPosition()
	{
		return position;
	}

	public float getPlaybackSpeed()
	{
		return playbackSpeed;
	}

	public long getLastPositionUpdateTime()
	{
		return lastPositionUpdateTime;
	}

	public CharSequence getErrorMessage()
	{
		return errorMessage;
	}

	public List<CustomAction> getCustomActions()
	{
		return customActions;
	}

	@Override
	public String toString()
	{
		return "PlaybackState {state=" + state + ", position=" + position + ", error=" + errorMessage + "}";
	}

	public static final class CustomAction
	{
		private final Bundle extras;

		private CustomAction(Bundle extras)
		{
			this.extras = extras;
		}

		public Bundle getExtras()
		{
			return extras;
		}

		public static final class Builder
		{
			private Bundle extras;

			/**
			 * The action, name and icon are ignored, so the built action keeps only its extras;
			 * the support library throws IllegalArgumentException for an empty action or name or a
			 * zero icon.
			 */
			public Builder(String action, CharSequence name, int icon)
			{
			}

			public Builder setExtras(Bundle extras)
			{
				this.extras = extras;
				return this;
			}

			public CustomAction build()
			{
				return new CustomAction(extras);
			}
		}
	}

	public static final class Builder
	{
		private int state;
		private long position;
		private float playbackSpeed;
		private long updateTime;
		private CharSequence errorMessage;
		private final List<CustomAction> customActions = new ArrayList<>();

		/** The state at its position now. */
		public Builder setState(int state, long position, float playbackSpeed)
		{
			this.state = state;
			this.position = position;
			this.playbackSpeed = playbackSpeed;
			updateTime = SystemClock.elapsedRealtime();
			return this;
		}

		public Builder setErrorMessage(CharSequence errorMessage)
		{
			this.errorMessage = errorMessage;
			return this;
		}

		public Builder addCustomAction(CustomAction customAction)
		{
			customActions.add(customAction);
			return this;
		}

		public PlaybackStateCompat build()
		{
			return new PlaybackStateCompat(this);
		}
	}
}
