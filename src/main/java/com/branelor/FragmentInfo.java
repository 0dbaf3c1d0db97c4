/*
 * Describes a page as a fragment class name plus an argument Bundle, so that it can travel in an
 * Intent as a Parcelable and build its fragment later. writeToParcel writes the name and then the
 * bundle, and CREATOR reads them back in that same order.
 */
package com.branelor;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page of the app: the class name of its fragment and the fragment's arguments.
 */
public class FragmentInfo implements Parcelable
{
	public static final Creator<FragmentInfo> CREATOR = new Creator<FragmentInfo>()
	{
		@Override
		public FragmentInfo createFromParcel(Parcel in)
		{
			// The app's class loader is given so that Parcelable values inside the bundle can be
			// rebuilt from their classes.
			return new FragmentInfo(in.readString(), in.readBundle(FragmentInfo.class.getClassLoader()));
		}

		@Override
		public FragmentInfo[] newArray(int size)
		{
			return new FragmentInfo[size];
		}
	};

	private final String className;
	private final Bundle arguments;

	public FragmentInfo(String className, Bundle arguments)
	{
		this.className = className;
		this.arguments = arguments;
	}

	public Fragment instantiate(Context context)
	{
		// Each call builds a new fragment with the stored arguments.
		return Fragment.instantiate(context, className, arguments);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(className);
		out.writeBundle(arguments);
	}
}
