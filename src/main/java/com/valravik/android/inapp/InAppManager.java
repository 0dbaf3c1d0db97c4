/*
 * Coordinates in-app messages between the server, a serialized message list stored in the app's
 * allmsgs location, and an in-memory cache. The fetch tasks download messages on a background
 * thread through InAppApiClient and then hand them to ReadMessageLoader. The loader prepends them
 * to the stored list, trims read entries once the list passes 20, replaces the static
 * cachedMessages, and reports back on the main thread, where each caller's callback picks the
 * metadata it wants. getCachedMessage works only from that cache, so a fetch or load must finish
 * first. When it finds an unread message it starts MarkReadTask, which rewrites the file and
 * reports delivery.
 */
package com.valravik.android.inapp;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valravik.android.DeviceInfo;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.inapp.dto.ReadMessageList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * App Manager for In-App Messaging
 *
 */
public class InAppManager {

    /**
     * Created on first use by getInstance. The message cache is static, so the instance itself
     * holds no state.
     */
    private static InAppManager instance;
    /**
     * Shared by all tasks: ReadMessageLoader replaces it from its background thread after each
     * load, and getCachedMessage reads it on the caller's thread. It starts empty, so lookups
     * before any load find nothing.
     */
    private static List<Message> cachedMessages = new ArrayList<>();


    private InAppManager() {

    }

    public static InAppManager getInstance() {
        if (instance == null) {
            instance = new InAppManager();
        }
        return instance;
    }


    /**
     * Fetch Unread Messages
     */
    public void fetchUnreadMessages(Context context, String packageKey, String paid, String paid2, MetadataListCallback listener) {
        // The listener later receives metadata for the unread messages in the whole stored list
        // after the new ones are added, not just for this download.
        new UnreadMessagesFetchTask(context, packageKey, paid, paid2, listener).execute();
    }


    /**
     * Fetches the previously read messages stored on the device
     */
    public void fetchReadMessages(Context context, final MetadataListCallback callback) {
        // The cast on the execute argument makes AsyncTask receive an array holding one null, so
        // params[0] is null and the loader only reads and trims the stored file. A bare null would
        // make params itself null. The callback then keeps only messages marked read.
        new ReadMessageLoader(DeviceInfo.getInAppDirectory(context, "allmsgs"), new ReadMessageListCallback() {
            @Override
            public void onMessagesLoaded(ReadMessageList messageList) {
                MetadataList metadataList = new MetadataList();
                if (messageList != null) {
                    for (Message message : messageList) {
                        // A missing or unreadable file gives an empty MetadataList, never null.
                        if (message.metadata.isRead) {
                            metadataList.add(message.metadata);
                        }
                    }
                }
                callback.onMetadataLoaded(metadataList);
            }
        }).execute((ReadMessageList) null);
    }

    public void fetchAllMessages(Context context, String packageKey, String paid, String paid2, MetadataListCallback listener) {
        // Same flow as fetchUnreadMessages, but the listener receives metadata for every stored
        // message, read or not, in stored order.
        new AllMessagesFetchTask(context, packageKey, paid, paid2, listener).execute();

    }

    public void sendDeviceInfo(Context context, String url) {
        // Runs InAppApiClient.sendDeviceInfo off the main thread, where Android does not allow
        // network calls.
        new DeviceInfoTask(context, url).execute();
    }


    /**
     * Searches the cache for mid and calls the listener straight away, with null when nothing
     * matches. For an unread match, the read flag is written to the stored file by MarkReadTask in
     * the background.
     */
    public void getCachedMessage(Context context, String mid, MessageCallback listener) {
        Message messageFound = null;

        for (Message message : cachedMessages) {
            // TextUtils.equals treats two nulls as equal, so a null mid matches a cached message
            // whose mid is null.
            if (TextUtils.equals(message.metadata.mid, mid)) {
                messageFound = message;
                break;
            }
        }
        if (messageFound != null && !messageFound.metadata.isRead) {
            new MarkReadTask(DeviceInfo.getInAppDirectory(context, "allmsgs"), mid).execute();
        }
        listener.onMessageReady(messageFound);

    }


    public interface MetadataListCallback {
        void onMetadataLoaded(MetadataList metadataList);
    }

    public interface MessageCallback {
        void onMessageReady(Message message);
    }

    /**
     * Links ReadMessageLoader to its callers. The list is null when nothing was stored and nothing
     * was added, or when reading the file failed.
     */
    interface ReadMessageListCallback {
        void onMessagesLoaded(ReadMessageList messages);
    }


