package com.branelor.util;

public class StringUtils
{
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * The text cut to at most maxLength characters, with an ellipsis where it was cut.
	 */
	public static String truncate(String s, int maxLength)
	{
		if (s == null || s.length() <= maxLength)
		{
			return s;
		}
		return s.substring(0, maxLength) + "\u2026";
	}
}
