/*
 * Starts the SDK and routes the app's calls into it. initialize stores the application context,
 * sets up logging and lifecycle tracking, fetches the advertising id, posts the install event
 * until it succeeds once, sends device info and starts syncing cached messages. That stored
 * context is the shared state the other methods read, so initialize must come first, and
 * showInAppMessages throws without it. Screen states go out as "s" posts, and in-app messages are
 * fetched by type and shown in an InAppUi dialog.
 */
package com.valravik.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.valravik.android.cache.CacheEntry;
import com.valravik.android.constants.Constants;
import com.valravik.android.inapp.InAppManager;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.inapp.templates.ui.InAppUi;
import com.valravik.android.lifecycle.LifecycleTracker;
import com.valravik.android.payload.BaseMessage;
import com.valravik.android.payload.ContextPayload;
import com.valravik.android.payload.InstallEvent;
import com.valravik.android.service.PostResponse;
import com.valravik.android.service.PyzeException;
import com.valravik.android.service.ServiceUrls;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.AdvertisingIdFetcher;
import com.valravik.android.utils.ConnectivityReceiver;
import com.valravik.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's core: its start, its preferences, the screens it tracks and the in-app messages it shows.
 */
public class PyzeCore {
    /**
     * Set by initialize from the application's context; it is null until then.
     */
    private static Context appContext;

    public static void initialize(Application application, String logLevel) {
        final Context context = application.getApplicationContext();
        appContext = context;
        Logger.setLogLevel(logLevel);
        // Logging is enabled only when DeviceInfo reports dev mode, after the level is set.
        Logger.setEnabled(DeviceInfo.isDevMode(context));

        application.registerActivityLifecycleCallbacks(new LifecycleTracker(context));

        // The id arrives through the listener and is written onto the shared ContextPayload's
        // device, so payloads built afterwards carry it.
        AdvertisingIdFetcher.fetchAdvertisingId(context, new AdvertisingIdFetcher.AdvertisingIdListener() {
            @Override
            public void onAdvertisingIdLoaded(String advertisingId) {
                ContextPayload.getInstance(context).device.advertisingId = advertisingId;
            }
        });

        // The install event is posted on each initialize until a successful response sets the
        // "installed" flag; an offline or failed post leaves the flag false, so the next start
        // posts it again.
        if (!getPreferences(context).getBoolean("installed", false)) {
            PyzePost.post(context, "t", InstallEvent.getInstance(context).toJson(context), new PyzePost.PostCallback() {
                @Override
                public void onResponse(PostResponse response) {
                    if (response != null && !response.isError()) {
                        // The time of the successful install post is saved with the flag, and
                        // commit writes both synchronously.
                        getPreferences(context).edit().putLong("t-msSince1970", System.currentTimeMillis())
                                .putBoolean("installed", true).commit();
                    }
                }
            }, false);
        }

        InAppManager.getInstance().sendDeviceInfo(context, ServiceUrls.getDeviceInfoUrl());

        // Every reconnect starts a sync of the cached messages; the call below also starts one at
        // once for what is already cached.
        ConnectivityReceiver.register(context, new ConnectivityReceiver.ConnectivityListener() {
            @Override
            public void onConnectivityChanged(boolean connected) {
                if (connected) {
                    CacheEntry.startSync(context);
                }
            }
        });
        CacheEntry.startSync(context);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("pyze", Context.MODE_PRIVATE);
    }

    /**
     * Sends the screen's name and its state (onResume, onPause) to the server.
     */
    public static void notifyActivityState(String activityName, String activityLifecycleMethod, Context context) {
        try {
            // Starts from the common BaseMessage JSON, adds the screen name and lifecycle state
            // and posts it as type "s"; a JSON error is logged and the event is dropped.
            JSONObject message = BaseMessage.getInstance(context, Constants.screenKey).toJson(context);
            message.put(Constants.screenKey, activityName);
            message.put("state", activityLifecycleMethod);
            PyzePost.post(context, "s", message, null, false);
        } catch (JSONException e) {
            Logger.errorWithException("Error while tracking the screen", e);
        }
    }

    public static void showInApp(Activity activity) {
        try {
            showInAppMessages(Constants.PyzeInAppMessageType.PyzeInAppTypeAll, null, activity, null);
        } catch (PyzeException e) {
            Logger.errorWithException("Unable to show in-app messages", e);
        }
    }

    /**
     * Fetches the in-app messages of the type and shows them in the in-app UI.
     *
     * @param navigationTextColor the colour of the UI's bottom bar text, or null for the default
     */
    public static void showInAppMessages(Constants.PyzeInAppMessageType type, final String navigationTextColor,
                                         final Activity activity, final InAppUi.InAppCallback callback) throws PyzeException {
        // The check reads the stored context, so none of the fetches below runs before initialize.
        if (appContext == null) {
            throw new PyzeException("Pyze.initialize() must be called before in-app messages are shown");
        }
        // Each fetch hands its list to this callback, which builds and shows a new InAppUi dialog
        // over the activity.
        InAppManager.MetadataListCallback show = new InAppManager.MetadataListCallback() {
            @Override
            public void onMetadataLoaded(MetadataList metadataList) {
                new InAppUi(activity, metadataList, navigationTextColor, callback).show();
            }
        };
        String appKey = DeviceInfo.getAppKey(appContext);
        String paid = DeviceInfo.getDeviceId64(appContext);
        String paid2 = DeviceInfo.getDeviceId2_64(appContext);
        // Unread and all messages are fetched with the app key and both device ids, while read
        // messages need only the context; any type other than Unread or Read, PyzeInAppTypeAll
        // included, fetches all.
        if (type == Constants.PyzeInAppMessageType.PyzeInAppTypeUnread) {
            InAppManager.getInstance().fetchUnreadMessages(appContext, appKey, paid, paid2, show);
        } else if (type == Constants.PyzeInAppMessageType.PyzeInAppTypeRead) {
            InAppManager.getInstance().fetchReadMessages(appContext, show);
        } else {
            InAppManager.getInstance().fetchAllMessages(appContext, appKey, paid, paid2, show);
        }
    }
}
