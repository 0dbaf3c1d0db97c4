package com.branelor;

import android.app.Fragment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's modules: it opens page URLs with them, and gives the files of the app's storage.
 */
public class ModuleHost
{
	private static final ModuleHost instance = new ModuleHost();

	private final List<ModuleBase> modules = new ArrayList<>();

	public static ModuleHost getInstance()
	{
		return instance;
	}

	public void registerModule(ModuleBase module)
	{
		modules.add(module);
	}

	/**
	 * Shows the page that the first module answering the page URL gives, over the page it is opened from.
	 */
	public void openPage(String pageUrl, Fragment fromFragment)
	{
		PageRequest request = new PageRequest(pageUrl);
		for (ModuleBase module : modules)
		{
			FragmentInfo info = module.getPageFragmentInfo(fromFragment.getActivity(), request);
			if (info != null)
			{
				App.showFragment(info, fromFragment);
				return;
			}
		}
		Log.w("ModuleHost", "No module opens the page " + pageUrl);
	}

	public String getStorageDir()
	{
		return App.getAppContext().getFilesDir().getPath();
	}

	/**
	 * The named file of the app's storage, or null when there is none.
	 */
	public InputStream openResource(String name)
	{
		try
		{
			return new FileInputStream(new File(getStorageDir(), name));
		} catch (FileNotFoundException e)
		{
			return null;
		}
	}
}
