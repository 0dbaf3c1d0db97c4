package com.branelor;

import android.content.Context;

/**
 * A module of the app: it answers the page requests that are its own with the page to show.
 */
public abstract class ModuleBase
{
	/**
	 * The page that shows the request, or null when the request is not this module's.
	 */
	public abstract FragmentInfo getPageFragmentInfo(Context context, PageRequest pageRequest);
}
