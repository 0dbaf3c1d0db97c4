/*
 * Stand-in for the Android support library's ViewPager, which no registry here serves: a container that shows
 * its adapter's current page below its PagerTitleStrip. Paging is setCurrentItem; the page shown is
 * instantiated when the pager is in a window, and the page left is destroyed.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ViewPager extends LinearLayout
{
	private PagerAdapter adapter;
	private int currentItem;
	private Object shownObject;
	private int shownPosition = PagerAdapter.POSITION_NONE;

	public ViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(PagerAdapter adapter)
	{
		this.adapter = adapter;
		adapter.viewPager = this;
		populate();
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	public void setCurrentItem(int item)
	{
		setCurrentItem(item, false);
	}

	public void setCurrentItem(int item, boolean smoothScroll)
	{
		currentItem = item;
		populate();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		populate();
	}

	void dataSetChanged()
	{
		if (shownObject != null)
		{
			int newPosition = adapter.getItemPosition(shownObject);
			if (newPosition == PagerAdapter.POSITION_NONE)
			{
				shownPosition = PagerAdapter.POSITION_NONE;
				currentItem = Math.max(0, Math.min(currentItem, adapter.getCount() - 1));
			} else if (newPosition != PagerAdapter.POSITION_UNCHANGED)
			{
				shownPosition = newPosition;
				currentItem = newPosition;
			}
		}
		populate();
	}

	private void populate()
	{
		if (adapter == null || !isAttachedToWindow())
		{
			return;
		}
		adapter.startUpdate(this);
		if (shownObject != null && shownPosition != currentItem)
		{
			adapter.destroyItem(this, shownPosition, shownObject);
			shownObject = null;
		}
		if (shownObject == null && currentItem < adapter.getCount())
		{
			shownObject = adapter.instantiateItem(this, currentItem);
			shownPosition = currentItem;
		}
		adapter.setPrimaryItem(this, currentItem, shownObject);
		adapter.finishUpdate(this);

		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i) instanceof PagerTitleStrip)
			{
				((PagerTitleStrip) getChildAt(i)).updateText(currentItem, adapter);
			}
		}
	}
}
