package com.branelor;

import java.util.HashMap;
import java.util.Map;

/**
 * A page URL taken apart: its page type and its query parameters ("pdfviewer?pdffile=guide.pdf"). The values stay
 * as the URL writes them; a module decodes what it needs decoded.
 */
public class PageRequest
{
	private final String pageType;
	private final Map<String, Object> parameters = new HashMap<>();

	public PageRequest(String pageUrl)
	{
		int query = pageUrl.indexOf('?');
		pageType = query < 0 ? pageUrl : pageUrl.substring(0, query);
		if (query >= 0)
		{
			for (String parameter : pageUrl.substring(query + 1).split("&"))
			{
				int equals = parameter.indexOf('=');
				if (equals > 0)
				{
					parameters.put(parameter.substring(0, equals), parameter.substring(equals + 1));
				}
			}
		}
	}

	public String getPageType()
	{
		return pageType;
	}

	public Map<String, Object> getParameters()
	{
		return parameters;
	}
}
