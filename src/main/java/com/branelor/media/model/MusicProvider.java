/*
 * Holds the play queue as a list of MusicItem entries built from JSON, and tells observers about
 * each change by passing a reason string, some of them followed by the affected media id. Tracks
 * come in through loadFromJson or addItemFromJson, which parse each object with parseItem and drop
 * any whose url is already queued. They leave through removeFromJson or clearItems, and toJson
 * writes the queue back in the same field layout. A separate list of page urls is kept in shared
 * preferences, restored when the provider is built and saved again after each new page.
 */
package com.branelor.media.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.branelor.App;
import com.branelor.media.MediaUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicProvider extends Observable {
    private static final String LOG_TAG = "MusicProvider";

    /**
     * Queue in insertion order; url is the duplicate key when adding, while findItem looks tracks
     * up by media id.
     */
    private ArrayList<MusicItem> items;
    /**
     * Set to INITIALIZING while the list is being changed and to INITIALIZED afterwards;
     * loadFromJson leaves it NON_INITIALIZED when parsing fails.
     */
    private volatile State state = State.NON_INITIALIZED;
    private SharedPreferences prefs;
    private String currentMediaId = null;
    private String currentSource = null;
    /**
     * Page urls without duplicates, persisted as JSON under the preferences key
     * music_provider_pages.
     */
    private ArrayList<String> pages = new ArrayList<>();

    private int color = Color.DKGRAY;

    MusicProvider(){
        // The preferences file name is the app prefix joined to music_provider with a dot, so each
        // prefix gets its own store.
        String prefsName = String.format("%s.%s", App.preferencesPrefix, "music_provider");
        this.prefs = App.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.items = new ArrayList<>();
        // Restores pages saved by an earlier instance; items start empty and are not persisted
        // here.
        loadPages();
    }

    /**
     * Builds a track from one JSON object; absent text fields become empty strings and an absent
     * durationInSecs becomes 0. The value is stored unchanged as the metadata duration, and the
     * media id comes from MediaUtils.createMediaId over id and url, which is the key findItem and
     * observers use later.
     */
    private MusicItem parseItem(JSONObject obj){
            String id = obj.optString("id", "");
            String title = obj.optString("title", "");
            String album = obj.optString("album", "");
            String artist = obj.optString("artist", "");
            String url = obj.optString("url","");
            String artwork = obj.optString("artwork", "");
            int duration = obj.optInt("durationInSecs", 0);
            String musicId = MediaUtils.createMediaId(id, url);
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, musicId)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artwork)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
            return new MusicItem(id, url,musicId, builder.build());

    }

    /**
     * Removes the first track whose url (isUrl true) or plain id matches value, then notifies
     * MUSIC_KEY_REV_TO_QUEUE followed by its media id so PlaybackQueue can drop the same entry. An
     * empty value does nothing, and no notification goes out when nothing matches.
     */
    private void removeItem(String value, boolean isUrl){
        if(!value.isEmpty()){
            this.state = State.INITIALIZING;
            MusicItem item = null;
            for(MusicItem itm: items){
                if(isUrl) {
                    if(itm.getUrl().equals(value)){
                        item = itm;
                        break;
                    }
                }else {
                    if(itm.getId().equals(value)){
                        item = itm;
                        break;
                    }
                }

            }
            if(item != null){
                items.remove(item);
                setChanged();
                notifyObservers("MUSIC_KEY_REV_TO_QUEUE"+item.getMediaId());
            }
            this.state = State.INITIALIZED;

        }
    }
    /**
     * Adds the item only when no queued track has the same url, and returns true when one already
     * did, so callers treat false as newly added.
     */
    private boolean addItemIfAbsent(MusicItem item){
        boolean isExist = false;
        for(MusicItem itm: items){
            if(itm.getUrl().equals(item.getUrl()))
                isExist = true;
        }
        if(!isExist){
            items.add(item);
            MediaUtils.log(LOG_TAG, " isExist: " +isExist + "musicId: "+item.toString() + " id: "+item.getMediaId() );
        }
        return isExist;
    }
    /**
     * Writes the whole page list as {"pages": [...]}; an empty list leaves the stored value
     * untouched.
     */
    private void savePages(){
        if(pages.isEmpty())
            return;
        JSONObject obj = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            obj.put("pages", arr);
            for(String page: pages){
                arr.put(page);
            }
            prefs.edit().putString("music_provider_pages", obj.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing value yields no pages; a malformed one is logged and any entries read before the
     * error are kept.
     */
    private void loadPages(){
        String pagesInfo = prefs.getString("music_provider_pages", "");
        if(pagesInfo.isEmpty())
            return;
        try{
            JSONObject obj = new JSONObject(pagesInfo);
            JSONArray arr = obj.getJSONArray("pages");
            for(int i = 0; i < arr.length(); i++){
                pages.add(arr.getString(i));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCurrentMediaId(String currentMediaId){
        this.currentMediaId = currentMediaId;
    }


    /**
     * Replaces the track's metadata with a copy that carries the bitmap and keeps every other
     * field; an unknown media id makes it a no-op.
     */
    public synchronized void updateArtwork(String mediaId, Bitmap bitmap){
        MediaMetadataCompat prevMetadata = getMetadata(mediaId);
        if(prevMetadata == null)
            return;
        MediaMetadataCompat updatedMetadata = new MediaMetadataCompat.Builder(prevMetadata)
                                                                 .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                                                                 .build();
        MusicItem item = findItem(mediaId);
        if(item == null)
            return;
        item.setMetadata(updatedMetadata);
    }


    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
    }

    public String getCurrentMediaId(){
        return this.currentMediaId;
    }

    /**
     * Null, empty and already known urls are ignored, so the stored list only changes when a new
     * url is added.
     */
    public void addPage(String url){
        if(url == null || url.isEmpty())
            return;
        if(hasPage(url))
            return;
        pages.add(url);
        savePages();
    }
    public String getCurrentSource(){
        return this.currentSource;
    }
    public boolean hasPage(String url){
        boolean isExists = false;
        for(String u: pages){
            if(u.equals(url))
                isExists = true;
        }
        return isExists;
    }
    /** Whether the queue holds a track of the url. */
    public boolean containsTrack(String url){
        for(MusicItem item: items){
            if(item.getUrl().equals(url))
                return true;
        }
        return false;
    }
    public void clearObservers() {
        super.deleteObservers();
    }

    public void setCurrentSource(String url){
        this.currentSource = url;
    }

    public MediaMetadataCompat getMetadata(String mediaId){
        MusicItem item = findItem(mediaId);
        if(item != null){
            return item.getMetadata();
        }
        return null;
    }

    public List<MusicItem> getItems(){
        return this.items;
    }

    /**
     * Linear search by media id, not by the plain id from the JSON; returns null when no track
     * matches.
     */
    public MusicItem findItem(String mediaId){
        for(MusicItem item: items){
            if(item.getMediaId().equals(mediaId)){
                return item;
            }
        }
        return null;
    }

    /**
     * Notifies MUSIC_KEY_CLEAR_QUEUE only when there was something to clear, so observers never
     * reload for an empty queue.
     */
    public void clearItems(){
        if(items != null && !items.isEmpty()){
            state = State.INITIALIZING;
            items.clear();
            state = State.INITIALIZED;
            setChanged();
            notifyObservers("MUSIC_KEY_CLEAR_QUEUE");
        }
    }

    /**
     * Serializes the queue as {"music": [...]} with the same field names parseItem reads, then
     * URL-encodes the text as UTF-8. An empty queue or a JSON error gives the plain string {}.
     */
    public String toJson(){
        try{
            if(items != null && !items.isEmpty()){
                JSONObject dataJsonObj = new JSONObject();
                JSONArray arr = new JSONArray();
                for(MusicItem itm: items){
                    JSONObject obj = new JSONObject();
                    MediaMetadataCompat metadata = itm.getMetadata();
                    obj.put("id", itm.getId());
                    obj.put("title", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                    obj.put("album", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
                    obj.put("artist", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
                    obj.put("url", itm.getUrl());
                    obj.put("artwork", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
                    // Duration is read back as a long, the value parseItem stored from
                    // durationInSecs.
                    obj.put("durationInSecs", metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
                    arr.put(obj);
                }
                dataJsonObj.put("music", arr);
                try {
                    return URLEncoder.encode(dataJsonObj.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    MediaUtils.log(LOG_TAG, e.getMessage());
                    return "{}";
                }
            }
        }catch (JSONException e){
            MediaUtils.log(LOG_TAG, e.getMessage());
        }
        return "{}";
    }

    /**
     * Appends the tracks of a {"music": [...]} document, skipping urls already queued, and sends
     * one MUSIC_KEY_ADD_ITEMS_TO_QUEUE for the whole batch. If parsing fails partway, tracks added
     * before the error stay in the list, no notification is sent and false is returned.
     */
    public boolean loadFromJson(String itemsJson){
        this.state = State.INITIALIZING;
        try{
            JSONObject root = new JSONObject(itemsJson);
            Log.d(LOG_TAG, root.toString());
            JSONArray musicItemsArr = root.getJSONArray("music");
            for(int i = 0; i < musicItemsArr.length(); i++){
                JSONObject musicDataObj = musicItemsArr.getJSONObject(i);
                MusicItem itm = parseItem(musicDataObj);
                addItemIfAbsent(itm);
            }
            this.state = State.INITIALIZED;
            setChanged();
            notifyObservers("MUSIC_KEY_ADD_ITEMS_TO_QUEUE");
            return true;
        }catch(JSONException e){
            Log.d(LOG_TAG, e.getMessage());
        }
        this.state = State.NON_INITIALIZED;
        return false;
    }

    /**
     * Adds one track and notifies MUSIC_KEY_ADD_ITEM_TO_QUEUE followed by its media id; a
     * duplicate url or invalid JSON returns false without notifying.
     */
    public boolean addItemFromJson(String itemJson){
        try{
            this.state = State.INITIALIZING;
            JSONObject o = new JSONObject(itemJson);
            MusicItem item = parseItem(o);
            if(!addItemIfAbsent(item)) {
                this.state = State.INITIALIZED;
                setChanged();
                notifyObservers("MUSIC_KEY_ADD_ITEM_TO_QUEUE" + item.getMediaId());
                return true;
            }
        }catch(JSONException e){
            MediaUtils.log(LOG_TAG, e.getMessage());
        }
        this.state = State.INITIALIZED;
        return false;
    }

    /**
     * An id field wins over url when both are present. The result is true whenever the JSON
     * parses, whether or not a track was found; only invalid JSON gives false.
     */
    public boolean removeFromJson(String itemJson){
        try{
            JSONObject o = new JSONObject(itemJson);
            if(o.has("id")){
                String id = o.getString("id");
                removeItem(id, false);
                return true;
            }else if(o.has("url")){
                String url = o.getString("url");
                removeItem(url, true);
            }
            return true;
        }catch(JSONException e){
            MediaUtils.log(LOG_TAG, e.getMessage());
        }
        return false;
    }

    enum State{
        NON_INITIALIZED, INITIALIZING, INITIALIZED

    }
}
