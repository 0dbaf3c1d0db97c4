package com.branelor;

import android.app.Fragment;
import android.os.Bundle;

/**
 * The base of the app's pages: they have options menus and set the screen's title,
 * which comes back when the page shows again.
 */
public class BaseFragment extends Fragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	private int titleId;

	public void setTitle(int titleId)
	{
		this.titleId = titleId;
		getActivity().setTitle(titleId);
	}

	/**
	 * Asks for the page's menu again.
	 */
	public void refreshOptionsMenu()
	{
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// The page shows again: its title comes back
		if (!hidden && titleId != 0)
		{
			getActivity().setTitle(titleId);
		}
	}
}
