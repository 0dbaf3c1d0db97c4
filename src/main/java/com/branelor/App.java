package com.branelor;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;

import com.branelor.cart.ShoppingCart;
import com.branelor.modules.scpdfviewer.ModuleDelegate;

import com.valravik.android.Pyze;

/**
 * The app: it joins its parts at start-up and shows its pages.
 */
public class App extends Application
{
	private static App instance;

	/** The prefix of the app's preference files' names. */
	public static String preferencesPrefix;

	/** The app server's host (and port): the system property "branelor.serverHost", by default the app's resource. */
	public static String serverHost;
	public static String publisherId;
	public static String username;
	public static String appId;
	public static ShoppingCart shoppingCart;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		preferencesPrefix = getPackageName();
		serverHost = System.getProperty("branelor.serverHost", getString(R.string.server_host));
		publisherId = getString(R.string.publisher_id);
		username = getString(R.string.username);
		appId = getString(R.string.app_id);
		shoppingCart = new ShoppingCart();
		Pyze.initialize(this);
		ModuleHost.getInstance().registerModule(new ModuleDelegate());
	}

	public static Context getAppContext()
	{
		return instance;
	}

	public static Resources getAppResources()
	{
		return instance.getResources();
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
