/*
 * Stand-in for PDFTron's PDFViewCtrl (PDFTron, a PDF renderer, can't be had here): a plain View that keeps its
 * document and its current page, and draws nothing of them. Its view settings are taken and not used.
 */
package com.pdftron.pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.tools.ToolManager;

public class PDFViewCtrl extends View
{
	private PDFDoc doc;
	private int currentPage;

	public PDFViewCtrl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDoc(PDFDoc doc) throws PDFNetException
	{
		this.doc = doc;
		currentPage = doc.getPageCount() > 0 ? 1 : 0;
	}

	/** Makes the page of the number (from 1) current; false when the document has no such page. */
	public boolean setCurrentPage(int number)
	{
		try
		{
			if (doc == null || number < 1 || number > doc.getPageCount())
			{
				return false;
			}
		} catch (PDFNetException e)
		{
			return false;
		}
		currentPage = number;
		return true;
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	public void setToolManager(ToolManager toolManager)
	{
	}

	public void setPagePresentationMode(int mode)
	{
	}

	public void setHighlightFields(boolean highlight) throws PDFNetException
	{
	}

	public void setZoomLimits(int referenceMode, double minimum, double maximum) throws PDFNetException
	{
	}

	public void setupThumbnails(boolean useEmbedded, boolean generateAtRuntime, boolean usePersistentCache,
			int maxSideSize, long maxAbsoluteCacheSize, double maxPercentageCacheSize) throws PDFNetException
	{
	}

	public void resume()
	{
	}

	public void pause()
	{
	}

	public void destroy()
	{
	}

	public void purgeMemory()
	{
	}
}