    /**
     * Fetches from the server on a worker thread, then, on the main thread, merges the result into
     * the stored list and reports unread metadata. AsyncTask runs each instance only once, so
     * every fetch needs a new task.
     */
    private class UnreadMessagesFetchTask extends AsyncTask<Void, Void, Message[]> {

        private Context context;
        private MetadataListCallback listener;
        private String packageKey;
        private String paid;
        private String paid2;


        UnreadMessagesFetchTask(Context context, String packageKey, String paid, String paid2, MetadataListCallback listener) {
            this.context = context;
            this.packageKey = packageKey;
            this.paid = paid;
            this.paid2 = paid2;
            this.listener = listener;
        }

        @Override
        protected Message[] doInBackground(Void... params) {
            return fetchMessagesFromServer(params);

        }


        protected Message[] fetchMessagesFromServer(Void... params) {
            InAppApiClient inAppApiClient = new InAppApiClient();
            return inAppApiClient.fetchMessagesFromServer(context, packageKey, paid, paid2);

        }

        protected void deliverResults(Message[] result) {
            // AsyncTask's own onPostExecute is empty, so this call does not affect the result.
            super.onPostExecute(result);
            List<Message> messages = new ArrayList<>();

            // A failed or empty fetch still runs the loader with an empty list, so the listener is
            // always called with whatever is already stored.
            if (result != null) {
                messages = Arrays.asList(result);
            }
            // Starting the loader here is allowed because onPostExecute runs on the main thread,
            // where AsyncTask.execute must be called. The listener fires from the loader's
            // onPostExecute, not from this task.
            new ReadMessageLoader(DeviceInfo.getInAppDirectory(context, "allmsgs"), new ReadMessageListCallback() {
                @Override
                public void onMessagesLoaded(ReadMessageList messageList) {
                    MetadataList metadataList = new MetadataList();
                    if (messageList != null) {
                        for (Message message : messageList) {
                            if (!message.metadata.isRead) {
                                metadataList.add(message.metadata);
                            }
                        }
                    }
                    listener.onMetadataLoaded(metadataList);
                }
            }).execute(new ReadMessageList(messages));
        }

        @Override
        protected void onPostExecute(Message[] result) {
            deliverResults(result);
        }
    }

    /**
     * Matches UnreadMessagesFetchTask except for the final filter, which keeps every stored
     * message.
     */
    private class AllMessagesFetchTask extends AsyncTask<Void, Void, Message[]> {

        private Context context;
        private String packageKey;
        private String paid;
        private String paid2;
        private MetadataListCallback listener;


        AllMessagesFetchTask(Context context, String packageKey, String paid, String paid2, MetadataListCallback listener) {
            this.context = context;
            this.packageKey = packageKey;
            this.paid = paid;
            this.paid2 = paid2;
            this.listener = listener;
        }

        @Override
        protected Message[] doInBackground(Void... params) {
            return fetchMessagesFromServer(params);

        }


        protected Message[] fetchMessagesFromServer(Void... params) {
            InAppApiClient inAppApiClient = new InAppApiClient();

            return inAppApiClient.fetchMessagesFromServer(context, packageKey, paid, paid2);
        }

        protected void deliverResults(Message[] result) {

            super.onPostExecute(result);

            List<Message> messages = new ArrayList<>();

            if (result != null) {
                messages = Arrays.asList(result);
            }

            // process and save new messages
            new ReadMessageLoader(DeviceInfo.getInAppDirectory(context, "allmsgs"), new ReadMessageListCallback() {
                @Override
                public void onMessagesLoaded(ReadMessageList messageList) {
                    MetadataList metadataList = new MetadataList();
                    if (messageList != null) {
                        for (Message message : messageList) {
                            metadataList.add(message.metadata);
                        }
                    }
                    listener.onMetadataLoaded(metadataList);

                }
            }).execute(new ReadMessageList(messages));

        }

        protected void onPostExecute(Message[] result) {
            deliverResults(result);
        }

    }

    /**
     * Reads the serialized list from filePath, prepends params[0] when it has messages, trims, and
     * publishes the result both to cachedMessages and to the callback on the main thread.
     */
    private class ReadMessageLoader extends AsyncTask<ReadMessageList, Void, ReadMessageList> {

        private String filePath;
        private ReadMessageListCallback callback;


        ReadMessageLoader(String filePath, ReadMessageListCallback callback) {
            this.filePath = filePath;
            this.callback = callback;
        }

        @Override
        protected ReadMessageList doInBackground(ReadMessageList[] params) {
            return loadAndSaveMessages(params);
        }

