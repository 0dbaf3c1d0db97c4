/*
 * Passes activity pause and resume events on to PyzeCore.notifyActivityState, labelled with the
 * activity's local class name and "onPause" or "onResume". It uses the context given to the
 * constructor. The other lifecycle callbacks do nothing, so only these two transitions are
 * reported.
 */
package com.valravik.android.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.valravik.android.PyzeCore;
import com.valravik.android.utils.Logger;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every instance shares the context passed to the most recently built tracker.
     */
    private static Context appContext;

    public LifecycleTracker(Context ctx) {
        appContext = ctx;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        notifyActivityState(activity.getLocalClassName(), "onPause");
    }

    /**
     * Logs each transition; if no context has been stored, logs an error instead of forwarding the
     * event.
     */
    private void notifyActivityState(String activityName, String activityLifecycleMethod) {
        Logger.debugTagged("Pyze Android Agent", "Activity: "+activityName+ " State: "+ activityLifecycleMethod);
        if (appContext != null) {
            PyzeCore.notifyActivityState(activityName, activityLifecycleMethod, appContext);
        } else
            Logger.errorTagged("Pyze Android Agent","You must call Pyze.initialize() function only in the launcher activity of your application.");
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        notifyActivityState(activity.getLocalClassName(), "onResume");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }
}
