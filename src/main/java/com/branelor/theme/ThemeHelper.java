/*
 * Tints views and menu icons with the theme colour. An EditText gets the colour from the ThemeInfo
 * it is given, and a menu gets it from its PageHost activity.
 */
package com.branelor.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Menu;
import android.widget.EditText;

import com.branelor.PageHost;

/**
 * Styles views and menus in the theme's colour.
 */
public class ThemeHelper
{
	public static void styleEditText(ThemeInfo themeInfo, EditText editText)
	{
		editText.setBackgroundTintList(ColorStateList.valueOf(themeInfo.getThemeColor()));
	}

	public static void styleMenu(Context context, Activity activity, Menu menu)
	{
		// Menus of any other activity are left untouched.
		if (!(activity instanceof PageHost))
		{
			return;
		}
		int color = ((PageHost) activity).getThemeInfo().getThemeColor();
		for (int i = 0; i < menu.size(); i++)
		{
			if (menu.getItem(i).getIcon() != null)
			{
				// mutate() keeps the tint off other users of the same drawable resource.
				menu.getItem(i).getIcon().mutate().setTint(color);
			}
		}
	}
}
