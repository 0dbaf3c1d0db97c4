package com.branelor.theme;

import android.app.Activity;

/**
 * Gives the theme colour of an activity.
 */
public interface ThemeColorProvider
{
	/**
	 * Returns the colour as an int for the given activity.
	 */
	int getThemeColor(Activity activity);
}
