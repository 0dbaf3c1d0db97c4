/*
 * Talks to the in-app messaging backend over HTTP. sendDeviceInfo POSTs a JSON snapshot of device
 * and app details to a URL the caller gives. postMessageAction puts a mid, cid and action into an
 * event payload and hands it to PyzePost. fetchMessagesFromServer POSTs the package key and the
 * two paid values to the payload URL, then turns the reply into Message objects with their
 * TemplateData, Button and Metadata parts. InAppManager calls sendDeviceInfo and
 * fetchMessagesFromServer from AsyncTask background work because both block on network I/O, and
 * failures here are logged or printed rather than thrown.
 */
package com.valravik.android.inapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.valravik.android.DeviceInfo;
import com.valravik.android.PyzeCore;
import com.valravik.android.utils.Logger;
import com.valravik.android.inapp.dto.Button;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.Metadata;
import com.valravik.android.inapp.dto.TemplateData;
import com.valravik.android.payload.BaseMessage;
import com.valravik.android.service.PostResponse;
import com.valravik.android.service.ServiceUrls;
import com.valravik.android.service.client.PyzePost;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppApiClient {

    /**
     * Skips the request when context is null or there is no network. The context is used only for
     * that check, and every field of the body is read through PyzeCore.getAppContext(). A non-200
     * status is only logged and I/O or JSON errors are printed, so the caller never learns whether
     * the POST succeeded.
     */
    public static void sendDeviceInfo(Context context, String url) {
        try {
            if (context != null && DeviceInfo.isNetworkConnected(context)) {
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");

                final JSONObject json = new JSONObject();
                json.put("osVersion", DeviceInfo.getSdkVersion());
                json.put("osName", DeviceInfo.getOsVersion());
                json.put("appVersion", DeviceInfo.getVersionName(PyzeCore.getAppContext()));
                json.put("appName", DeviceInfo.getAppLabel(PyzeCore.getAppContext()));
                json.put("bundleVersion", DeviceInfo.getVersionCode(PyzeCore.getAppContext()));
                json.put("bundle", DeviceInfo.getVersionName(PyzeCore.getAppContext()));
                json.put("model", DeviceInfo.nullToEmpty(android.os.Build.MODEL));
                json.put("timestamp", DeviceInfo.getRelativeTimestamp());
                json.put("uniqueId", DeviceInfo.getDeviceUuid(PyzeCore.getAppContext()));
                json.put("deviceLocalTime", DeviceInfo.formatTimestamp());

                // setDoOutput must be true before getOutputStream is called, otherwise
                // HttpURLConnection refuses to open a request body.
                connection.setDoOutput(true);
                final PrintWriter writer = new PrintWriter(connection.getOutputStream());
                writer.print(json.toString());
                writer.flush();
                writer.close();

                // getResponseCode blocks until the server answers, which is why this method must
                // not run on the main thread.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // All good
                } else {
                    Logger.debug("Looks Like server responded with status code! " + responseCode);
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }




    /**
     * Does nothing when mid is null or empty or when the app context is unavailable. The action
     * value travels only inside attributes. The post goes through PyzePost, and its outcome
     * reaches only the callback: failures are logged, and on success the current time is stored
     * under n-msSince1970.
     */
    public static void postMessageAction(final String mid, final String cid, final String action) {
        try {
            final Context appContext = PyzeCore.getAppContext();
            if (!TextUtils.isEmpty(mid) && appContext != null) {
                final JSONObject attributes = new JSONObject();
                attributes.put("mid", DeviceInfo.nullToEmpty(mid));
                attributes.put("cid", cid);
                attributes.put("action", action);

                // toJson supplies the payload object, and the event name and attributes are added
                // on top of it.
                final BaseMessage baseMsg = BaseMessage.getInstance(appContext, "event");
                JSONObject payLoadJson = baseMsg.toJson(appContext);
                payLoadJson.put("event", "In-App Displayed");
                payLoadJson.put("attributes", attributes);


                PyzePost.post(appContext, "n", payLoadJson, new PyzePost.PostCallback() {
                    @Override
                    public void onResponse(PostResponse postResponse) {
                        // A null response is handled the same way as an error response.
                        if (postResponse == null || postResponse.isError()) {
                            Logger.error("Some problem occured. Please follow the setup instructions.");
                        } else {
                            final SharedPreferences preferences = PyzeCore.getPreferences(appContext);
                            // apply writes the value without blocking. The stored value is the
                            // time of the last successful post, in milliseconds since the epoch.
                            preferences.edit().putLong("n-msSince1970", System.currentTimeMillis()).apply();

                            if ((postResponse.getStatusCode() > 0)) {
                                Logger.debug("In App acknowledge success for action: " + action + " status code:" + postResponse.getStatusCode());
                            }
                        }
                    }
                }, false);
            }
        } catch (JSONException e) {
            // A JSONException while building the payload means nothing is posted.
            Logger.errorWithException("Error while saving device traits", e);
        }
    }



    /**
     * Returns null for a null context, no network, a non-200 status, an empty body, a result other
     * than OK, an empty payloadlist, or any entry that fails to parse. Otherwise it returns one
     * Message per payloadlist entry, in server order. The request body carries only pak, paid and
     * paid2.
     */
    Message[] fetchMessagesFromServer(Context context, String packageKey, String paid, String paid2) {
        Message[] messages = null;
        if (context != null) {
            try {
                if (DeviceInfo.isNetworkConnected(context)) {
                    final HttpURLConnection connection = (HttpURLConnection) new URL(ServiceUrls.getPayloadUrl()).openConnection();
                    connection.setRequestMethod("POST");

                    connection.addRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    final JSONObject json = new JSONObject();

                    // JSONObject.put with a null value removes the key, so a null paid or paid2 is
                    // simply left out of the body.
                    json.put("paid", paid);
                    json.put("paid2", paid2);
                    json.put("pak", packageKey);

                    connection.setDoOutput(true);
                    final PrintWriter writer = new PrintWriter(connection.getOutputStream());
                    writer.print(json.toString());
                    writer.flush();
                    writer.close();

                    int responseCode = connection.getResponseCode();
                    String errMsg;
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        JSONObject jsonObject = DeviceInfo.readJson(connection.getInputStream());
                        if (jsonObject != null) {
                            try {
                                // payloadlist is read before result is checked, so a reply without
                                // it goes to the parse-error path even when result is not OK.
                                JSONArray payloadList = jsonObject.getJSONArray("payloadlist");
                                if (TextUtils.equals(jsonObject.getString("result"), "OK")) {
                                    if (payloadList.length() > 0) {

                                        // The array is sized once from payloadlist. Every slot is
                                        // filled, or a JSONException abandons the whole array.
                                        messages = new Message[payloadList.length()];

                                        for (int i = 0; i < payloadList.length(); i++) {
                                            Message message = new Message();
                                            JSONObject messageJson = payloadList.getJSONObject(i);
                                            // title, msg, templateId, templateData, mid and cid
                                            // are all required. getString throws for any missing
                                            // key, and then the whole response is discarded, not
                                            // just that entry.
                                            message.title = messageJson.getString("title");

                                            message.body = messageJson.getString("msg");
                                            message.templateId = messageJson.getString("templateId");

                                            // templateData arrives as a JSON string rather than a
                                            // nested object, so it is parsed a second time. An
                                            // empty string leaves message.templateData unset.
                                            String templateJson = messageJson.getString("templateData");
                                            if (!TextUtils.isEmpty(templateJson)) {
                                                JSONObject templateDataJson = new JSONObject(templateJson);
                                                TemplateData templateData = new TemplateData();
                                                // titleColor, msgColor and canvas_bgColor are
                                                // required inside templateData, while imageSourceURL
                                                // and buttons are optional.
                                                templateData.titleColor = templateDataJson.getString("titleColor");
                                                templateData.msgColor = templateDataJson.getString("msgColor");
                                                templateData.canvasBackgroundColor = templateDataJson.getString("canvas_bgColor");

                                                Logger.debug(templateData.titleColor + " " + templateData.msgColor);

                                                if (templateDataJson.has("imageSourceURL")) {
                                                    templateData.imageUrl = templateDataJson.getString("imageSourceURL");
                                                    Logger.debug("Image URL found: " + templateData.imageUrl);
                                                }

                                                if (templateDataJson.has("buttons")) {
                                                    // A buttons key holding an empty array still gives
                                                    // an empty list rather than leaving buttons unset.
                                                    templateData.buttons = new ArrayList<>();
                                                    JSONArray buttonsJson = templateDataJson.getJSONArray("buttons");
                                                    if (buttonsJson.length() > 0) {
                                                        for (int j = 0; j < buttonsJson.length(); j++) {
                                                            // Each button is a positional array: index 0 is the
                                                            // title, 1 the action, 2 the background colour and 3
                                                            // the title colour. Extra entries are ignored and
                                                            // missing ones leave fields unset, so ["OK","close"]
                                                            // yields a button with only title and action. An
                                                            // empty inner array adds no button.
                                                            JSONArray btnJsonArray = buttonsJson.getJSONArray(j);
                                                            if (btnJsonArray.length() > 0) {
                                                                Button button = new Button();
                                                                for (int k = 0; k < btnJsonArray.length(); k++) {
                                                                    if (k == 0) button.title = btnJsonArray.getString(k);
                                                                    else if (k == 1) button.action = btnJsonArray.getString(k);
                                                                    else if (k == 2) button.backgroundColor = btnJsonArray.getString(k);
                                                                    else if (k == 3) button.titleColor = btnJsonArray.getString(k);
                                                                }
                                                                templateData.buttons.add(button);
                                                            }
                                                        }
                                                    }
                                                }

                                                message.templateData = templateData;
                                            }

                                            // Every fetched message starts unread; only the stored
                                            // copy is later flagged read, by InAppManager's
                                            // MarkReadTask. Metadata repeats the message title
                                            // alongside mid and cid.
                                            Metadata metadata = new Metadata();
                                            metadata.isRead = false;
                                            metadata.title = messageJson.getString("title");
                                            metadata.mid = messageJson.getString("mid");
                                            metadata.cid = messageJson.getString("cid");

                                            message.metadata = metadata;
                                            messages[i] = message;
                                        }

                                        return messages;
                                    }
                                }

                                return null; // no valid messages or invalid response

                            } catch (JSONException e) {
                                messages = null; // an entry that can't be read makes the response invalid
                                errMsg = "Json parsing error!";
                            }
                        } else {
                            errMsg = "Server responded with empty response!";
                        }
                    } else {
                        errMsg = "Looks Like server responded with status code! " + responseCode;
                    }
                    // Reached only on failure paths, because the success path and the not-OK path
                    // both returned above.
                    Logger.debugTagged("###", errMsg);
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        // messages is always null here, since every path that fills it either returns or resets
        // it.
        return messages;
    }


}
