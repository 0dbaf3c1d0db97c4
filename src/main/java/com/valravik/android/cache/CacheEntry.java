package com.valravik.android.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.valravik.android.DeviceInfo;
import com.valravik.android.PyzeCore;
import com.valravik.android.utils.Logger;
import com.valravik.android.service.PostResponse;
import com.valravik.android.service.client.PyzePost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues JSON payloads as files in the pyze directory and uploads them one at a time on sync. The
 * file name holds the metadata as name---timestamp---sequence, and the file body holds the data.
 */
public class CacheEntry {

    private String name;
    private String data;
    private int sequence;
    private long timestamp;
    /**
     * Cap used by pruning. save() prunes before it writes, so right after a save the directory can
     * hold 1001 pyze files.
     */
    private static int maxFileCount = 1000;

    /**
     * True while a sync chain runs. Every path that ends the chain must set it back to false, or
     * later startSync() calls are ignored.
     */
    private static boolean syncing;

    /**
     * Returns pyze directory
     *
     * @param context - application context
     * @return - pyze directory
     */
    public static File getPyzeDir(Context context) {
        File file = new File(context.getFilesDir() + File.separator + "pyze");

        // If creation fails, listFiles() on this directory returns null, and callers check for
        // that.
        if (!file.exists()) {
            file.mkdirs();
            Logger.debug("Pyze folder created: " + file.getAbsolutePath());
        }

        return file;
    }

    /**
     * The name must not contain "---": fromFile() splits on it and expects name, timestamp and
     * sequence in that order. For example, "e---1500---2" reads back as name "e", timestamp 1500,
     * sequence 2.
     */
    private static String buildFileName(CacheEntry entry) {
        //                    name                     timestamp        sequence
        return entry.getName() + "---" + entry.getTimestamp() + "---" + entry.getSequence();
    }

