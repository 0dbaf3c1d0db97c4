/*
 * Stand-in for PDFTron's PDFNetException (PDFTron, a PDF renderer, can't be had here).
 */
package com.pdftron.common;

public class PDFNetException extends Exception
{
	public PDFNetException(String message)
	{
		super(message);
	}
}
