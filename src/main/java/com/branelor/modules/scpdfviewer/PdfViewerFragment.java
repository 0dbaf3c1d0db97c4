/*
 * Shows a PDF from the host's resources in a PDFNet PDFViewCtrl, with a horizontal Gallery of page
 * thumbnails and a large preview while a thumbnail is long-pressed. setupViewer, called from
 * onCreateView, reads the fragment arguments, initializes PDFNet, opens the document and works out
 * the thumbnail sizes. When the fragment becomes visible and caching is still needed, PreCacheTask
 * compares an Adler-32 checksum of the source, clears stale files and exports every page's
 * thumbnail into thumbnailDir, then attaches the gallery. PageAdapter and ThumbnailTask read those
 * files through getThumbnailSized, falling back to rendering, with docLock serializing page
 * lookups between threads.
 */
package com.branelor.modules.scpdfviewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFDraw;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.tools.ToolManager;
import com.branelor.BaseFragment;
import com.branelor.ModuleHost;
import com.branelor.ResourceIds;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

/**
 * This fragment displays a document in PDF format.
 */
public class PdfViewerFragment extends BaseFragment
{
    private static final String TAG = "SCPDFViewer";

    /** If true, the needed native libraries could be loaded. */
    private static boolean libraryLoaded;

    private FrameLayout errorLayout;
    private View loadingView;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView progressTotalText;

    /**
     * Set by the gallery's long-click listener and cleared on ACTION_UP; while true, finger
     * movement over the gallery drives the big preview.
     */
    private boolean longPressActive = false;

    private FrameLayout rootView = null;

    private PDFViewCtrl pdfView = null;

    private PDFDoc pdfDoc = null;

    private Gallery thumbnailScroller = null;

    private ImageView bigThumbnailView = null;
    private ProgressBar bigThumbnailProgress = null;

    private PageAdapter pageAdapter = null;
    /**
     * Set when the PDF resource cannot be opened and restored in onCreate, so a recreated fragment
     * shows the error again and builds no menu and starts no pre-caching.
     */
    private boolean fileMissing;

    /** The thumbnails' size in dp; thumbnailWidth and thumbnailHeight hold it in pixels once the view exists. */
    private static final int THUMBNAIL_WIDTH_DP = 70;
    private static final int THUMBNAIL_HEIGHT_DP = 90;

    /**
     * These start as dp values and are replaced with pixel sizes in setupViewer; they also form
     * part of each cached file name, so a different screen density produces different names.
     */
    private int thumbnailWidth = THUMBNAIL_WIDTH_DP;
    private int thumbnailHeight = THUMBNAIL_HEIGHT_DP;

    /**
     * One ImageView per page index, kept for the fragment's lifetime instead of reusing
     * convertView; onItemSelected drops the bitmaps of those that are offscreen.
     */
    private SparseArray<ImageView> thumbnailViews = new SparseArray<ImageView>();
    private PreCacheTask preCacheTask = null;
    private ThumbnailTask thumbnailTask = null;
    /**
     * Page currently in the big preview, or -1 when hidden; lets showBigThumbnail ignore repeated
     * requests for the same page as the finger moves.
     */
    private int bigThumbnailPage = -1;

    /**
     * Ends with a slash so file names can be appended directly; stays empty until setupViewer
     * builds it.
     */
    private String thumbnailDir = "";
    private String pdfFile = "";
    /**
     * Comes from the "nextpage" argument; when null or empty, the Next menu item is removed.
     */
    private String nextPageTarget = null;

    private BitmapCache bitmapCache = new BitmapCache();
    /**
     * Stays true until a PreCacheTask finishes without being cancelled; while true, setupViewer
     * does not attach the gallery and each time the fragment becomes visible a new pre-cache run
     * starts.
     */
    private boolean needsPreCache = true;

    /**
     * Guards pdfDoc.getPage, which is called from the UI thread (adapter, big preview placeholder)
     * and from both background tasks.
     */
    private final Object docLock = new Object();

