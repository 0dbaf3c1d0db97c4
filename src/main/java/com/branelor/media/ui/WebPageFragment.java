package com.branelor.media.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branelor.BaseFragment;
import com.branelor.PageHost;

/**
 * A page of the app that shows a web page (the "url" of its arguments) which drives the media player: the page's
 * links that are player commands go to a MediaPlayerSchemeProcessor attached to it, with the page's URL as the
 * session id, and the player's state comes back into the page.
 */
public class WebPageFragment extends BaseFragment
{
	private final MediaPlayerSchemeProcessor processor = new MediaPlayerSchemeProcessor();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final String pageUrl = getArguments().getString("url");
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return processor.handleScheme(url, getActivity(), view, pageUrl);
			}
		});
		processor.attach(getActivity(), webView, (PageHost) getActivity());
		webView.loadUrl(pageUrl);
		return webView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		processor.refreshState();
	}

	@Override
	public void onDestroy()
	{
		processor.disconnect();
		super.onDestroy();
	}
}
