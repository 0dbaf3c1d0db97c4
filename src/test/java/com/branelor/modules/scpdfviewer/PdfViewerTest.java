package com.branelor.modules.scpdfviewer;

import static com.branelor.Screens.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelor.FragmentInfo;
import com.branelor.ModuleHost;
import com.branelor.PageHost;
import com.branelor.PageRequest;
import com.branelor.R;
import com.branelor.Screens;
import com.pdftron.pdf.PDFViewCtrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest
{
	private ActivityController<PageHost> controller;
	private PageHost host;

	/** Writes a PDF of the pages into the app's storage. */
	private static void writePdf(String name, int pages) throws IOException
	{
		// A minimal PDF: catalog object 1, page tree object 2 with /Count, and one page object per
		// page from object 3 on, so 3 pages are objects 3, 4 and 5.
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
		pdf.append("2 0 obj << /Type /Pages /Count ").append(pages).append(" >> endobj\n");
		for (int i = 0; i < pages; i++)
		{
			pdf.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] >> endobj\n");
		}
		pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
		try (FileOutputStream out = new FileOutputStream(new File(ModuleHost.getInstance().getStorageDir(), name)))
		{
			// ISO-8859-1 writes each character as one byte.
			out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private static FragmentInfo page(String pageUrl)
	{
		return new ModuleDelegate().getPageFragmentInfo(RuntimeEnvironment.getApplication(), new PageRequest(pageUrl));
	}

	private void open(String pageUrl)
	{
		controller = Screens.launch(page(pageUrl));
		host = controller.get();
	}

	private static File thumbnailDir(String pdfFile)
	{
		return new File(ModuleHost.getInstance().getStorageDir() + "/SCPDFViewer/pdfviewer/Thumbnails/" + pdfFile);
	}

	private static String[] thumbnails(String pdfFile)
	{
		// list() gives no set order, so the names are sorted before comparing.
		String[] names = thumbnailDir(pdfFile).list();
		Arrays.sort(names);
		return names;
	}

	private Fragment shownPage()
	{
		return host.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private PDFViewCtrl viewer()
	{
		ViewGroup root = (ViewGroup) shownPage().getView();
		// The viewer is the first child of the page's root view.
		return (PDFViewCtrl) root.getChildAt(0);
	}

	private Gallery gallery()
	{
		return shownPage().getView().findViewById(R.id.scpdfviewer_thumbnail_scroller);
	}

	private String text(int id)
	{
		return ((TextView) shownPage().getView().findViewById(id)).getText().toString();
	}

	private void clickMenu(int id)
	{
		// clickMenuItem is false when the item is absent, so a missing item fails here.
		assertTrue(shadowOf(host).clickMenuItem(id));
		idle();
	}

	private static void touch(View view, int action, long downTime, float x, float y)
	{
		// All events of one gesture share the down time.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void visiblePdfPageCountsItsThumbnailsThenShowsTheViewer() throws Exception
	{
		writePdf("guide.pdf", 3);
		open("pdfviewer?pdffile=guide.pdf");

		assertEquals("3 of 3", text(R.id.scpdfviewer_progress_text) + " of " + text(R.id.scpdfviewer_progress_total_text));
		assertEquals(View.GONE, shownPage().getView().findViewById(R.id.scpdfviewer_loading_view).getVisibility());
		assertEquals(View.VISIBLE, viewer().getVisibility());
		assertEquals(1, viewer().getCurrentPage());
		// Thumbnails are named page index from 0, width and height in pixels, e.g. "0_W_H.png" for
		// the first page at 70 by 90 dp.
		int width = PdfViewerFragment.dpToPx(host, 70);
		int height = PdfViewerFragment.dpToPx(host, 90);
		assertArrayEquals(new String[] { "0_" + width + "_" + height + ".png", "1_" + width + "_" + height + ".png",
				"2_" + width + "_" + height + ".png" }, thumbnails("guide.pdf"));
	}

	@Test
	public void thumbnailsAreKeptForAnUnchangedFileAndClearedForAChangedOne() throws Exception
	{
		writePdf("guide.pdf", 3);
		open("pdfviewer?pdffile=guide.pdf");
		File first = thumbnailDir("guide.pdf").listFiles()[0];
		// A fixed past time marks this file, so a rewrite of it would change the time.
		first.setLastModified(1000000000000L);

		open("pdfviewer?pdffile=guide.pdf");
		assertEquals(1000000000000L, first.lastModified());
		assertEquals(3, thumbnails("guide.pdf").length);

		// The changed file has two pages: the old thumbnails are cleared and remade, two of them.
		writePdf("guide.pdf", 2);
		open("pdfviewer?pdffile=guide.pdf");
		assertEquals(2, thumbnails("guide.pdf").length);
		assertFalse(first.lastModified() == 1000000000000L);
	}

	@Test
	public void contentsShowTheThumbnailsThatChangeAndPreviewThePage() throws Exception
	{
		writePdf("guide.pdf", 3);
		open("pdfviewer?pdffile=guide.pdf");

		clickMenu(R.id.scpdfviewer_menu_contents);
		Gallery gallery = gallery();
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(3, gallery.getAdapter().getCount());
		assertNotNull(((ImageView) gallery.getChildAt(0)).getDrawable());

		// Gallery positions start at 0 and viewer pages at 1, so position 1 is page 2.
		gallery.performItemClick(gallery.getChildAt(1), 1, 1);
		assertEquals(2, viewer().getCurrentPage());

		View thumbnail = gallery.getChildAt(0);
		float x = thumbnail.getLeft() + thumbnail.getWidth() / 2f;
		float y = thumbnail.getTop() + thumbnail.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(gallery, MotionEvent.ACTION_DOWN, down, x, y);
		// Idling past the long-press timeout turns the down into a long press; the one-pixel move
		// then shows the big preview.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(gallery, MotionEvent.ACTION_MOVE, down, x + 1, y);
		idle();
		ImageView big = shownPage().getView().findViewById(R.id.scpdfviewer_big_thumbnail_image_view);
		assertEquals(View.VISIBLE, big.getVisibility());
		Bitmap preview = ((android.graphics.drawable.BitmapDrawable) big.getDrawable()).getBitmap();
		assertEquals(big.getWidth(), preview.getWidth());

		touch(gallery, MotionEvent.ACTION_UP, down, x + 1, y);
		assertEquals(View.GONE, big.getVisibility());
	}

	@Test
	public void nextOpensTheNextPageAndIsAbsentWithoutOne() throws Exception
	{
		writePdf("guide.pdf", 3);
		writePdf("next.pdf", 1);
		open("pdfviewer?pdffile=next.pdf");
		assertNull(shadowOf(host).getOptionsMenu().findItem(R.id.scpdfviewer_menu_next));

		// The next page is URL-encoded so its own "?" and "=" stay inside one parameter value.
		open("pdfviewer?pdffile=guide.pdf&nextpage=pdfviewer%3Fpdffile%3Dnext.pdf");
		clickMenu(R.id.scpdfviewer_menu_next);
		assertEquals("next.pdf", shownPage().getArguments().getString("pdffile"));
		assertEquals(1, viewer().getCurrentPage());
		assertEquals(View.VISIBLE, viewer().getVisibility());
	}

	@Test
	public void searchTapsTheViewer() throws Exception
	{
		writePdf("guide.pdf", 2);
		open("pdfviewer?pdffile=guide.pdf");
		clickMenu(R.id.scpdfviewer_menu_contents);

		// A tap on the viewer closes the contents
		clickMenu(R.id.scpdfviewer_menu_search);
		assertEquals(View.GONE, gallery().getVisibility());
	}

	@Test
	public void missingFileShowsItsErrorAndNoMenu()
	{
		open("pdfviewer?pdffile=missing.pdf");

		assertEquals(View.VISIBLE, shownPage().getView().findViewById(R.id.scpdfviewer_error_layout).getVisibility());
		assertEquals("No PDF file", text(R.id.scpdfviewer_error_text_view));
		Menu menu = shadowOf(host).getOptionsMenu();
		assertNull(menu.findItem(R.id.scpdfviewer_menu_contents));
	}

	@Test
	public void currentPageAndCacheStateSurviveRecreation() throws Exception
	{
		writePdf("guide.pdf", 3);
		open("pdfviewer?pdffile=guide.pdf");
		clickMenu(R.id.scpdfviewer_menu_contents);
		gallery().performItemClick(gallery().getChildAt(2), 2, 2);
		// One thumbnail is removed so that a second pre-cache after recreation would be seen by
		// the file count going back to 3.
		thumbnailDir("guide.pdf").listFiles()[0].delete();

		controller.recreate();
		host = controller.get();
		idle();
		assertEquals(3, viewer().getCurrentPage());
		// No second pre-cache
		assertEquals(2, thumbnails("guide.pdf").length);
		clickMenu(R.id.scpdfviewer_menu_contents);
		assertNotNull(((ImageView) gallery().getChildAt(1)).getDrawable());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void contentsKeepTheirThumbnailSizeWhenThePageViewIsMadeAgain() throws Exception
	{
		writePdf("guide.pdf", 3);
		open("pdfviewer?pdffile=guide.pdf");
		// The same page gets a new view, as when a pager that keeps its pages detaches and attaches it
		Fragment viewer = shownPage();
		host.getFragmentManager().beginTransaction().detach(viewer).commitNow();
		host.getFragmentManager().beginTransaction().attach(viewer).commitNow();

		clickMenu(R.id.scpdfviewer_menu_contents);
		assertEquals(PdfViewerFragment.dpToPx(host, 70), gallery().getChildAt(0).getLayoutParams().width);
	}

	@Test
	public void bitmapCacheDropsTheLeastRecentlyUsedFirst()
	{
		BitmapCache cache = new BitmapCache();
		Bitmap a = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// Room for exactly three 10 by 10 bitmaps; the fourth put must drop one.
		cache.setMaxSize(3 * cache.sizeOf(a));
		cache.putBitmap("a", a);
		cache.putBitmap("b", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		cache.putBitmap("c", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// Reading "a" makes "b" the least recently used.
		cache.getBitmap("a");
		cache.putBitmap("d", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

		assertNull(cache.getBitmap("b"));
		assertTrue(cache.getBitmap("a") == a);
		assertNotNull(cache.getBitmap("c"));
		assertNotNull(cache.getBitmap("d"));
	}

	@Test
	public void moduleAnswersItsOwnPagesAndDecodesTheNextPage()
	{
		// The inner "%26" decodes to "&" inside the nextpage value, so next.pdf keeps its own
		// nextpage.
		FragmentInfo info = page("pdfviewer?pdffile=guide.pdf&nextpage=pdfviewer%3Fpdffile%3Dnext.pdf%26nextpage%3Dend");
		android.os.Bundle args = info.instantiate(RuntimeEnvironment.getApplication()).getArguments();
		assertEquals("guide.pdf", args.getString("pdffile"));
		assertEquals("pdfviewer?pdffile=next.pdf&nextpage=end", args.getString("nextpage"));

		assertNull(page("pdfviewer?pdffile=guide.pdf").instantiate(RuntimeEnvironment.getApplication())
				.getArguments().getString("nextpage"));
		// A page that is not pdfviewer gets no fragment.
		assertNull(page("notes?id=1"));
	}
}