    /**
     * Runs once when the class loads; if the native library is missing, libraryLoaded stays false
     * and every instance shows only an error and an empty menu.
     */
    static
    {
        libraryLoaded = true;
        try
        {
            System.loadLibrary("PDFNetC");
        }
        catch (UnsatisfiedLinkError e)
        {
            Log.w(TAG, "Could not load native library: lib");
            libraryLoaded = false;
        }
    }

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate and setupViewer.
     */
    private static final String STATE_CURRENT_PAGE = "STATE_CURRENT_PAGE";
    private static final String STATE_NEEDS_PRE_CACHE = "STATE_NEEDS_PRE_CACHE";
    private static final String STATE_FILE_IS_MISSING = "STATE_FILE_IS_MISSING";

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example 70 dp at density
     * 2.75 is 192.5, plus 0.5 gives 193, and 90 dp gives 247.5 + 0.5 = 248.
     */
    public static int dpToPx( Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Supplies the thumbnail gallery; adapter positions are zero-based while PDFDoc page numbers
     * start at 1, so every lookup adds one.
     */
    private class PageAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            try
            {
                // If the count cannot be read the gallery simply shows no items.
                return pdfDoc.getPageCount();
            }
            catch (PDFNetException e)
            {
                Log.d(TAG, "Exception:", e);
            }
            return 0;
        }

        /**
         * Returns null when the page cannot be fetched; renderPage and exportThumbnail both skip a
         * null page.
         */
        public Page getPage(int index)
        {
            Page page = null;
            try
            {
                synchronized (docLock)
                {
                    page = pdfDoc.getPage(index + 1);
                }
            }
            catch (PDFNetException e)
            {
                Log.d(TAG, "Exception:", e);
            }
            return page;
        }

        @Override
        public Object getItem(int index)
        {
            return getPage(index);
        }

