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
        return (long) (bitmap.getRowBytes() * bitmap.getHeight());
    }

    public Bitmap getBitmap(String url) {
        try {
            if (cache.containsKey(url)) {
                return cache.get(url);
            }
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    public void setMaxSize(long size) {
        this.maxSize = size;
        StringBuilder append = new StringBuilder().append("MemoryCache will use up to ");
        double d = (double) this.maxSize;
        double d2 = ((double) 1024);
        Log.i("SCPDFViewer-ImageCache", append.append((d / 1024.0d) / d2).append("MB").toString());
    }

    public void putBitmap(String url, Bitmap bitmap) {
        try {
            if (cache.containsKey(url)) {
                currentSize -= sizeOf(cache.get(url));
            }
            cache.put(url, bitmap);
            currentSize += sizeOf(bitmap);
            trimToSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
