package com.vellatro.kugotv.activities.base;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.vellatro.kugotv.data.models.vod.Movie;

/**
 * Base of the VOD screens: the playable item is a movie, cast with its title and poster from
 * playbackTime.
 */
public abstract class VodCastAwareActivity extends CastAwareActivity {

    protected Movie playableItem;

    /** Where the receiver starts the movie, in milliseconds; 0 plays it from the start. */
    protected long playbackTime;

    @Override
    protected void loadRemoteMedia(RemoteMediaClient remoteMediaClient, String streamUrl) {
        MediaInfo mediaInfo = buildMediaInfo(streamUrl, MediaInfo.STREAM_TYPE_BUFFERED, MediaMetadata.MEDIA_TYPE_MOVIE, playableItem.getTitle(), playableItem.getPosterUrl());
        remoteMediaClient.load(mediaInfo, true, playbackTime);
    }
}
