/*
 * Converts between ExoPlayer media items and Cast queue items by storing the whole MediaQueueItem
 * as the media item's tag. Only items built by toMediaItem convert back correctly.
 */
package tv.calsabex.converters;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ext.cast.MediaItemConverter;
import com.google.android.gms.cast.MediaQueueItem;

public class CustomMediaItemConverter implements MediaItemConverter {

    @Override
    public MediaQueueItem toMediaQueueItem(MediaItem mediaItem) {
        // A tag of any other type throws ClassCastException here, and a null tag returns null.
        return (MediaQueueItem) mediaItem.playbackProperties.tag;
    }

    @Override
    public MediaItem toMediaItem(MediaQueueItem mediaQueueItem) {
        return new MediaItem.Builder()
                .setUri(mediaQueueItem.getMedia().getContentUrl())
                .setTag(mediaQueueItem)
                .build();
    }
}
