/*
 * Loads a Cursor from the subclass's loadCursor on a background thread and keeps the latest one,
 * closing any cursor that is replaced, that arrives after a reset, or whose load was cancelled.
 * onStartLoading redelivers the kept cursor at once and reloads when the content changed or
 * nothing is kept yet.
 */
package com.branelor.util;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

/**
 * A loader of the cursor that loadCursor gives, loaded in the background and closed when replaced.
 */
public abstract class CursorLoaderBase extends AsyncTaskLoader<Cursor>
{
	private Cursor cursor;

	public CursorLoaderBase(Context context)
	{
		super(context);
	}

	protected abstract Cursor loadCursor();

	@Override
	public Cursor loadInBackground()
	{
		Cursor result = loadCursor();
		if (result != null)
		{
			// Fill the cursor's window here, not on the main thread
			result.getCount();
		}
		return result;
	}

	@Override
	public void deliverResult(Cursor result)
	{
		if (isReset())
		{
			if (result != null)
			{
				result.close();
			}
			return;
		}
		Cursor old = cursor;
		cursor = result;
		if (isStarted())
		{
			super.deliverResult(result);
		}
		// The old cursor is closed only after the new one is delivered, so the receiver has
		// switched away from it first; the same cursor redelivered stays open.
		if (old != null && old != result && !old.isClosed())
		{
			old.close();
		}
	}

	@Override
	protected void onStartLoading()
	{
		if (cursor != null)
		{
			deliverResult(cursor);
		}
		if (takeContentChanged() || cursor == null)
		{
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading()
	{
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor result)
	{
		if (result != null && !result.isClosed())
		{
			result.close();
		}
	}

	@Override
	protected void onReset()
	{
		super.onReset();
		onStopLoading();
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		cursor = null;
	}
}
