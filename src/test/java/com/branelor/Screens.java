package com.branelor;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Launches the app's PageHost on a page, as the app's start does. */
public class Screens
{
	public static ActivityController<PageHost> launch(FragmentInfo page)
	{
		// Background work runs after the main thread's current work, on idle()
		Handler main = new Handler(Looper.getMainLooper());
		ShadowPausedAsyncTask.overrideExecutor(main::post);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageHost.class)
				.putExtra(PageHost.EXTRA_FRAGMENT_INFO, page);
		// setup() takes the activity through create, start, resume and visible.
		ActivityController<PageHost> controller = Robolectric.buildActivity(PageHost.class, intent).setup();
		idle();
		return controller;
	}

	/** The user's back: the framework's own Activity.onBackPressed, which Robolectric's shadow turns into finish(). */
	public static void back(Activity activity)
	{
		reflector(FrameworkActivity.class, activity).onBackPressed();
		idle();
	}

	@ForType(Activity.class)
	interface FrameworkActivity
	{
		@Direct
		void onBackPressed();
	}

	/**
	 * Lets the app's background work (AsyncTasks on the serial executor) and what it hands to the main thread
	 * finish.
	 */
	public static void settle() throws InterruptedException
	{
		while (true)
		{
			CountDownLatch done = new CountDownLatch(1);
			// This task runs only after every task queued before it on the serial executor, so its
			// countdown means that work is done.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			// Twenty seconds without the countdown fails the run rather than hanging it.
			if (!done.await(20, TimeUnit.SECONDS))
			{
				throw new AssertionError("background work did not finish");
			}
			// Main-thread work may queue more background work, so the loop repeats until a pass
			// leaves the main looper idle.
			if (shadowOf(Looper.getMainLooper()).isIdle())
			{
				return;
			}
			idle();
		}
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
