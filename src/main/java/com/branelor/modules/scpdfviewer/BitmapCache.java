/*
 * Keeps bitmaps in memory by string key, tracking their total byte size and evicting least
 * recently used entries once that total passes a limit, which the constructor sets to a quarter of
 * the JVM's maximum heap. putBitmap updates the running total and then trims.
 */
package com.branelor.modules.scpdfviewer;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class BitmapCache {
    private long currentSize = 0;
    private long maxSize = 1000000L;

    // Access-ordered map, so iteration starts with the least recently used entry
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<>(10, 1.5f, true));

    public BitmapCache() {
        setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }

    /**
     * Walks from the oldest entry, subtracting each size, and stops once the total fits; e.g.
     * limit 100 and total 130 with oldest sizes 20 and 15 ends at 95.
     */
    private void trimToSize() {
        if (currentSize > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iterator = cache.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Bitmap> entry = iterator.next();
                currentSize -= sizeOf(entry.getValue());
                iterator.remove();
                if (currentSize <= maxSize) {
                    return;
                }
            }
        }
    }

    long sizeOf(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // Row bytes times height gives the pixel buffer size, e.g. 400 × 300 = 120000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public Bitmap getBitmap(String key) {
        try {
            if (cache.containsKey(key)) {
                // In the access-ordered map, get marks this entry most recently used.
                return cache.get(key);
            }
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    public void setMaxSize(long size) {
        this.maxSize = size;
        Log.i("SCPDFViewer-ImageCache", "MemoryCache will use up to " + (this.maxSize / 1024.0d) / 1024.0d + "MB");
    }

    public void putBitmap(String key, Bitmap bitmap) {
        try {
            if (cache.containsKey(key)) {
                // The replaced bitmap's size is removed first so overwriting a key is not counted
                // twice.
                currentSize -= sizeOf(cache.get(key));
            }
            cache.put(key, bitmap);
            currentSize += sizeOf(bitmap);
            trimToSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
