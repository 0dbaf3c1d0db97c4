/*
 * Colours one view from a style bundle: a TextView gets the bundle's text colour and any other
 * view gets its background colour, and an absent key leaves the view unchanged.
 */
package com.branelor.util;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Applies a page's style (the PAGE_STYLE bundle of its arguments) to its views.
 */
public class PageStyleUtils
{
	private static final String BACKGROUND_COLOR = "backgroundColor";
	private static final String TEXT_COLOR = "textColor";

	public static void applyStyle(View view, Bundle pageStyle)
	{
		// A null view or null style is ignored.
		if (view == null || pageStyle == null)
		{
			return;
		}
		if (view instanceof TextView)
		{
			if (pageStyle.containsKey(TEXT_COLOR))
			{
				((TextView) view).setTextColor(pageStyle.getInt(TEXT_COLOR));
			}
		} else if (pageStyle.containsKey(BACKGROUND_COLOR))
		{
			view.setBackgroundColor(pageStyle.getInt(BACKGROUND_COLOR));
		}
	}
}
