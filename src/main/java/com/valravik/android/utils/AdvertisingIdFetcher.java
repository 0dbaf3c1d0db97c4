/*
 * Looks up the Google Play advertising id on a background thread and passes it to a listener on
 * the main thread. The listener gets null when the Play services library is absent from the app,
 * Play services are not available on the device, limited ad tracking is on, or any exception
 * occurs.
 */
package com.valravik.android.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;

public class AdvertisingIdFetcher {

    public static void fetchAdvertisingId(Context context, AdvertisingIdListener listener) {
        AdvertisingIdTask task = new AdvertisingIdTask(context, listener);
        task.execute();
    }

    private static class AdvertisingIdTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private AdvertisingIdListener listener;

        AdvertisingIdTask(Context context, AdvertisingIdListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            return loadAdvertisingId(params);
        }

        /**
         * getAdvertisingIdInfo blocks and must not be called on the main thread, which is why the
         * lookup runs from doInBackground.
         */
        protected String loadAdvertisingId(String... params) {
            String id = null;
            try {
                // classNotFoundException will be thrown if play services lib was not included in the host app
                Class.forName("com.google.android.gms.common.GoogleApiAvailability");

                // 0 is ConnectionResult.SUCCESS, meaning Play services are installed and usable.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // With limited ad tracking on, the id is never reported.
                    if (adInfo.isLimitAdTrackingEnabled()) {
                        return null;
                    }
                    id = adInfo.getId();
                }
            } catch (Exception e) {
                // Any Exception, a missing class included, leaves id null.
                Logger.debug("Advertising ID cannot be accessed");
            }
            return id;
        }

        protected void deliverResult(String advertisingId) {
            super.onPostExecute(advertisingId);
            listener.onAdvertisingIdLoaded(advertisingId);
        }

        protected void onPostExecute(String advertisingId) {
            deliverResult(advertisingId);
        }
    }

    public interface AdvertisingIdListener {
        void onAdvertisingIdLoaded(String advertisingId);
    }
}
