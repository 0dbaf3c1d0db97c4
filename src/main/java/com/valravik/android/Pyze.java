package com.valravik.android;

import android.app.Activity;
import android.app.Application;

import com.valravik.android.constants.Constants;
import com.valravik.android.inapp.templates.ui.InAppUi;
import com.valravik.android.service.PyzeException;

/**
 * Public API entry points of the library.
 */

public class Pyze {
	/**
	 * Shows the in app messages.
	 * 
	 * @param activity
	 */
	public static void showInApp(Activity activity)
	{
		PyzeCore.showInApp(activity);
		
	}
	
	/**
	 * Shows the unread in app messages and reports through the given callback.
	 * 
	 * @param activity
	 * @param callback
	 */
	public static void showUnreadInApp(Activity activity,InAppUi.InAppCallback callback)
	{
		try {
			PyzeCore.showInAppMessages(Constants.PyzeInAppMessageType.PyzeInAppTypeUnread, null, activity,callback);
		} catch (PyzeException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Initializes the pyze library with the minimal log level.
	 * 
	 * @param application
	 */
	public static void initialize(Application application)
	{
		PyzeCore.initialize(application,"PyzelogLevelMinimal");
	}

	public static class MessageInfo
	{
		public String actionUrl,title,message,imageUrl;
		public boolean dismissable;
		public int messageType;
	}

}
