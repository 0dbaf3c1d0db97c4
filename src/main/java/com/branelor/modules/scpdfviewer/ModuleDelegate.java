/*
 * Turns a page request of type "pdfviewer" into fragment info for PdfViewerFragment, copying the
 * nextpage, pdffile and pdftronLicenseKey parameters into its argument bundle; any other page type
 * yields null.
 */
package com.branelor.modules.scpdfviewer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.branelor.FragmentInfo;
import com.branelor.PageRequest;
import com.branelor.ModuleBase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ModuleDelegate extends ModuleBase {
    @Override
    public FragmentInfo getPageFragmentInfo(Context context, PageRequest pageRequest) {
        if (!pageRequest.getPageType().equals("pdfviewer")) {
            return null;
        }
        Bundle args = new Bundle();
        String nextPage = (String) pageRequest.getParameters().get("nextpage");
        if (nextPage != null) {
            try {
                // Percent escapes and '+' become characters, so "a%2Fb" becomes "a/b"; if decoding
                // throws, the still-encoded value is kept.
                nextPage = URLDecoder.decode(nextPage, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("SCPDFViewer", "UTF-8 is not a valid encoding string");
            }
        }
        // An absent nextpage is stored as null rather than omitted.
        args.putString("nextpage", nextPage);

        args.putString("pdffile", (String) pageRequest.getParameters().get("pdffile"));
        args.putString("pdftronLicenseKey", (String) pageRequest.getParameters().get("pdftronLicenseKey"));
        return new FragmentInfo(PdfViewerFragment.class.getName(), args);
    }
}
