/*
 * Stand-in for the Android support library's FragmentPagerAdapter, which no registry here serves, over the
 * framework's android.app.FragmentManager: each page's fragment is added into the pager with the given
 * (child) fragment manager, detached when its page is left, and the primary item is the one visible to the user.
 */
package android.support.v4.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter
{
	private final FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private Fragment primaryItem;

	public FragmentPagerAdapter(FragmentManager fm)
	{
		fragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		if (transaction == null)
		{
			transaction = fragmentManager.beginTransaction();
		}
		String name = "android:switcher:" + container.getId() + ":" + getItemId(position);
		Fragment fragment = fragmentManager.findFragmentByTag(name);
		if (fragment != null)
		{
			transaction.attach(fragment);
		} else
		{
			fragment = getItem(position);
			transaction.add(container.getId(), fragment, name);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		if (transaction == null)
		{
			transaction = fragmentManager.beginTransaction();
		}
		transaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		Fragment fragment = (Fragment) object;
		if (fragment != primaryItem)
		{
			if (primaryItem != null)
			{
				primaryItem.setUserVisibleHint(false);
			}
			if (fragment != null)
			{
				fragment.setUserVisibleHint(true);
			}
			primaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container)
	{
		if (transaction != null)
		{
			transaction.commitNowAllowingStateLoss();
			transaction = null;
		}
	}
}