        @Override
        public long getItemId(int index)
        {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent)
        {
            // convertView is ignored so each page keeps its own ImageView; the tag holds the page
            // index that the gallery's touch listener reads back.
            ImageView view = thumbnailViews.get(index);

            if (view == null)
            {
                view = new ImageView(getActivity());
                view.setLayoutParams(new Gallery.LayoutParams(thumbnailWidth, thumbnailHeight));
                view.setPadding(5, 5, 5, 5);
                view.setBackgroundColor(Color.WHITE);
                view.setTag(index);
                thumbnailViews.put(index,view);
            }

            // first from cache, then generate:
            Bitmap thumbnail = bitmapCache.getBitmap(""+index);
            // The cache key is the page index alone, so only bitmaps of the gallery size, not
            // preview sizes, go into bitmapCache.
            if(thumbnail == null) {
                thumbnail = getThumbnail(index);
                bitmapCache.putBitmap("" + index, thumbnail);
            }

            view.setImageBitmap(thumbnail);

            return view;
        }
    }

    /**
     * Draws the page into a w×h bitmap with a new PDFDraw; returns null for a null page or when
     * drawing throws, so an ImageView may receive no image.
     */
    private Bitmap renderPage(Page page, int w, int h)
    {
        if (page == null)
        {
            return null;
        }

        Bitmap bitmap = null;
        try
        {
            PDFDraw d = new PDFDraw();
            d.setImageSize(w, h);
            bitmap= d.getBitmap(page);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception:", e);
        }
        return bitmap;
    }

    private Bitmap getThumbnail(Integer index)
    {
        return getThumbnailSized(index, thumbnailWidth, thumbnailHeight);
    }

    /**
     * Looks for a cached file named index_w_h.png, e.g. index 3 at 193×248 px becomes
     * "3_193_248.png" under thumbnailDir; only when that file is absent is the page rendered, and
     * that rendering is not written to disk.
     */
    private Bitmap getThumbnailSized(Integer index, int w, int h)
    {
        String fileName = index + "_" + w + "_" + h + ".png";
        String fileNameFull = thumbnailDir + fileName;
        File file = new File(fileNameFull);

        if (file.exists())
        {
            return BitmapFactory.decodeFile(fileNameFull);
        }

        Page page = null;
        try
        {
            synchronized (docLock)
            {
                // Page numbers are one-based, the index zero-based.
                page = pdfDoc.getPage(index + 1);
            }
        }
        catch (PDFNetException e)
        {
            Log.d(TAG, "Exception:", e);
        }
        return renderPage(page, w, h);
    }

    /**
     * Builds one synthetic event at (x, y) with its event time 100 ms after its down time and
     * dispatches it straight to the view; the event is recycled afterwards because obtain takes it
     * from a shared pool.
     */
    static private void sendTouch(View view, float x, float y, int type)
    {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        int metaState = 0;
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, type, x, y, metaState);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Writes the page at the gallery size under the same name pattern getThumbnailSized reads, so
     * later lookups hit the file; an existing file is kept, so a run resumed after cancellation
     * skips pages already exported.
     */
    private void exportThumbnail(Page page, int index)
    {
        String fileName = index + "_" + thumbnailWidth + "_" + thumbnailHeight + ".png";
        String fileNameFull = thumbnailDir + fileName;
        File file = new File(fileNameFull);

        if (file.exists())
        {
            return;
        }


        if (page != null)
        {
            try
            {
                PDFDraw d = new PDFDraw();
                d.setImageSize(thumbnailWidth, thumbnailHeight);
                d.export(page, fileNameFull);
            } catch (PDFNetException e)
            {
                Log.d(TAG, "Exception:", e);
            }
        }
    }

    /**
     * Attaches the adapter and all listeners; it is called only once pre-caching has finished or
     * saved state says it is not needed, so getView mostly finds exported files.
     */
    private void setupGallery()
    {
        thumbnailScroller.setAdapter(pageAdapter);

        thumbnailScroller.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long id)
            {
                // Gallery positions are zero-based, viewer pages one-based.
                pdfView.setCurrentPage(index + 1);
            }
        });

        thumbnailScroller.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Returning false leaves the gallery's own long-press handling in place; the flag
                // only switches the touch listener into preview mode.
                longPressActive = true;
                return false;
            }
        });

        thumbnailScroller.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Release clears preview mode before the flag is tested, so the up event itself
                // never opens a preview.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        longPressActive = false;
                        hideBigThumbnail();
                        break;
                }

                // Every path returns false so the Gallery still receives all events for flinging
                // and item clicks.
                if(!longPressActive) { return false; }

                int pos = thumbnailScroller.pointToPosition((int)event.getX(),(int)event.getY());

                if(pos == AdapterView.INVALID_POSITION) { return false; }

                // pointToPosition yields an adapter position, but getChildAt takes an index among
                // the visible children; e.g. position 12 with first visible position 9 is child 3.
                int i = pos - thumbnailScroller.getFirstVisiblePosition();
                View child = thumbnailScroller.getChildAt(i);
                ImageView view = (ImageView)child;

                if(view == null) { return false; }

                // Tag stored by PageAdapter.getView.
                int index = (Integer)view.getTag();

                showBigThumbnail(index);

                return false;
            }
        });
        // Frees memory by clearing bitmaps of cached thumbnail views near the selection that are
        // not visible; getView restores them from bitmapCache or disk when they scroll back.
        thumbnailScroller.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Example with 50 cached views: position 3 gives start 0 and end 13, so views 0–12
                // are checked; position 45 gives start 35, and since 49 is not above 55, end
                // becomes 50 and views 35–49 are checked.
                int ensureRecycle = 10;
                int start = position - ensureRecycle;
                if (start < 0)
                {
                    start = 0;
                }
                int end = thumbnailViews.size() - 1;
                if (end > position + ensureRecycle)
                {
                    end = position + ensureRecycle;
                }
                else
                {
                    end = thumbnailViews.size();
                }

                for (int i = start; i < end; i++)
                {
                    Rect rect = new Rect();
                    ImageView view2 = thumbnailViews.get(i);
                    if (view2 != null)
                    {
                        thumbnailScroller.getHitRect(rect);
                        // A view whose visible part is empty is offscreen, so its bitmap is
                        // released.
                        if(!view2.getLocalVisibleRect(rect)) {
                            view2.setImageBitmap(null);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    /**
     * Cancels any pending preview render so it cannot show a stale page, and resets
     * bigThumbnailPage so the next long press on the same page renders again.
     */
    private void hideBigThumbnail()
    {
        if(thumbnailTask != null) {
            thumbnailTask.cancel(true);
            thumbnailTask = null;
        }
        bigThumbnailPage = -1;
        bigThumbnailProgress.setVisibility(View.GONE);
        bigThumbnailView.setVisibility(View.GONE);
    }

    /**
     * Renders the big preview off the UI thread at the preview view's pixel size; setTarget must
     * be called before execute, because doInBackground reads targetView and would fail on null.
     */
    private class ThumbnailTask extends AsyncTask<Integer, Void, Bitmap> {

        private WeakReference<ImageView> targetView = null;

        protected Bitmap doInBackground(Integer... indexes)
        {
            int index = indexes[0];

            ImageView view = getTargetView();

            // The size comes from the preview view, so a cached file is used only when one with
            // exactly these dimensions exists; otherwise the page is rendered.
            return getThumbnailSized(index, view.getWidth(), view.getHeight());
        }

        public ImageView getTargetView()
        {
            return targetView.get();
        }

        protected void onPreExecute()
        {
            bigThumbnailProgress.setVisibility(View.VISIBLE);
        }

        protected void showBitmap(Bitmap bitmap)
        {
            // A cancelled task leaves the view alone so a newer preview is not overwritten.
            if(this.isCancelled()) { return; }

            ImageView view = getTargetView();

            view.setImageBitmap(bitmap);
            bigThumbnailProgress.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            showBitmap(bitmap);
        }

        protected void onCancelled()
        {
        }

        public void setTarget(ImageView imageView)
        {
            targetView = new WeakReference<ImageView>(imageView);
        }
    }

    /**
     * Shows the small gallery thumbnail at once as a placeholder, then the task replaces it with a
     * full-size render; only one task runs at a time, any older one is cancelled first.
     */
    private void showBigThumbnail(int index)
    {
        if(bigThumbnailPage == index) { return; }

        if(thumbnailTask != null) {
            thumbnailTask.cancel(true);
            thumbnailTask = null;
        }

        thumbnailTask = new ThumbnailTask();

        thumbnailTask.setTarget(bigThumbnailView);
        thumbnailTask.execute(index);
        bigThumbnailPage = index;

        bigThumbnailProgress.setVisibility(View.VISIBLE);
        bigThumbnailView.setVisibility(View.VISIBLE);
        // Runs on the UI thread, reading the cached file or rendering the page synchronously.
        bigThumbnailView.setImageBitmap(getThumbnail(index));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (pdfView != null)
        {
            pdfView.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (pdfView != null)
        {
            pdfView.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancelling the pre-cache stops the export loop after its current page, since it checks
        // isCancelled after each export.
        super.onDestroy();

        if (pdfView != null)
        {
            pdfView.destroy();
        }
        if(preCacheTask != null)
        {
            preCacheTask.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view lookups below must come before setupViewer, which uses rootView, and showError,
        // which uses errorLayout and loadingView.
        rootView = (FrameLayout) inflater.inflate(ResourceIds.layout.scpdfviewer_fragment, container, false);

        errorLayout = (FrameLayout)rootView.findViewById(ResourceIds.id.scpdfviewer_error_layout);
        loadingView = rootView.findViewById(ResourceIds.id.scpdfviewer_loading_view);

        progressBar = (ProgressBar)rootView.findViewById(ResourceIds.id.scpdfviewer_progress_bar);
        progressText = (TextView)rootView.findViewById(ResourceIds.id.scpdfviewer_progress_text);
        progressTotalText = (TextView)rootView.findViewById(ResourceIds.id.scpdfviewer_progress_total_text);

        thumbnailScroller = (Gallery)rootView.findViewById(ResourceIds.id.scpdfviewer_thumbnail_scroller);

        setupViewer(savedInstanceState);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs before onCreateView, so setupViewer already sees a restored fileMissing.
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            fileMissing = savedInstanceState.getBoolean(STATE_FILE_IS_MISSING);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // No menu items are added when the library is missing or the file is missing; Next is
        // removed when there is no target.
        if(!libraryLoaded) {
            return;
        }

        if(fileMissing) {
            return;
        }

        inflater.inflate(ResourceIds.menu.scpdfviewer_menu, menu);

        if(nextPageTarget == null || nextPageTarget.length() == 0) {
            menu.removeItem(ResourceIds.id.scpdfviewer_menu_next);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // Starts pre-caching when the fragment becomes visible and cancels it when hidden; the
        // pdfDoc check covers calls that arrive before setupViewer opened the document.
        super.setUserVisibleHint(isVisibleToUser);

        if(!libraryLoaded) {
            return;
        }

        if(fileMissing) {
            return;
        }

        if(!isVisibleToUser) {
            if (preCacheTask != null)
            {
                // Cancelling leaves needsPreCache true, so the next time it is visible caching
                // restarts and skips files already exported.
                preCacheTask.cancel(true);
                preCacheTask = null;
            }
            return;
        }

        if (needsPreCache && pdfDoc != null)
        {
            preCacheTask = new PreCacheTask();
            try
            {
                // The page count is the task's single parameter; THREAD_POOL_EXECUTOR runs it in
                // parallel instead of on AsyncTask's default serial executor.
                preCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pdfDoc.getPageCount());
            }
            catch (PDFNetException e)
            {
                Log.d(TAG, "Exception:", e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == ResourceIds.id.scpdfviewer_menu_search)
        {
            // The search item sends a down/up pair at (10, 10) to the viewer.
            simulateTap();
            return true;
        }
        else if (id == ResourceIds.id.scpdfviewer_menu_contents)
        {
            toggleGallery();
            return true;
        }
        else if (id == ResourceIds.id.scpdfviewer_menu_next)
        {
            ModuleHost.getInstance().openPage(nextPageTarget, this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters: the error checks come first, then arguments, the resource stream, PDFNet
     * initialization, thumbnail paths and sizes, the viewer control, and finally the document;
     * each failure calls showError and returns, leaving pdfView or pdfDoc null for the lifecycle
     * methods to skip.
     */
    protected void setupViewer(Bundle savedInstanceState)
    {
        if(!libraryLoaded) {
            showError(getString(ResourceIds.string.scpdfviewer_no_native_libs));
            return;
        }

        if(fileMissing) {
            showError(getString(ResourceIds.string.scpdfviewer_no_pdf_file));
            return;
        }

        String license = "";

        Bundle b = getArguments();
        if(b!=null) {
            pdfFile = b.getString("pdffile");
            if (pdfFile == null)
            {
                pdfFile = "";
            }

            license = b.getString("pdftronLicenseKey");
            if(license == null) {
                license = "";
            }

            nextPageTarget = b.getString("nextpage");
        }

        InputStream pdfStream = ModuleHost.getInstance().openResource(pdfFile);

        // A null stream counts as a missing file; the flag is saved so recreation does not retry.
        if (pdfStream == null)
        {
            fileMissing = true;
            showError(getString(ResourceIds.string.scpdfviewer_no_pdf_file));
            return;
        }

        if (!initPdfNet(license))
        {
            // The stream is closed here because it is never handed to PDFDoc on this path.
            org.apache.commons.io.IOUtils.closeQuietly(pdfStream);
            showError(getString(ResourceIds.string.scpdfviewer_no_native_libs));
            return;
        }

        // E.g. storage dir "/s" and pdfFile "docs/a.pdf" give
        // "/s/SCPDFViewer/pdfviewer/Thumbnails/docs/a.pdf/"; slashes in pdfFile become nested
        // directories.
        StringBuilder sb = new StringBuilder();
        sb.append(ModuleHost.getInstance().getStorageDir());
        sb.append("/SCPDFViewer/pdfviewer/Thumbnails/");
        sb.append(pdfFile);
        sb.append("/");
        thumbnailDir = sb.toString();

        thumbnailWidth = dpToPx(getActivity(),THUMBNAIL_WIDTH_DP);
        thumbnailHeight = dpToPx(getActivity(),THUMBNAIL_HEIGHT_DP);

        bigThumbnailView = (ImageView)rootView.findViewById(ResourceIds.id.scpdfviewer_big_thumbnail_image_view);
        bigThumbnailProgress = (ProgressBar)rootView.findViewById(ResourceIds.id.scpdfviewer_big_thumbnail_progress);

        pdfView = new PDFViewCtrl(getActivity(), null);
        getActivity().obtainStyledAttributes(new int[0]);
        // Inserted at index 0 so the viewer is drawn beneath the layout's other children, which
        // FrameLayout draws on top.
        rootView.addView(pdfView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        pdfView.setToolManager(new ToolManager(pdfView));
        pdfView.setPagePresentationMode(1);

        try
        {
            // optional set viewer options
            pdfView.setHighlightFields(true);
            pdfView.setZoomLimits(2,1.0,4.0);

            pdfView.setupThumbnails(true,true,true,400,20L*1024L*1024L,.5);
        }
        catch (PDFNetException e)
        {
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage(), e);
        }

        // A tap on the page hides the gallery when it is showing.
        pdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(thumbnailScroller.getVisibility() != View.GONE) {
                    PdfViewerFragment.this.toggleGallery();
                }
            }
        });
        pdfDoc = null;
        try
        {
            pdfDoc = new PDFDoc(pdfStream);
            pdfView.setDoc(pdfDoc);
        }
        catch (Exception e)
        {
            pdfDoc = null;
            showError(getString(ResourceIds.string.scpdfviewer_no_pdf_file));
        }
        // Closed on both the success and failure paths once PDFDoc has been created or has failed.
        org.apache.commons.io.IOUtils.closeQuietly(pdfStream);

        // On first creation needsPreCache stays true, so the gallery is attached later by
        // PreCacheTask; only a saved state saying caching finished attaches it here.
        if (pdfDoc != null)
        {
            pageAdapter = new PageAdapter();

            if (savedInstanceState != null)
            {
                needsPreCache = savedInstanceState.getBoolean(STATE_NEEDS_PRE_CACHE, true);
                // Falls back to page 1 when no page was saved.
                int currentPage = savedInstanceState.getInt(STATE_CURRENT_PAGE, 1);
                pdfView.setCurrentPage(currentPage);
            }
            if (!needsPreCache)
            {
                setupGallery();
            }
        }


        // Keep the parent from intercepting touch events meant for the viewer.
        pdfView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returns false so the viewer still processes the gesture itself.
                rootView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Nothing is saved when setupViewer returned before creating the viewer, so a recreated
        // fragment checks the library and file again.
        if (pdfView != null)
        {
            int pageNumber = pdfView.getCurrentPage();
            outState.putInt(STATE_CURRENT_PAGE, pageNumber);
            outState.putBoolean(STATE_NEEDS_PRE_CACHE, needsPreCache);
            outState.putBoolean(STATE_FILE_IS_MISSING,fileMissing);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        if (pdfView != null)
        {
            pdfView.purgeMemory();
        }
    }

    /**
     * Shows the error overlay with its message, hides the loading overlay, then calls
     * refreshOptionsMenu.
     */
    private void showError(String message)
    {
        errorLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        TextView errorTextView = (TextView) errorLayout.findViewById(ResourceIds.id.scpdfviewer_error_text_view);
        errorTextView.setText(message);
        refreshOptionsMenu();
    }

    private void simulateTap()
    {
        sendTouch(pdfView, 10, 10, MotionEvent.ACTION_DOWN);
        sendTouch(pdfView, 10, 10, MotionEvent.ACTION_UP);
    }

    /**
     * Tries the licensed initialize first; if that overload is absent (NoSuchMethodError) or it
     * throws, initializes without a key, and only an exception from that retry makes the method
     * return false.
     */
    private boolean initPdfNet(String pdfKey)
    {
        boolean pdfNetInitialized = true;
        Exception exception = null;
        try
        {
            try
            {
                PDFNet.initialize(getActivity(), ResourceIds.raw.pdfnet, pdfKey);
            }
            catch (NoSuchMethodError noSuchMethodError)
            {
                PDFNet.initialize(getActivity(), ResourceIds.raw.pdfnet);
            }
            catch (Exception initException)
            {
                // retry without the license key
                PDFNet.initialize(getActivity(), ResourceIds.raw.pdfnet);
            }
        }
        catch (Exception e)
        {
            pdfNetInitialized = false;
            exception = e;
        }

        if (!pdfNetInitialized)
        {
            Log.d(TAG, "Exception", exception);
            return false;
        }
        return true;
    }

    private void toggleGallery()
    {
        if(thumbnailScroller.getVisibility() == View.GONE) {
            thumbnailScroller.setVisibility(View.VISIBLE);
        } else {
            thumbnailScroller.setVisibility(View.GONE);
        }
    }

    /**
     * onPreExecute hides the viewer and shows the loading overlay; doInBackground prepares the
     * cache directory and exports every page while publishing progress; onPostExecute clears
     * needsPreCache, shows the viewer and attaches the gallery, while onCancelled only hides the
     * loading overlay.
     */
    private class PreCacheTask extends AsyncTask<Integer, Integer, Integer>
    {
        int pageCount = 0;

        /**
         * Keeps one preferences file per PDF, its slashes replaced, e.g. "docs/a.pdf" becomes
         * "…PdfViewerFragment.docs_a.pdf", holding the checksum of the source when its thumbnails
         * were made.
         */
        private void prepareCacheDir()
        {
            Activity activity = getActivity();
            if(activity == null) {
                return;
            }
            SharedPreferences dirInfo = activity.getSharedPreferences(PdfViewerFragment.class.getName() + "." + pdfFile.replace('/','_'), Context.MODE_PRIVATE);

            // A second stream is opened just for the checksum; computeChecksum closes it in its
            // finally block.
            InputStream is = ModuleHost.getInstance().openResource(pdfFile);
            long checkSum = computeChecksum(is);
            long checkSumPrev = dirInfo.getLong("checksum",0);

            File dir = new File(thumbnailDir);

            // if file has changed, remove all cached images:
            if( checkSum == 0 || checkSum != checkSumPrev) {
                org.apache.commons.io.FileUtils.deleteQuietly(dir);
                SharedPreferences.Editor edit = dirInfo.edit();
                edit.putLong("checksum",checkSum);
                edit.apply();
            }

            if(!dir.exists()) {
                // mkdirs also creates the nested directories produced by slashes in pdfFile.
                dir.mkdirs();
            }
        }

        /**
         * Reads the whole stream through Adler-32 in 4 KiB chunks and returns the checksum, or 0
         * when reading fails.
         */
        private long computeChecksum(InputStream is)
        {
            CheckedInputStream cis = new CheckedInputStream(is, new Adler32());

            byte[] tempBuf = new byte[4096];
            try
            {
                while (cis.read(tempBuf) >= 0)
                {
                }
                return cis.getChecksum().getValue();
            }
            catch (IOException e)
            {
                Log.e(TAG, "checksum error: " + e, e);
                return 0;
            }
            finally
            {
                try
                {
                    cis.close();
                }
                catch(IOException e)
                {
                }
            }
        }

        /**
         * Publishes 0 first so the bar shows the total before any page is done, then one update
         * per page; cancellation is checked after each export, so the current page always
         * finishes.
         */
        protected Integer preCacheAll(Integer... values)
        {
            prepareCacheDir();

            pageCount = values[0];
            publishProgress(0);

            for (int i = 0; i < values[0]; i++)
            {
                exportThumbnail(pageAdapter.getPage(i), i);
                publishProgress(i + 1);
                if (isCancelled()) break;
            }

            return pageCount;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();

            if (pdfView != null)
            {
                pdfView.setVisibility(View.INVISIBLE);
            }
            loadingView.setVisibility(View.VISIBLE);
        }

        /**
         * The maximum is set on every update because pageCount is assigned on the background
         * thread before the first progress call.
         */
        protected void updateProgress(Integer... values)
        {
            int value = values[0];
            progressBar.setMax(pageCount);
            progressBar.setProgress(value);
            progressText.setText(String.valueOf(value));
            progressTotalText.setText(String.valueOf(pageCount));
        }

        protected void onProgressUpdate(Integer... values)
        {
            updateProgress(values);
        }

        protected void onCancelled()
        {
            loadingView.setVisibility(View.GONE);
        }

        /**
         * needsPreCache is cleared only when the run was not cancelled; the viewer is shown and
         * the gallery attached either way.
         */
        protected void onPreCacheDone(Integer result)
        {
            if(!isCancelled()) {
                needsPreCache = false;
            }
            if (pdfView != null)
            {
                pdfView.setVisibility(View.VISIBLE);
            }
            loadingView.setVisibility(View.GONE);
            setupGallery();
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            onPreCacheDone(result);
        }

        @Override
        protected Integer doInBackground(Integer... params)
        {
            return preCacheAll(params);
        }
    }
}
