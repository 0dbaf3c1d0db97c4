package com.valravik.android.service.client;

import android.content.Context;
import android.os.AsyncTask;

import com.valravik.android.DeviceInfo;
import com.valravik.android.cache.CacheEntry;
import com.valravik.android.service.PostResponse;
import com.valravik.android.service.ServiceUrls;
import com.valravik.android.utils.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts the SDK's messages to its server. A message that can't reach the server is kept in the cache
 * (CacheEntry) for a later sync, unless it comes from the cache.
 */
public class PyzePost {

    public interface PostCallback {
        void onResponse(PostResponse response);
    }

    private static int sequence;

    /**
     * Posts the message when the device is online, and caches it when it is not.
     */
    public static void post(Context context, String type, JSONObject message, PostCallback callback, boolean fromCache) {
        if (!DeviceInfo.isNetworkConnected(context)) {
            if (!fromCache) {
                cache(context, type, message);
            }
            if (callback != null) {
                callback.onResponse(null);
            }
            return;
        }
        send(context, type, message, callback, fromCache);
    }

    /**
     * Sends the message to the server in the background; the callback gets the server's response, or null
     * when the server can't be reached.
     */
    public static void send(final Context context, final String type, final JSONObject message,
                            final PostCallback callback, final boolean fromCache) {
        new AsyncTask<Void, Void, PostResponse>() {
            @Override
            protected PostResponse doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ServiceUrls.getPostUrl(type)).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(message.toString().getBytes("UTF-8"));
                    out.close();
                    return new PostResponse(connection.getResponseCode());
                } catch (IOException e) {
                    Logger.debug("Server can't be reached: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(PostResponse response) {
                if ((response == null || response.isError()) && !fromCache) {
                    cache(context, type, message);
                }
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }.execute();
    }

    private static void cache(Context context, String type, JSONObject message) {
        CacheEntry entry = new CacheEntry();
        entry.setName(type);
        entry.setData(message.toString());
        entry.setTimestamp(System.currentTimeMillis());
        entry.setSequence(sequence++);
        CacheEntry.save(context, entry);
    }
}
