/*
 * Holds a track's id, URL, media id and MediaMetadataCompat, and treats two items as the same
 * track when their media ids match. Only code in this package can construct items, read the media
 * id or replace the metadata.
 */
package com.branelor.media.model;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

public class MusicItem {
    private String id;
    private String url;
    private String mediaId;
    private MediaMetadataCompat metadata;

    MusicItem(String id, String url, String mediaId, MediaMetadataCompat metadata){
        this.metadata = metadata;
        this.url = url;
        this.id = id;
        this.mediaId = mediaId;
    }

    public MediaMetadataCompat getMetadata(){
        return this.metadata;
    }

    void setMetadata(MediaMetadataCompat metadata){
        this.metadata = metadata;
    }


    String getMediaId(){
        return this.mediaId;
    }

    public String getId(){
        return this.id;
    }

    public String getUrl(){
        return this.url;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        // The class must match exactly, so a subclass instance never equals a MusicItem, even with
        // the same media id.
        if(obj ==  null || obj.getClass() != MusicItem.class)
            return false;
        MusicItem item = (MusicItem)obj;
        return TextUtils.equals(mediaId, item.getMediaId());
    }

    @Override
    public int hashCode() {
        // Hashes only mediaId to stay consistent with equals, and a null mediaId makes this throw.
        return this.mediaId.hashCode();
    }
}