        /**
         * App will ideally store only 20 messages on the device.
         * Read messages will be removed from the saved list
         */
        protected ReadMessageList loadAndSaveMessages(ReadMessageList[] params) {
            File messageFile = new File(filePath);

            ReadMessageList existingMessages = null;
            try {
                // A missing or zero-length file counts as no stored messages; ObjectInputStream
                // would fail on an empty file.
                if (messageFile.exists() && messageFile.length() > 0) {
                    try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(messageFile))) {
                        existingMessages = new ReadMessageList((ReadMessageList) objectInputStream.readObject()); // using a copy of the stored list
                    }
                }


                // add new messages
                if (params[0] != null && !params[0].isEmpty()) {

                    // Starts an empty list when nothing was stored, so the first download can be
                    // saved.
                    if (existingMessages == null) existingMessages = new ReadMessageList(new ArrayList<>());

                    // With stored [A,B] and new [C,D], the list becomes [C,D,A,B]. The file is
                    // rewritten only when something was added.
                    existingMessages.addAll(0, params[0]); // add the latest/unread messages to beginning of list

                    try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(messageFile))) {
                        objectOutputStream.writeObject(existingMessages);
                    }
                }


                // Trimming starts only above 20 entries and removes only read messages, scanning
                // from the front and stopping once the size is back to 20, so unread messages are
                // never dropped. With 25 entries of which 3 are read, all 3 go and 22 stay; with
                // 23 entries and 5 read, the first 3 read ones go.
                if (existingMessages != null && existingMessages.size() > 0 && existingMessages.size() > 20) {
                    Iterator<Message> iterator = existingMessages.iterator();
                    while (iterator.hasNext()) {
                        Message message = iterator.next();
                        if (message.metadata.isRead) {
                            iterator.remove(); // remove read messages
                            if (existingMessages.size() <= 20) break;
                        }
                    }

                    // Runs whenever the list exceeded 20, even if no read entry could be removed.
                    try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(new File(filePath)))) {
                        objectOutputStream.writeObject(existingMessages);
                    }
                }

            } catch (IOException | ClassNotFoundException e) {
                // An I/O or class error skips the remaining steps. Whatever existingMessages held
                // at that point is still cached and returned, and that is null when reading the
                // file failed, so new messages from that call are not saved.
                e.printStackTrace();
            }

            // The cache is never null, though the returned list can be.
            cachedMessages = existingMessages != null ? existingMessages : new ArrayList<Message>();

            return existingMessages;

        }


        /**
         * Runs on the main thread and passes the callback the loaded list, or null.
         */
        protected void deliverMessages(ReadMessageList messageList) {
            super.onPostExecute(messageList);

            callback.onMessagesLoaded(messageList);
        }

        protected void onPostExecute(ReadMessageList result) {
            deliverMessages(result);
        }


    }

    private class DeviceInfoTask extends AsyncTask<Void, Void, Void> {

        private String url;
        private Context context;

        DeviceInfoTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return postDeviceInfo(params);
        }


        protected Void postDeviceInfo(Void... params) {
            InAppApiClient.sendDeviceInfo(context, url);
            return null;
        }

    }

    /**
     * Marks one stored message read. It reads the file, moves the first entry with a matching mid
     * to the end, sets isRead, rewrites the file and posts a delivered action for it. Nothing
     * happens when the file is missing or empty or no entry matches.
     */
    private class MarkReadTask extends AsyncTask<Void, Void, Void> {

        private String filePath;
        private String messageId;


        MarkReadTask(String filePath, String messageId) {
            this.filePath = filePath;
            this.messageId = messageId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return markMessageDelivered(params);
        }


        protected Void markMessageDelivered(Void... params) {
            File messageFile = new File(filePath);

            ReadMessageList existingMessages = null;
            try {
                if (messageFile.exists() && messageFile.length() > 0) {
                    try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(messageFile))) {
                        existingMessages = new ReadMessageList((ReadMessageList) objectInputStream.readObject());
                    }
                }

                if (existingMessages != null) {
                    for (Message message : existingMessages) {
                        if (TextUtils.equals(message.metadata.mid, messageId)) {
                            // Changing the list inside a for-each would make the next iteration
                            // throw ConcurrentModificationException; the break after the write
                            // ends the loop before that can happen.
                            existingMessages.remove(message); // remove it from the current location in list
                            existingMessages.add(message); //  and add it to the end
                            // The flag is set on the same object that was re-added, so the write
                            // below stores it as read.
                            message.metadata.isRead = true;
                            try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(messageFile))) {
                                objectOutputStream.writeObject(existingMessages);
                            }
                            // Runs only after the file was written; if writing throws, the catch
                            // skips the acknowledgement.
                            InAppApiClient.postMessageAction(message.metadata.mid, message.metadata.cid, "delivered");

                            break;
                        }
                    }
                }


            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }

            return null;
        }

    }
}
