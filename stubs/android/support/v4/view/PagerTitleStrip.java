/*
 * Stand-in for the Android support library's PagerTitleStrip, which no registry here serves: the titles of the
 * previous, current and next pages of the ViewPager it stands in.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerTitleStrip extends LinearLayout
{
	private final TextView[] titles = new TextView[3];

	public PagerTitleStrip(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		for (int i = 0; i < titles.length; i++)
		{
			titles[i] = new TextView(context);
			addView(titles[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	void updateText(int currentItem, PagerAdapter adapter)
	{
		for (int i = 0; i < titles.length; i++)
		{
			int position = currentItem - 1 + i;
			boolean exists = position >= 0 && position < adapter.getCount();
			titles[i].setText(exists ? adapter.getPageTitle(position) : null);
		}
	}
}
