package com.vellatro.kugotv.activities.base;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.vellatro.kugotv.data.models.Channel;

/**
 * Base of the TV screens: the playable item is a channel, cast as a live stream with its name and
 * logo.
 */
public abstract class TvCastAwareActivity extends CastAwareActivity {

    protected Channel playableItem;

    @Override
    protected void loadRemoteMedia(RemoteMediaClient remoteMediaClient, String streamUrl) {
        MediaInfo mediaInfo = buildMediaInfo(streamUrl, MediaInfo.STREAM_TYPE_LIVE, MediaMetadata.MEDIA_TYPE_GENERIC, playableItem.getName(), playableItem.getIconUrl());
        remoteMediaClient.load(mediaInfo, true, 0);
    }
}
