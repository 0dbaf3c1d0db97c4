/*
 * Stand-in for Google Play services' AdvertisingIdClient (an ad service that no registry here serves): a plain
 * stand-in whose advertising id is a random UUID made once per process, with ad tracking not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient
{
	private static final Info INFO = new Info(UUID.randomUUID().toString());

	/**
	 * Unlike Play services, this never throws.
	 */
	public static Info getAdvertisingIdInfo(Context context)
	{
		return INFO;
	}

	public static class Info
	{
		private final String id;

		Info(String id)
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return false;
		}
	}
}
