package com.branelor;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;

import com.branelor.modules.scpdfviewer.ModuleDelegate;

import com.valravik.android.Pyze;

/**
 * The app: it joins its parts at start-up and shows its pages.
 */
public class App extends Application
{
	private static App instance;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		Pyze.initialize(this);
		ModuleHost.getInstance().registerModule(new ModuleDelegate());
	}

	public static Context getAppContext()
	{
		return instance;
	}

	/**
	 * Shows the page on top of the page it is opened from; the back stack takes it back.
	 */
	public static void showFragment(FragmentInfo info, Fragment from)
	{
		((PageHost) from.getActivity()).showPage(info);
	}

	/**
	 * Closes the page, showing the page it covered.
	 */
	public static void closeFragment(Fragment fragment)
	{
		((PageHost) fragment.getActivity()).closePage();
	}
}
