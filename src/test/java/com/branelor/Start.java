package com.branelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelor.modules.notes.NotesListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import servers.AnalyticsServer;

/**
 * The app's start, under Robolectric (its host here): launches PageHost on the page given with -Dpage (a fragment
 * class name, the notes list by default) and prints what the screen shows. Not named like a test: the test run
 * skips it. Run it with: mvn -q test -Dtest=Start [-Dpage=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@BeforeClass
	public static void startServer() throws Exception
	{
		// The run points the analytics SDK at its loopback stand-in
		System.setProperty("pyze.server", new AnalyticsServer().url());
	}

	@Test
	public void start()
	{
		// AsyncTasks run at once on the calling thread, so their results are in place before the
		// screen is printed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String page = System.getProperty("page", NotesListFragment.class.getName());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageHost.class)
				.putExtra(PageHost.EXTRA_FRAGMENT_INFO, new FragmentInfo(page, null));
		PageHost host = Robolectric.buildActivity(PageHost.class, intent).setup().get();
		// Runs what the launch posted to the main thread before the title and views are read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + host.getTitle() + " ==");
		Menu menu = shadowOf(host).getOptionsMenu();
		// The options menu is null when no menu was created.
		for (int i = 0; menu != null && i < menu.size(); i++)
		{
			System.out.println("[menu] " + menu.getItem(i).getTitle());
		}
		print(host.findViewById(android.R.id.content));
	}

	private static void print(View view)
	{
		// An invisible or gone view hides its whole subtree, so none of its children are printed.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		// Empty texts are skipped, so only text the user could read is printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
