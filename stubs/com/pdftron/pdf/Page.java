/*
 * Stand-in for PDFTron's Page (PDFTron, a PDF renderer, can't be had here): a page of a PDFDoc.
 */
package com.pdftron.pdf;

public class Page
{
	Page()
	{
	}
}
