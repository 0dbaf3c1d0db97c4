/*
 * Stand-in for PDFTron's ToolManager (PDFTron, a PDF renderer, can't be had here): the viewer's tools, which do
 * nothing here.
 */
package com.pdftron.pdf.tools;

import com.pdftron.pdf.PDFViewCtrl;

public class ToolManager
{
	public ToolManager(PDFViewCtrl viewCtrl)
	{
	}
}
