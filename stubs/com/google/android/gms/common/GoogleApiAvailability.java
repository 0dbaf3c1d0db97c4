/*
 * Stand-in for Google Play services' GoogleApiAvailability (an ad and sign-in service that no registry here
 * serves): a plain stand-in that says the services are available, so that the SDK asks for the advertising id.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return INSTANCE;
	}

	/** 0: the services are available. */
	public int isGooglePlayServicesAvailable(Context context)
	{
		// Fixed; Play services actually checks.
		return 0;
	}
}
