package com.branelor.util;

import android.webkit.WebView;

public class WebViewUtils
{
	/**
	 * Runs the script in the web view's page.
	 */
	public static void evaluateJavascript(WebView webView, String script)
	{
		webView.evaluateJavascript(script, null);
	}
}
