package com.branelor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.branelor.theme.ThemeColorProvider;
import com.branelor.theme.ThemeInfo;

/**
 * The app's activity: it shows the page (a FragmentInfo) given in its intent, and the pages opened from it
 * on its back stack. The page on top is the one the user sees: it gets setUserVisibleHint(true) once its
 * view exists, and the page it covers is hidden and gets false.
 */
public class PageHost extends Activity implements ThemeColorProvider
{
	public static final String EXTRA_FRAGMENT_INFO = "com.branelor.FRAGMENT_INFO";

	private ThemeInfo themeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TypedArray attributes = obtainStyledAttributes(new int[] { android.R.attr.colorPrimary });
		themeInfo = new ThemeInfo(attributes.getColor(0, Color.DKGRAY));
		attributes.recycle();

		final FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks()
		{
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState)
			{
				if (!f.isHidden())
				{
					f.setUserVisibleHint(true);
				}
			}
		}, false);
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
		{
			@Override
			public void onBackStackChanged()
			{
				// A covered page that shows again
				Fragment top = fragmentManager.findFragmentById(android.R.id.content);
				if (top != null && top.getView() != null && !top.getUserVisibleHint())
				{
					top.setUserVisibleHint(true);
				}
			}
		});

		FragmentInfo info = getIntent().getParcelableExtra(EXTRA_FRAGMENT_INFO);
		if (savedInstanceState == null && info != null)
		{
			fragmentManager.beginTransaction().add(android.R.id.content, info.instantiate(this)).commit();
		}
	}

	public ThemeInfo getThemeInfo()
	{
		return themeInfo;
	}

	@Override
	public int getThemeColor(Activity activity)
	{
		return themeInfo.getThemeColor();
	}

	void showPage(FragmentInfo info)
	{
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment covered = fragmentManager.findFragmentById(android.R.id.content);
		if (covered != null)
		{
			covered.setUserVisibleHint(false);
			transaction.hide(covered);
		}
		transaction.add(android.R.id.content, info.instantiate(this)).addToBackStack(null).commit();
	}

	void closePage()
	{
		if (!getFragmentManager().popBackStackImmediate())
		{
			finish();
		}
	}
}
