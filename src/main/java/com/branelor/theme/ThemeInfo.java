package com.branelor.theme;

/**
 * The theme of a PageHost: its colour.
 */
public class ThemeInfo
{
	private final int themeColor;

	public ThemeInfo(int themeColor)
	{
		this.themeColor = themeColor;
	}

	public int getThemeColor()
	{
		return themeColor;
	}
}
