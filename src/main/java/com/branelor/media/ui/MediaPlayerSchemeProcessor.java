/*
 * Bridges a WebView page and a media-browser session. handleScheme decodes mm-* URIs sent by the
 * page and turns them into transport controls, custom actions or queue edits on the music
 * provider. In the other direction, the controller callbacks and a one-second timer write the
 * playback state, track info, elapsed time and queue into the page's local storage through
 * storeToWebView. init must run before connect, or the two can be run together through attach, so
 * that a MediaBrowserCompat exists to connect. connect also creates the scheduler behind the
 * timer, and disconnect shuts it down.
 */
package com.branelor.media.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.webkit.WebView;
import android.widget.Toast;

import com.branelor.App;
import com.branelor.ResourceIds;
import com.branelor.theme.ThemeColorProvider;
import com.branelor.media.MediaService;
import com.branelor.media.MediaUtils;
import com.branelor.media.model.MusicItem;
import com.branelor.media.model.MusicProvider;
import com.branelor.media.model.MusicProviderHolder;
import com.branelor.util.WebViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerSchemeProcessor {
    private static final String LOG_TAG = "MediaPlayerSchemeProcessor";

    /**
     * Created by init and connected by connect; its session token is what the controller below is
     * built from in onConnected.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Null until onConnected succeeds, so every command path checks transportControls instead of
     * calling the session directly.
     */
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * Last state seen from the session. The elapsed-time task and togglePlayPause read it; null
     * means no state has arrived yet, which refreshState treats as a reason to wipe the page keys.
     */
    private PlaybackStateCompat playbackState;

    private WebView webView;
    private Activity activity;

    /**
     * -1 means no duration is known yet, and applyScrub then skips seeking. Once updateMetadata
     * has run, the field holds the metadata duration multiplied by 1000.
     */
    private long trackDuration = -1;
    /**
     * Unscaled duration as read from metadata, re-published to the page on every playback state
     * change that carries custom-action extras.
     */
    private String trackDurationText = "-1";
    private String currentTrackTitle = "";

    /**
     * Taken from MusicProviderHolder's instance when this object is built, so queue edits made
     * here act on whatever provider that holder returns.
     */
    private MusicProvider musicProvider = MusicProviderHolder.getInstance().getProvider();
    private ScheduledExecutorService scheduler;
    /**
     * Volatile because the browser connection callbacks write it while runDelayed reads it to
     * choose the command delay.
     */
    private volatile StateMediaBrowser connectState = StateMediaBrowser.CONNECT_STATE_DISCONNECTED;

    /**
     * Handle of the single repeating elapsed-time task; startPositionUpdates cancels any previous
     * one before storing a new one.
     */
    private ScheduledFuture<?> positionUpdateTask;

    /**
     * Tracks the browser connection. Only CONNECTING changes behaviour, since connectDelay adds
     * 500 ms in that state; SUSPENDED covers both a suspended and a failed connection.
     */
    private enum StateMediaBrowser {
        CONNECT_STATE_DISCONNECTED,
        CONNECT_STATE_CONNECTING,
        CONNECT_STATE_CONNECTED,
        CONNECT_STATE_SUSPENDED
    }

    /**
     * Picks the color handed to the music provider, using dark gray when either argument is null.
     */
    private int resolveThemeColor(ThemeColorProvider themeColorProvider, Activity activity) {
        int themeColor = Color.DKGRAY;
        if (themeColorProvider != null && activity != null) {
            themeColor = themeColorProvider.getThemeColor(activity);
            // fall back to dark gray when the theme color is too light
            double dark = 1 - (0.299 * Color.red(themeColor) + 0.587 * Color.green(themeColor)
                    + 0.114 * Color.blue(themeColor)) / 255;
            if (dark < 0.5) {
                themeColor = Color.DKGRAY;
            }
        }
        return themeColor;
    }

    private int parseIntParam(String command, int prefixLength) {

        int intParameter = -1;

        if (command.length() > prefixLength) {
            try {
                // Integer.valueOf rejects decimals and words, so "2.5" lands in the catch, an
                // error is published to the page and -1 is returned.
                intParameter = Integer.valueOf(command.substring(prefixLength));
            } catch (NumberFormatException nfe) {
                reportError(nfe.getMessage());
            }
        }

        return intParameter;
    }

    /**
     * Receives session events after onConnected registers it, and mirrors them into the page.
     */
    private MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    if (state == null) {
                        return;
                    }
                    MediaUtils.log(
                            LOG_TAG,
                            "onPlaybackStateChanged",
                            "Received playback state change to state " + state.getState());
                    // Stored before updating the page so that the elapsed-time task started by
                    // updateFromPlaybackState sees the new position and speed.
                    playbackState = state;

                    updateFromPlaybackState(playbackState);
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    if (metadata != null) {
                        // Only the media ID is used; duration and title come from the provider's
                        // own item for that ID.
                        updateMetadata(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
                    }
                }

                @Override
                public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
                    MediaUtils.log(LOG_TAG, "onQueueChanged ", queue.toString());
                }

                @Override
                public void onSessionDestroyed() {
                    MediaUtils.log(
                            LOG_TAG, "Session destroyed. Need to fetch a new Media Session");
                }
            };

    /**
     * Does nothing when the provider has no item for the ID, so the previous duration and title
     * stay in effect.
     */
    private void updateMetadata(String mediaId) {
       MusicItem item = musicProvider.findItem(mediaId);
        if (item != null) {
            trackDuration = item.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            // The text is taken before scaling, so the page receives the raw value. For example,
            // 215 is published as "215" while trackDuration becomes 215000 for seek offsets.
            trackDurationText = String.valueOf(trackDuration);
            trackDuration = trackDuration * 1000;
            // The item's URL, not a display title, is what the page receives as mm_currentTrack.
            currentTrackTitle = item.getUrl();
            storeToWebView("mm_currentTrackDuration", trackDurationText);
            storeToWebView("mm_currentTrack", currentTrackTitle);
        }
    }

    /**
     * Maps a session state to a page label and drives the elapsed-time timer. Only PLAYING starts
     * the timer; every other state cancels it. States other than PLAYING, PAUSED and BUFFERING
     * also clear the track keys.
     */
    private void updateFromPlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        MediaUtils.log(LOG_TAG, "onPlaybackStateChanged ", state.toString());

        String playerState = "";

        switch (state.getState()) {
            case PlaybackStateCompat.STATE_BUFFERING:
                playerState = "BUFFERING";
                cancelPositionUpdates();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                playerState = "PLAY";
                startPositionUpdates();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                playerState = "PAUSE";
                cancelPositionUpdates();
                break;
            case PlaybackStateCompat.STATE_NONE:
                playerState = "NONE";
                clearTrackInfo();
                cancelPositionUpdates();
                break;
            case PlaybackStateCompat.STATE_CONNECTING:
                playerState = "CONNECTING";
                clearTrackInfo();
                cancelPositionUpdates();
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                playerState = "STOP";
                clearTrackInfo();
                cancelPositionUpdates();
                break;
            case PlaybackStateCompat.STATE_ERROR:
                playerState = "ERROR";
                clearTrackInfo();
                cancelPositionUpdates();
                break;
            // Any state not listed, such as skipping or fast-forwarding, is shown to the page as
            // NONE and clears the track info.
            default:
                playerState = "NONE";
                clearTrackInfo();
                cancelPositionUpdates();
                break;
        }
        if (!playerState.isEmpty()) {
            storeToWebView("mm_playerState", playerState);
        }

        // Only the first custom action is read. Its extras carry the volume, mute, repeat, shuffle
        // and hide-details values, and the track keys are re-sent with them so the page gets a
        // full snapshot.
        List<PlaybackStateCompat.CustomAction> customActions = state.getCustomActions();
        if (customActions != null && !customActions.isEmpty()) {
            PlaybackStateCompat.CustomAction action = customActions.get(0);
            Bundle b = action.getExtras();
            if (b != null) {
                String volume = b.getString("KEY_VOLUME", "");
                boolean mute = b.getBoolean("KEY_STATE_MUTE", false);
                // An absent volume is skipped rather than overwriting the page's last volume with
                // an empty string.
                if (!volume.isEmpty()) {
                    storeToWebView("mm_volume", volume);
                }
                storeToWebView("mm_currentTrackDuration", trackDurationText);
                storeToWebView("mm_currentTrack", currentTrackTitle);
                storeToWebView("mm_mute", String.valueOf(mute));
                storeToWebView("mm_repeat", b.getString("mm_repeat"));
                storeToWebView("mm_shuffle", b.getString("mm_shuffle"));
                storeToWebView("mm_hide_details", b.getString("mm_hide_details"));
            }
        }

        if ("ERROR".equals(playerState)) {

            // String.valueOf turns a missing error message into the text "null" instead of
            // failing.
            String errorDescription = String.valueOf(state.getErrorMessage());
            storeToWebView("mm_errorDescription", errorDescription);
            clearTrackInfo();
        } else {
            // Any non-error state wipes a previously published error description.
            storeToWebView("mm_errorDescription", "");
        }
        if ("NONE".equals(playerState)) {
            clearTrackInfo();
            // On NONE the queue is re-published so the page can still show the list with no track
            // loaded.
            publishQueue();
        }
    }

    /**
     * Commands arriving while the browser is still connecting wait 500 ms so the transport
     * controls have a chance to exist. In every other state they run on the next loop pass.
     */
    private int connectDelay() {
        if (connectState == StateMediaBrowser.CONNECT_STATE_CONNECTING) {
            return 500;
        }
        return 0;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, normally the UI thread. The delay is fixed at posting time, not when the
     * command runs.
     */
    private void runDelayed(Runnable r) {
        Handler handler = new Handler();
        handler.postDelayed(r, connectDelay());
    }

    /**
     * Writes a key/value pair into the page by running script on the WebView's thread. For key
     * mm_volume and value 40 the script is (function() {storeToLocalStorage("mm_volume" ,
     * "40");})(). JSONObject.quote escapes both parts into JavaScript string literals.
     */
    private void storeToWebView(final String key, final String value) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String setState = "(function() {storeToLocalStorage(" + JSONObject.quote(key)
                            + " , " + JSONObject.quote(String.valueOf(value)) + ");})()";
                    // Checked again because the webView field can be replaced by handleScheme or
                    // connect between posting and running.
                    if (webView != null) {
                        WebViewUtils.evaluateJavascript(webView, setState);
                    }
                }
            });
        }
    }

    /**
     * Drives the connection states; onConnected is where the controller, its callback and the
     * transport controls come into being.
     */
    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            MediaUtils.log(LOG_TAG, "onConnected: session token " + mediaBrowser.getSessionToken());

            try {
                mediaController = new MediaControllerCompat(activity, mediaBrowser.getSessionToken());

                transportControls = mediaController.getTransportControls();
                mediaController.registerCallback(controllerCallback);

                // Reads the current state at once so the page is up to date before the first
                // change event arrives.
                playbackState = mediaController.getPlaybackState();
                updateFromPlaybackState(playbackState);
                Bundle b = new Bundle();
                // Sends the volume custom action with an empty bundle right after connecting;
                // applyVolume sends the same action with a KEY_SET_VOLUME value.
                transportControls.sendCustomAction(MediaUtils.getVolumeAction(App.getAppContext()), b);

                // Set only after every step succeeds. A RemoteException leaves the state as
                // CONNECTING, so later commands keep the 500 ms delay.
                connectState = StateMediaBrowser.CONNECT_STATE_CONNECTED;
            } catch (RemoteException e) {
                MediaUtils.log(LOG_TAG, "RemoteException", e.getMessage());
            }
        }

        @Override
        public void onConnectionSuspended() {
            MediaUtils.log(LOG_TAG, "onConnectionSuspended");

            if (mediaController != null && controllerCallback != null) {
                mediaController.unregisterCallback(controllerCallback);
            }
            // SUSPENDED removes the command delay, while the transport controls from the earlier
            // connection stay in the field.
            connectState = StateMediaBrowser.CONNECT_STATE_SUSPENDED;
        }

        @Override
        public void onConnectionFailed() {
            MediaUtils.log(LOG_TAG, "onConnectionFailed");
            connectState = StateMediaBrowser.CONNECT_STATE_SUSPENDED;
        }
    };

    /**
     * Both the boolean flag and the choice between the mute and unmute actions follow the
     * argument, and the action is sent after the connect delay.
     */
    private void sendMuteAction(final boolean mute) {
        runDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle b = new Bundle();
                b.putBoolean("KEY_SEND_CUSTOM_ACTION", mute);
                String muteAction = mute ? MediaUtils.getMuteAction(App.getAppContext()) :
                        MediaUtils.getUnmuteAction(App.getAppContext());
                if (transportControls != null) {
                    transportControls.sendCustomAction(
                            muteAction, b);
                }
            }
        });
    }

    private void playFromJson(String command) {
        if (transportControls == null) {
            return;
        }
        int prefixLength = "mm-play://".length() + "json://".length();
        if (command.length() > prefixLength) {
            String json = command.substring(prefixLength);
            String target = null;
            try {
                Bundle parameters = new Bundle();
                JSONObject track = new JSONObject(json);
                // "id" wins when both keys are present. The urlId flag in the extras tells the
                // session which kind of target it received.
                if (track.has("id")) {
                    target = track.getString("id");
                    parameters.putBoolean("urlId", false);
                } else if (track.has("url")) {
                    target = track.getString("url");
                    parameters.putBoolean("urlId", true);
                }
                // JSON that has neither key plays nothing, but the elapsed-time timer below is
                // still started.
                if (target != null) {

                    transportControls.playFromMediaId(target, parameters);
                }
            } catch (JSONException e) {
                MediaUtils.log(LOG_TAG, e.getMessage());
            }
        } else {
              transportControls.play();
        }
        // Restarts the one-second timer, which only writes while the session reports PLAYING, so
        // starting it early costs nothing visible.
        startPositionUpdates();
    }

    private void addItemsToQueue(String command) {
        // handleScheme has decoded the command already
        int prefixLength = "mm-additemstoqueue://".length() +
                "json://".length();
        if (command.length() > prefixLength && musicProvider != null) {
            String json = command.substring(prefixLength);
            if (musicProvider.loadFromJson(json)) {
                publishQueue();
            }
        }
    }

    private void addToQueue(String command) {
        // handleScheme has decoded the command already
        int prefixLength = "mm-addtoqueue://".length() +
                "json://".length();
        // The double prefix here is 23 characters, and the queue is re-published only when the
        // provider accepts the item.
        if (command.length() > prefixLength && musicProvider != null) {
            String json = command.substring(prefixLength);
            if (musicProvider.addItemFromJson(json)) {
                publishQueue();
            }
        }
    }

    private void removeFromQueue(String command) {
        // The double prefix is 25 characters. Unlike the add paths, this one has no null check on
        // the provider.
        int prefixLength = "mm-remfromqueue://".length() + "json://".length();
        if (command.length() > prefixLength) {
            if (musicProvider.removeFromJson(command.substring(prefixLength))) {
                publishQueue();
            }
        }
    }
    /**
     * Sends the provider's whole queue as JSON under mm_queue, so the page always replaces its
     * list instead of patching it.
     */
    private void publishQueue() {
        if (musicProvider != null) {
            storeToWebView("mm_queue", musicProvider.toJson());
        }
    }

    /**
     * Clears only the track-related keys; player state, volume and the modes are left for the next
     * state change to overwrite.
     */
    private void clearTrackInfo() {
        storeToWebView("mm_currentTrack", "");
        storeToWebView("mm_currentTrackDuration", "");
        storeToWebView("mm_ElapsedTime", "");
    }

    /**
     * Wider than clearTrackInfo: it also empties the state, volume, mute and repeat keys.
     * mm_shuffle, mm_hide_details, mm_errorDescription and mm_queue are left as they are.
     */
    private void resetState() {
        storeToWebView("mm_currentTrack", "");
        storeToWebView("mm_currentTrackDuration", "");
        storeToWebView("mm_playerState", "");
        storeToWebView("mm_volume", "");
        storeToWebView("mm_mute", "");
        storeToWebView("mm_repeat", "");
        storeToWebView("mm_ElapsedTime", "");
    }

    /**
     * Does nothing until a playback state has been received.
     */
    private void togglePlayPause() {
        if (playbackState != null) {
            switch (playbackState.getState()) {
                case PlaybackStateCompat.STATE_PLAYING: {
                    pausePlayback();
                    break;
                }
                default:
                    // The empty command is not longer than the play prefix, so playFromJson falls
                    // through to a plain play() and starts the timer.
                    playFromJson("");
                    break;
            }
        }
    }
    /**
     * Keeps at most one elapsed-time task alive. It is a no-op before connect creates the
     * scheduler and after disconnect has shut it down.
     */
    private void startPositionUpdates() {
        cancelPositionUpdates();
        if (scheduler == null || scheduler.isShutdown()) {
            return;
        }
        positionUpdateTask = scheduler.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        if (playbackState == null) {
                            return;
                        }
                        // The position is extrapolated from the last session report: position +
                        // (now - lastUpdateTime) * speed, in milliseconds, then cut to whole
                        // seconds. For example, 30000 ms reported 2500 ms ago at speed 1.0 gives
                        // 32500 ms, which is published as 32.
                        long currentPosition = playbackState.getPosition();
                        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                            float timeDelta =
                                    ((int)
                                            (SystemClock.elapsedRealtime()
                                                    - playbackState.getLastPositionUpdateTime()))
                                            * playbackState.getPlaybackSpeed();
                            // The cast applies to the float sum and the division is integral, so
                            // fractions of a second are dropped rather than rounded.
                            long elapsedTime = (long) (currentPosition + timeDelta) / 1000;
                            storeToWebView("mm_ElapsedTime", String.valueOf(elapsedTime));
                        }
                    }
                },
                100, // initial delay
                1000, // period
                TimeUnit.MILLISECONDS);
    }
    /**
     * The message is URL-encoded before it is stored, so the page receives percent-escaped text,
     * for example spaces become "+".
     */
    private void reportError(String message) {
        try {
            String error = URLEncoder.encode(message, "UTF-8");
            storeToWebView("mm_errorDescription", error);
            MediaUtils.log(LOG_TAG, message);
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MediaUtils.log(LOG_TAG, message);
    }

    private void cancelPositionUpdates() {
        if (positionUpdateTask != null) {
            // Passing false lets a tick that is already running finish instead of interrupting it.
            positionUpdateTask.cancel(false);
        }
    }

    /**
     * Runs through runDelayed, so it executes on the handler's thread where the Toast can be
     * shown.
     */
    private void applyVolume(String command) {
        boolean error = false;
        int prefixLength = "mm-volume://".length();
        if (command.length() > prefixLength) {
            String volumeString = command.substring(prefixLength);
            if (!volumeString.isEmpty()) {
                try {
                    // Decimal input is accepted and truncated before clamping. "150.7" becomes 150
                    // and then 100, "-3" becomes 0, and "abc" throws, which is reported to the
                    // page and shows the invalid-input toast.
                    int desiredVolume = (int)Float.parseFloat(volumeString);
                    desiredVolume = (desiredVolume >= 100) ? 100 : desiredVolume;
                    desiredVolume = (desiredVolume < 0) ? 0 : desiredVolume;
                    Bundle b = new Bundle();
                    b.putInt("KEY_SET_VOLUME", desiredVolume);
                    if (transportControls != null) {
                        transportControls.sendCustomAction(
                                MediaUtils.getVolumeAction(App.getAppContext()), b);
                    }
                } catch (Exception e) {
                    reportError(e.getMessage());
                    error = true;
                }
            } else {
                error = true;
            }
        } else {
            error = true;
        }
        if (error) {
            Toast.makeText(webView.getContext(), App.getAppResources().getString(ResourceIds.string.media_service_invalid_input_params), Toast.LENGTH_LONG).show();
        }
    }

    private void pausePlayback() {
        if (transportControls != null) {
            transportControls.pause();
        }
        cancelPositionUpdates();
    }

    private void applyShuffleMode(String command) {
        // The value is parsed immediately but sent after the connect delay. A missing or bad
        // number is sent as -1, as it is for repeat and hide-details.
        final int shuffleMode = parseIntParam(command, "mm-shuffle://".length());
        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (transportControls != null) {
                    Bundle b = new Bundle();
                    b.putInt("KEY_STATE_SHUFFLE", shuffleMode);
                    transportControls.sendCustomAction(MediaUtils.getShuffleAction(App.getAppContext()), b);
                }
            }
        });
    }

    private void applyRepeatMode(String command) {
        final int repeatMode = parseIntParam(command, "mm-repeat://".length());
        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (transportControls != null) {
                    Bundle b = new Bundle();
                    b.putInt("KEY_STATE_REPEAT", repeatMode);
                    transportControls.sendCustomAction(
                            MediaUtils.getRepeatAction(App.getAppContext()), b);
                }
            }
        });
    }
    private void applyHideDetails(String command) {
        final int hideDetails = parseIntParam(command, "mm-hide-details://".length());
        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (transportControls != null) {
                    Bundle b = new Bundle();
                    b.putInt("KEY_STATE_TRACK_DETAILS", hideDetails);
                    transportControls.sendCustomAction(
                            MediaUtils.getHideDetailsAction(App.getAppContext()), b);
                }
            }
        });
    }

    /**
     * Restarts the timer so elapsed time follows the new track once the session reports PLAYING.
     */
    private void skipNext() {
        if (transportControls != null) {
            transportControls.skipToNext();
        }
        startPositionUpdates();
    }

    private void skipPrevious() {
        if (transportControls != null) {
            transportControls.skipToPrevious();
        }
        startPositionUpdates();
    }

    private void stopPlayback() {
        if (transportControls != null) {
            transportControls.stop();
        }
        cancelPositionUpdates();
    }

    private void applyScrub(String command) {
        boolean error = false;
        int prefixLength = "mm-scrub://".length();
        if (command.length() > prefixLength) {
            String percentString = command.substring(prefixLength);
            if (!percentString.isEmpty()) {
                try {
                    int value  = (int)Float.parseFloat(percentString);
                    value = (value > 100) ? 100 : value;
                    value = (value < 0) ? 0 : value;

                    // Without metadata the duration is still -1, so the input is checked but no
                    // seek is sent and no toast appears.
                    if (trackDuration != -1) {
                        long offset = (trackDuration * value) / 100;
                        if (transportControls != null) {
                            transportControls.seekTo(offset);
                        }
                    }
                } catch (Exception e) {
                    reportError(e.getMessage());
                    error = true;
                }
            } else {
                error = true;
            }
        } else {
            error = true;
        }
        if (error) {
            Toast.makeText(webView.getContext(), App.getAppResources().getString(ResourceIds.string.media_service_invalid_input_params), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike sendMuteAction, this sends at once with an empty bundle, leaving the session to flip
     * its own mute state.
     */
    private void toggleMute() {
        if (transportControls != null) {
            Bundle b = new Bundle();
            transportControls.sendCustomAction(
                    MediaUtils.getToggleMuteAction(App.getAppContext()), b);
        }
    }

    /**
     * Stops everything connect started. The scheduler is set to null so startPositionUpdates does
     * nothing until connect builds a new one.
     */
    public void disconnect() {
        if (mediaController != null && controllerCallback != null) {
            try {
                // A failure here is published to the page as an error instead of stopping the rest
                // of the teardown.
                mediaController.unregisterCallback(controllerCallback);
            } catch (Exception e) {
                reportError(e.getMessage());
            }
        }
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
        cancelPositionUpdates();
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    public void attach(Activity activity, WebView webView, ThemeColorProvider themeColorProvider) {
        // No source or session ID is passed, so init skips both setters.
        init(activity, themeColorProvider, null, null);
        connect(webView);
    }

    /**
     * Only connects when init has already built a browser that is not yet connected. Marking the
     * state as CONNECTING first makes commands sent in the meantime wait 500 ms.
     */
    public void connect(WebView webView) {
        this.webView = webView;
        if (mediaBrowser != null && !mediaBrowser.isConnected()) {
            connectState = StateMediaBrowser.CONNECT_STATE_CONNECTING;
            mediaBrowser.connect();
        }
        // A new single-thread scheduler is created on every call, even when the browser was
        // already connected.
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Null IDs are ignored here, whereas handleScheme passes its sessionId to addPage without this
     * check.
     */
    public void setSessionId(String sessionId) {
        if (musicProvider != null && sessionId != null) {
            musicProvider.addPage(sessionId);
        }
    }

    public void setSourceId(String sourceId) {
        if (musicProvider != null && sourceId != null) {
            musicProvider.setCurrentSource(sourceId);
        }
    }

    /**
     * Returns true when the URI is an mm-* command this class handles and false otherwise,
     * including when decoding fails. Commands that talk to the session are deferred through
     * runDelayed; queue edits run at once because they only touch the provider.
     */
    public boolean handleScheme(String uri, Activity activity, WebView webView, String sessionId) {

        this.webView = webView;
        this.activity = activity;

        String url;
        try {
            // The whole URI is decoded once here, which is why the queue helpers parse the JSON
            // without decoding it again.
            url = URLDecoder.decode(uri, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            reportError(e.getMessage());
            return false;
        }
        final String command = MediaUtils.extractCommand(url);
        musicProvider.addPage(sessionId);

        if (command.startsWith("mm-play://")) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    playFromJson(command);
                }
            });
            return true;
        } else if (command.startsWith("mm-stop://")) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    stopPlayback();
                }
            });
            return true;
        } else if (command.startsWith("mm-pause://")) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    pausePlayback();
                }
            });
            return true;
        } else if (command.startsWith("mm-next://")) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    skipNext();
                }
            });
            return true;
        } else if (command.startsWith("mm-prev://")) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    skipPrevious();
                }
            });
            return true;
        } else if (command.startsWith("mm-toggleplay://")) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    togglePlayPause();
                }
            });
            return true;
        }
        else if (command.startsWith("mm-togglemute://")) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleMute();
                }
            });
            return true;
        }
        else if (command.startsWith("mm-mute://")) {
            // sendMuteAction applies the delay itself, so no extra runDelayed wrapper is needed
            // here or for unmute.
            sendMuteAction(true);
            return true;
        }
        else if (command.startsWith("mm-unmute://")) {
            sendMuteAction(false);
            return true;
        }
        else if (command.startsWith("mm-volume://")) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    applyVolume(command);
                }
            });
            return true;
        } else if (command.startsWith("mm-addtoqueue://")) {
            addToQueue(command);
            return true;
        } else if (command.startsWith("mm-additemstoqueue://")) {
            addItemsToQueue(command);
            return true;
        } else if (command.startsWith("mm-remfromqueue://")) {
            removeFromQueue(command);
            return true;
        } else if (command.startsWith("mm-clearqueue://")) {
            // Emptied and re-published immediately, with no connect delay, since the session is
            // not involved.
            musicProvider.clearItems();
            publishQueue();
            return true;
        } else if (command.startsWith("mm-scrub://")) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    applyScrub(command);
                }
            });
            return true;
        } else if (command.startsWith("mm-repeat://")) {
            // Repeat, shuffle and hide-details parse now and defer only the session call inside
            // their helpers.
            applyRepeatMode(command);
            return true;
        } else if (command.startsWith("mm-shuffle://")) {
            applyShuffleMode(command);
            return true;
        } else if (command.startsWith("mm-hide-details://")) {
            applyHideDetails(command);
            return true;
        }
        return false;
    }

    /**
     * Lets the page resync, for example after a reload. Without any playback state yet, the stale
     * state keys are wiped as well.
     */
    public void refreshState() {
        publishQueue();
        if (playbackState == null) {
            resetState();
        }
    }

    /**
     * Must run before connect. It builds the browser for MediaService with connectionCallback, and
     * any later call replaces the browser and sets the provider color again.
     */
    public void init(Activity activity, ThemeColorProvider themeColorProvider, String sourceId, String sessionId) {
        this.activity = activity;
        mediaBrowser = new MediaBrowserCompat(this.activity,
                new ComponentName(this.activity, MediaService.class),
                connectionCallback, null);

        musicProvider.setColor(resolveThemeColor(themeColorProvider, this.activity));
        setSourceId(sourceId);
        setSessionId(sessionId);
    }

    public boolean isTrackAvailable(String url) {
        // Null or empty URLs return false without querying the provider.
        return url != null && !url.isEmpty() && musicProvider.containsTrack(url);
    }
}
