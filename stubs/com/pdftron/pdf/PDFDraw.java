/*
 * Stand-in for PDFTron's PDFDraw (PDFTron, a PDF renderer, can't be had here): it draws no content, a page is a
 * blank white bitmap of the image size set, given as a Bitmap or written as a PNG file.
 */
package com.pdftron.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pdftron.common.PDFNetException;

import java.io.FileOutputStream;
import java.io.IOException;

public class PDFDraw
{
	private int width;
	private int height;

	public PDFDraw() throws PDFNetException
	{
	}

	public void setImageSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public Bitmap getBitmap(Page page) throws PDFNetException
	{
		if (width <= 0 || height <= 0)
		{
			throw new PDFNetException("No image size set");
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}

	public void export(Page page, String fileName) throws PDFNetException
	{
		try (FileOutputStream out = new FileOutputStream(fileName))
		{
			getBitmap(page).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e)
		{
			throw new PDFNetException("Unable to write " + fileName + ": " + e.getMessage());
		}
	}
}
