package com.branelor.media;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web page's localStorage under Robolectric, whose WebView runs no JavaScript: each storeToLocalStorage(key,
 * value) script that the app evaluates in the page is stored here.
 */
@Implements(WebView.class)
public class PageStorage extends ShadowWebView
{
	/**
	 * The spacing must match the app's script exactly, with a space before the comma. Each group
	 * is a JSON string literal.
	 */
	private static final Pattern STORE = Pattern.compile("storeToLocalStorage\\((\".*\") , (\".*\")\\);");
	/**
	 * Static, so it is shared by every WebView and across tests, which clear it before each test.
	 */
	public static final Map<String, String> values = new HashMap<>();

	@Implementation
	@Override
	protected void evaluateJavascript(String script, ValueCallback<String> callback)
	{
		// The shadow still records the script. This method only adds the store.
		super.evaluateJavascript(script, callback);
		Matcher matcher = STORE.matcher(script);
		if (matcher.find())
		{
			try
			{
				// Parsing the two literals as a JSON array undoes their escaping, so keys and
				// values are stored as the page would read them.
				JSONArray keyAndValue = new JSONArray("[" + matcher.group(1) + "," + matcher.group(2) + "]");
				values.put(keyAndValue.getString(0), keyAndValue.getString(1));
			} catch (JSONException e)
			{
				// A script that matches the pattern but does not parse fails the test.
				throw new AssertionError(script, e);
			}
		}
	}
}
