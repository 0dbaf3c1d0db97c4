/*
 * Shows a text to the user as a long-duration toast over the given activity.
 */
package com.branelor.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils
{
	public static void showToast(Activity activity, String text)
	{
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}
}