    /**
     * Reads file contents into string
     *
     * @param file - file to be read
     * @return - string contents of the file
     */
    public static String readFile(File file) {
        StringBuilder stringBuilder = new StringBuilder(); //holds JSON data
        String line;
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file), 4098)) { //access data
            //append every line until the end of the file
            while ((line = bufferedReader.readLine()) != null) {
                // A newline follows every line, the last one included.
                stringBuilder.append(line).append('\n');
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On a read error, returns whatever was read before the failure.
        return stringBuilder.toString();
    }

    /**
     * Read JSON from a file by prefix and delete the file
     * @param prefix - first chars of the file name
     * @return - JSON data in the file
     */
    public static JSONObject loadJsonByPrefix(Context context, final String prefix) {
        JSONObject json = new JSONObject();
        File folder = getPyzeDir(context);
        // Matches by prefix only, so longer names that start with it also match. Of several
        // matches, only the first in listFiles() order is used, and that order is unspecified.
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith(prefix))
                    return true;
                return false;
            }
        });
        if (files != null && files.length > 0) {
            String data = readFile(files[0]);
            try {
                // If the text does not parse, the empty object is returned.
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Deleted even when parsing fails, so a file is read at most once.
                files[0].delete();
            }
        }
        return json;
    }

    /**
     * Save data into a file for future calls to server (sync)
     */
    public static void save(Context context, CacheEntry entry) {
        File pyzeDir = getPyzeDir(context);

        File[] files = pyzeDir.listFiles();

        if (files != null && files.length > 0) {
            Logger.debug("Total files on disk -- " + files.length);
            // Runs before the new file exists, so the cap counts existing files only.
            pruneFiles(files, maxFileCount);
        }

        File file = new File(pyzeDir, buildFileName(entry));

        try {
            // An existing file with the same name, timestamp and sequence is overwritten.
            file.createNewFile();

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(entry.getData().getBytes());
                outputStream.flush();
            }
            Logger.debug("file saved - " + file.getName() + " with data " + entry.getData());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first maxListCount files in timestamp order, and deletes the rest
     * @return sorted list of the remaining files
     */
    private static ArrayList<File> pruneFiles(File[] originalFiles, int maxListCount) {

        ArrayList<File> files = new ArrayList<>();
        //get pyze files only and put in list
        for (int i = 0; i < originalFiles.length; i++) {
            // Only names with the "---" separator count as queued entries. Other files in the
            // directory are never sorted or deleted here.
            if (originalFiles[i].getName().contains("---")) {
                files.add(originalFiles[i]);
            }
        }

        // sort in ascending order based on timestamp
        if (!files.isEmpty()) {
            Collections.sort(files, new Comparator() {
                public int compareFiles(File o1, File o2) {
                    String[] list1 = o1.getName().split("---");
                    String[] list2 = o2.getName().split("---");

                    if (list1.length < 2) {
                        return -1;
                    } else if (list2.length < 2) {
                        return 1;
                    }
                    // Timestamps are compared as text, not as numbers. Names without a second
                    // field sort first.
                    return (list1[1].compareToIgnoreCase(list2[1]));
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareFiles((File) o1, (File) o2);
                }
            });

            // The list is ascending, so trimming from the end deletes the files with the highest
            // timestamps and keeps the lowest maxListCount.
            while (files.size() > maxListCount) {
                int last = files.size() - 1;
                files.get(last).delete();
                files.remove(last);
            }
        }

        return files;
    }

    /**
     * To sync cache with the server if connected
     *
     * @param context - application context
     */
    public static void startSync(final Context context) {
        if (syncing == false) {
            Logger.debug("Sync started");
            SyncListener callback = new SyncListener() {
                @Override
                public void onEntryLoaded(CacheEntry entry) {
                    //do nothing
                }

                @Override
                public void onFilesListed(ArrayList<File> files) {
                    uploadFiles(context, files);
                }
            };
            // Set before the task starts, so a second call made meanwhile sees it and returns.
            syncing = true;
            new SyncTask(callback).execute(context);
        } else {
            Logger.debug("Sync is in progress");
        }
    }


    /**
     * If there pending files upload each one to server
     *
     * @param context - application context
     * @param files   - list of files to upload
     */
    private static void uploadFiles(final Context context, final ArrayList<File> files) {

        // Checked before each file, so a lost connection ends the sync and leaves the remaining
        // files on disk for the next one.
        if (DeviceInfo.isNetworkConnected(context)) {
            if (files != null && files.size() > 0) {
                // Each pass handles only the head of the list and removes it whatever the outcome.
                // Every file is therefore tried once per sync, and the recursion ends when the
                // list is empty.
                final File file = files.get(0);
                SyncListener callback = new SyncListener() {
                    @Override
                    public void onEntryLoaded(final CacheEntry entry) {
                        // Upload file
                        try {
                            PyzePost.send(context, entry.getName(), new JSONObject(entry.getData()), new PyzePost.PostCallback() {
                                @Override
                                public void onResponse(PostResponse response) {
                                    if (response == null || response.isError()) {

                                        Logger.error("Some problem occured. Please follow the setup instructions.");
                                        files.remove(file); // kept on disk for a later sync
                                    } else {
                                        //delete files
                                        file.delete();
                                        files.remove(file);

                                        //update initialization flag once the offline "t" file is uploaded
                                        if (entry.getName().equals("t")) {
                                            PyzeCore.getPreferences(context).edit().putLong("t-msSince1970", System.currentTimeMillis()).commit();
                                            PyzeCore.getPreferences(context).edit().putBoolean("installed", true).commit();
                                        }
                                    }

                                    // The next file starts only after this response arrives, so
                                    // uploads never overlap.
                                    uploadFiles(context, files);
                                }
                            }, true);
                        } catch (JSONException e) {
                            Logger.debug("In saveDataOnServer() method: JSON EXCEPTION");
                            e.printStackTrace();
                            files.remove(file); // kept on disk; the sync goes on with the other files
                            uploadFiles(context, files);
                        }
                    }

                    @Override
                    public void onFilesListed(ArrayList<File> files) {
                        // do nothing
                    }
                };

                new UploadTask(callback, file).execute();
            } else {
                syncing = false;
                Logger.debug("In saveDataOnServer() method: Sync completed.");
            }
        } else {
            syncing = false;
            Logger.debug("In saveDataOnServer() method: No network");
        }
    }

    /**
     * Returns null for names without "---". A sync never passes such names, because pruneFiles()
     * drops them.
     */
    private static CacheEntry fromFile(File file) {

        CacheEntry entry = new CacheEntry();
        if (file.getName().contains("---")) {

            String[] nameParts = file.getName().split("---");
            entry.setName(nameParts[0]);
            entry.setData(CacheEntry.readFile(file));
            entry.setTimestamp(Long.parseLong(nameParts[1]));
            entry.setSequence(Integer.parseInt(nameParts[2]));
            return entry;
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getSequence() {
        return sequence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Lists and prunes the queue off the main thread. The result is handled in onPostExecute() on
     * the main thread.
     */
    private static class SyncTask extends AsyncTask<Context, String, ArrayList<File>> {

        private SyncListener listener;

        public SyncTask(SyncListener callback) {
            this.listener = callback;
        }

        @Override
        protected ArrayList<File> doInBackground(Context... contexts) {
            return listPending(contexts);
        }

        protected ArrayList<File> listPending(Context... params) {
            ArrayList<File> list = new ArrayList<File>();
            File pyzeDir = getPyzeDir(params[0]);
            File[] files = pyzeDir.listFiles();
            if (files != null && files.length > 0) {
                list = pruneFiles(files, maxFileCount);
            } else {
                Logger.debug("No files to sync: all data is synced to server");
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<File> files) {
            notifyResult(files);
        }

        protected void notifyResult(ArrayList<File> files) {
            super.onPostExecute(files);
            // An empty queue ends the sync here, because uploadFiles() is never reached to reset
            // the flag.
            if (files == null || files.size() <= 0 || listener == null) {
                syncing = false;
            } else {
                listener.onFilesListed(files);
            }
        }
    }

    /**
     * Reads one queued file off the main thread, then hands the entry to the listener on the main
     * thread, where the upload starts.
     */
    private static class UploadTask extends AsyncTask<Void, Void, CacheEntry> {

        private File file;
        private SyncListener listener;

        public UploadTask(SyncListener callback, File file) {
            this.listener = callback;
            this.file = file;
        }

        @Override
        protected CacheEntry doInBackground(Void... params) {
            return loadEntry(params);
        }

        protected CacheEntry loadEntry(Void... params) {
            return fromFile(file);
        }

        @Override
        protected void onPostExecute(CacheEntry cacheEntry) {
            notifyResult(cacheEntry);
        }

        protected void notifyResult(CacheEntry cacheEntry) {
            super.onPostExecute(cacheEntry);
            // A null entry ends the whole sync, and the remaining files wait for the next
            // startSync().
            if (cacheEntry == null || listener == null) {
                syncing = false;
            } else {
                listener.onEntryLoaded(cacheEntry);
            }
        }
    }

    public interface SyncListener {
        public void onFilesListed(ArrayList<File> files);

        public void onEntryLoaded(CacheEntry entry);
    }
}
