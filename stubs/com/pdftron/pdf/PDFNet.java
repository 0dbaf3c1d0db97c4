/*
 * Stand-in for PDFTron's PDFNet (PDFTron, a PDF renderer, can't be had here): initializing takes no licence key.
 * Given one, it throws; without one it initializes.
 */
package com.pdftron.pdf;

import android.content.Context;

import com.pdftron.common.PDFNetException;

public class PDFNet
{
	public static void initialize(Context context, int resourceId) throws PDFNetException
	{
	}

	public static void initialize(Context context, int resourceId, String licenseKey) throws PDFNetException
	{
		throw new PDFNetException("This PDFNet takes no licence key");
	}
}
