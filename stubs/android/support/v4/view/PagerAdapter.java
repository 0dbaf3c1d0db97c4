/*
 * Stand-in for the Android support library's PagerAdapter, which no registry here serves: the members that the
 * app and the ViewPager stand-in call, with the support library's names and values.
 */
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter
{
	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;

	ViewPager viewPager;

	public abstract int getCount();

	public void startUpdate(ViewGroup container)
	{
	}

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
	}

	public void finishUpdate(ViewGroup container)
	{
	}

	public int getItemPosition(Object object)
	{
		return POSITION_UNCHANGED;
	}

	public CharSequence getPageTitle(int position)
	{
		return null;
	}

	/**
	 * Tells only its ViewPager; the library's also notifies observers.
	 */
	public void notifyDataSetChanged()
	{
		if (viewPager != null)
		{
			viewPager.dataSetChanged();
		}
	}
}
