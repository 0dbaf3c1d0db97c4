/*
 * Stand-in for PDFTron's PDFDoc (PDFTron, a PDF renderer, can't be had here): a PDF document read from a stream,
 * whose page count comes from the PDF's bytes (its page objects).
 */
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFDoc
{
	private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private final int pageCount;

	public PDFDoc(InputStream stream) throws PDFNetException
	{
		String text;
		try
		{
			text = new String(stream.readAllBytes(), StandardCharsets.ISO_8859_1);
			stream.close();
		} catch (IOException e)
		{
			throw new PDFNetException("Unable to read the document: " + e.getMessage());
		}
		if (!text.startsWith("%PDF-"))
		{
			throw new PDFNetException("Not a PDF document");
		}
		int pages = 0;
		for (Matcher matcher = PAGE_OBJECT.matcher(text); matcher.find(); )
		{
			pages++;
		}
		pageCount = pages;
	}

	public int getPageCount() throws PDFNetException
	{
		return pageCount;
	}

	/** The page of the number, from 1. */
	public Page getPage(int number) throws PDFNetException
	{
		if (number < 1 || number > pageCount)
		{
			throw new PDFNetException("No page " + number);
		}
		return new Page();
	}
}
