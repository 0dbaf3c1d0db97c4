/*
 * Mirrors the provider's tracks as media session queue items in two orders, the provider's order
 * and a shuffled copy, with a position kept in each; shuffleMode 0 selects the first pair and any
 * other value the second. skip, playMediaId and publishCurrent move through the active order and
 * announce the current track via QueueCallback. As an Observer, update rebuilds or trims both
 * lists from the provider's reason strings and tries to keep the same track current. Both lists
 * hold the same QueueItem objects, so indexOf and remove work on either.
 */
package com.branelor.media.playback;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.branelor.App;
import com.branelor.ResourceIds;
import com.branelor.media.ArtworkLoader;
import com.branelor.media.MediaUtils;
import com.branelor.media.model.MusicProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PlaybackQueue implements Observer {
    /**
     * Receives the resulting metadata, text messages, the active position and the case where
     * nothing can be played.
     */
    public interface QueueCallback{
        void onMetadataChanged(MediaMetadataCompat metadata);
        void onMessage(String message);
        void onIndexChanged(int index);

        void onNoItem();
    }
    /**
     * When 0, skip stops at the end of the list; when 2 and skip is called with loop true, it
     * stays on the current track.
     */
    private int repeatMode = 0;
    private int shuffleMode = 0;
    /**
     * When 1, publishCurrent hides the track's details behind a default title; artwork is only
     * loaded when it is 0.
     */
    private int mode = 0;
    private  PlaybackController listener;
    private List<MediaSessionCompat.QueueItem> queue;
    private List<MediaSessionCompat.QueueItem> shuffledQueue;
    private MusicProvider provider;
    /**
     * Position in shuffledQueue, used while shuffleMode is not 0; index is the position in queue.
     */
    private volatile int shuffledIndex;
    private volatile int index;
    private QueueCallback callback;

    public PlaybackQueue(MusicProvider provider, QueueCallback callback) {
        this.provider = provider;
        this.callback = callback;
        reload();
    }



    /**
     * Searches only the unshuffled list; items without a description or media id are skipped.
     */
    private MediaSessionCompat.QueueItem findItemByMediaId(String mediaId){
        for(MediaSessionCompat.QueueItem queueItem: queue){
            String itemId = null;
            if(queueItem.getDescription() != null && queueItem.getDescription().getMediaId() != null){
                itemId = queueItem.getDescription().getMediaId();
                if(itemId != null && itemId.equals(mediaId))
                    return queueItem;
            }
        }
        return null;
    }

    /**
     * Looks the id up in whichever list is active, passing fileName on to
     * MediaUtils.indexOfMediaId. A miss leaves the position unchanged and returns false.
     */
    private boolean selectItem(String mediaId, boolean fileName){
        List<MediaSessionCompat.QueueItem> queue = (this.shuffleMode == 0) ? this.queue : shuffledQueue;
        int index = MediaUtils.indexOfMediaId(queue, mediaId, fileName);
        selectIndex(index);
        return index >=0;
    }

    /**
     * Out-of-range values, including -1 from a failed lookup, are ignored, so callers can pass a
     * search result directly.
     */
    private void selectIndex(int index){
        if(this.shuffleMode == 0) {
            if(index < 0 || index >= queue.size())
                return;
            this.index = index;
            this.callback.onIndexChanged(index);
        }else{
            if(index < 0 || index >= shuffledQueue.size())
                return;
            this.shuffledIndex = index;
            this.callback.onIndexChanged(shuffledIndex);
        }
    }

    /**
     * Rebuilds both lists from the provider with a fresh shuffle and puts both positions back at
     * 0.
     */
    private void reload(){
        this.queue = MediaUtils.toQueueItems(provider.getItems());
        this.shuffledQueue = new ArrayList<MediaSessionCompat.QueueItem>(queue);
        Collections.shuffle(this.shuffledQueue);
        this.index = 0;
        this.shuffledIndex = 0;
    }
    /**
     * Maps the shuffled position to the same item's position in queue, or -1 if it is absent.
     */
    private int getOriginalIndex(){
        MediaSessionCompat.QueueItem item = shuffledQueue.get(shuffledIndex);
        return this.queue.indexOf(item);
    }

    // Returns 55 when the end of the list is reached, 44 for an invalid index, 33 when a new item is selected.
    int skip(int increment, boolean loop){
        // Forward moves wrap by modulo: with 3 tracks, index 2 and increment 1 give 3 % 3 = 0,
        // which returns 55 when repeatMode is 0 and otherwise selects track 0. A result of 0 or
        // below is not wrapped and leaves the local index at 0, so stepping back from track 0
        // stays on track 0.
        int index = 0;
        if(this.shuffleMode == 0){
            int newIndex = this.index + increment;
            if(newIndex > 0){
                index = (queue.size() != 0) ? newIndex % queue.size() : newIndex;
                if(this.repeatMode == 0 && index == 0)
                    return 55;
            }
            // This check runs after the wrap, so with repeatMode 2 and loop true even a move past
            // the end stays on the current track.
            if(this.repeatMode == 2 && loop)
                index = this.index;
            if(!MediaUtils.isValidIndex(index, queue))
                return 44;
            this.index = index;
        }else{
            int sIndex = this.shuffledIndex;
            sIndex += increment;
            // Same wrap in the shuffled order, but the repeatMode 2 check sits inside this branch,
            // so a result of 0 or below always lands on shuffled position 0.
            if(sIndex > 0 ){
                sIndex = (shuffledQueue.size() != 0) ? sIndex % shuffledQueue.size() : sIndex;
                if(this.repeatMode == 0 && sIndex == 0)
                    return 55;
                if(this.repeatMode == 2 && loop)
                    index = this.shuffledIndex;
                else
                    index = sIndex;
            }
            if(!MediaUtils.isValidIndex(index, shuffledQueue))
                return 44;
            this.shuffledIndex = index;
            // index first takes the shuffled value and is then replaced by the track's position in
            // the unshuffled list, so both positions point at the same track.
            this.index = index;
            if(this.getOriginalIndex() != -1)
                this.index = this.getOriginalIndex();
        }
        return 33;
    }

    /**
     * Puts the same value into both positions without mapping between the orders.
     */
    void resetIndex(int index){
        this.shuffledIndex = index;
        this.index = index;
    }

    void setListener(PlaybackController playback){
        this.listener = playback;
    }

    /**
     * Selects the track in the active order and publishes it; without a match, whatever was
     * current is published again.
     */
    void playMediaId(String mediaId, boolean isSourceUrl){
        selectItem(mediaId, isSourceUrl);
        publishCurrent();
    }

    boolean hasCurrentItem(){
        List<MediaSessionCompat.QueueItem> queue = (this.shuffleMode == 0) ? this.queue : shuffledQueue;
        int curIndex = (this.shuffleMode == 0) ? this.index : shuffledIndex;
        return MediaUtils.isValidIndex(curIndex, queue);
    }

    MediaSessionCompat.QueueItem getCurrentItem(){
        if(this.shuffleMode == 0){
            if(!MediaUtils.isValidIndex(index, queue))
                return null;
            return queue.get(index);
        }else{
            if(!MediaUtils.isValidIndex(shuffledIndex, shuffledQueue))
                return null;
            return shuffledQueue.get(shuffledIndex);
        }
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    public int getMode(){
        return this.mode;
    }
    void setRepeatMode(int repeatMode){
        this.repeatMode = repeatMode;
    }

    /**
     * Sends onNoItem when there is no current item or the provider has no metadata for it;
     * otherwise sends the metadata, then starts an artwork load when mode is 0 and the metadata
     * has an icon uri but no bitmap.
     */
    void publishCurrent(){
        final MediaSessionCompat.QueueItem item = getCurrentItem();
        if(item == null || provider.getMetadata(item.getDescription().getMediaId()) == null){
            callback.onNoItem();
            return;
        }
        final String mediaId = item.getDescription().getMediaId();
        MediaMetadataCompat metadata = provider.getMetadata(mediaId);

        // Mode 1 replaces the title with the default name resource and clears album, artist, art
        // uri and bitmap in the copy sent out; the provider's stored metadata is left as it was.
        if(1 == mode){
            metadata = new MediaMetadataCompat.Builder(metadata)
                                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                                                    App.getAppResources().getString(ResourceIds.string.media_service_default_title_name))
                                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, null)
                                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, null)
                                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, null)
                                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null)
                                            .build();
        }
        callback.onMetadataChanged(metadata);
        if(metadata.getDescription().getIconBitmap() == null && mode == 0 && metadata.getDescription().getIconUri() != null) {
            String iconUrl = metadata.getDescription().getIconUri().toString();
            ArtworkLoader.getInstance().load(iconUrl, new ArtworkLoader.ArtworkCallback() {
                @Override
                public void onArtworkLoaded(String artworkUrl, Bitmap bitmap) {
                    // The bitmap is stored on the provider even if the track is no longer current,
                    // so a later publish finds it; the callback only fires again when the loaded
                    // track is still the current one.
                    provider.updateArtwork(mediaId, bitmap);
                    MediaSessionCompat.QueueItem item = getCurrentItem();
                    if (item == null) return;
                    if (item.getDescription().getMediaId() != null && item.getDescription().getMediaId().equals(mediaId))
                        callback.onMetadataChanged(provider.getMetadata(mediaId));
                }
            });
        }

    }

    void setShuffleMode(int shuffleMode){
        this.shuffleMode = shuffleMode;
    }

    int getRepeatMode(){
        return this.repeatMode;
    }

    int getShuffleMode(){
        return this.shuffleMode;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Reasons are the strings MusicProvider passes to notifyObservers; the current media id is
        // read before any list changes so it can be found again afterwards.
        String reason = (String)arg;
        if(reason != null){
            MediaSessionCompat.QueueItem current = this.getCurrentItem();
            String currentId = (current != null) ? current.getDescription().getMediaId() : null;
            if("MUSIC_KEY_CLEAR_QUEUE".equals(reason)){
                this.reload();
                callback.onMessage("Queue is clear");
            }else if("MUSIC_KEY_ADD_ITEMS_TO_QUEUE".equals(reason)){
                this.reload();
                keepCurrent(currentId);
            }else if(reason.startsWith("MUSIC_KEY_ADD_ITEM_TO_QUEUE") && reason.length() > "MUSIC_KEY_ADD_ITEM_TO_QUEUE".length()){
                // A single added track rebuilds both lists like reload but keeps the positions,
                // which keepCurrent then moves to wherever the current track ended up.
                queue = MediaUtils.toQueueItems(provider.getItems());
                shuffledQueue = new ArrayList<MediaSessionCompat.QueueItem>(queue);
                Collections.shuffle(this.shuffledQueue);
                keepCurrent(currentId);
            }else if(reason.startsWith("MUSIC_KEY_REV_TO_QUEUE") && reason.length() > "MUSIC_KEY_REV_TO_QUEUE".length()){
                // The removed media id is the text after the prefix.
                String id = reason.substring("MUSIC_KEY_REV_TO_QUEUE".length());
                MediaSessionCompat.QueueItem item = findItemByMediaId(id);
                if(item == null) return;
                // Stopping comes before removal, while the item can still be compared with the
                // current one.
                if(item.equals(this.getCurrentItem()) && listener != null){
                    listener.performAction(PlaybackController.ACTION_STOP, null, true);
                }
                queue.remove(item);
                shuffledQueue.remove(item);
                // When the current track is no longer found, including when there was none, both
                // positions step back by one.
                if(!keepCurrent(currentId)){
                    index--;
                    shuffledIndex--;
                }
            }
        }
    }

    // After the queue changed, the track that was current stays current in both orders; false when it is gone.
    private boolean keepCurrent(String mediaId){
        // A null id finds nothing, so it returns false and both positions are left alone.
        MediaSessionCompat.QueueItem item = findItemByMediaId(mediaId);
        if(item == null)
            return false;
        this.index = queue.indexOf(item);
        this.shuffledIndex = shuffledQueue.indexOf(item);
        return true;
    }
}
