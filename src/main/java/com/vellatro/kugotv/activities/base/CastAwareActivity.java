package com.vellatro.kugotv.activities.base;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.vellatro.kugotv.activities.AppBaseActivity;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.PlayableUrlResponse;
import com.vellatro.kugotv.data.tasks.PlayableUrlTask;
import com.vellatro.kugotv.exo.cast.CastSessionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the screens that can hand playback to a Cast receiver. While resumed it follows the
 * application's Cast session: a started session reaches onApplicationConnected, an ended one
 * onApplicationDisconnected, and each posts a CastSessionEvent on EventBus for the fragments.
 * The subclasses hold the playable item and say how the receiver loads it.
 */
public abstract class CastAwareActivity extends AppBaseActivity {

    /** The cast button's menu item, set by the subclasses when they build their menu. */
    protected MenuItem mediaRouteMenuItem;

    private CastContext castContext;

    private final SessionManagerListener<CastSession> sessionManagerListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            onApplicationConnected(session);
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            onApplicationDisconnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        castContext = CastContext.getSharedInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        castContext.getSessionManager().addSessionManagerListener(sessionManagerListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener);
    }

    /**
     * True while no Cast session is in progress, so playback stays on this device.
     */
    protected boolean isCastSessionUnavailable() {
        return castContext.getSessionManager().getCurrentCastSession() == null;
    }

    /**
     * A Cast session has started. Subclasses that override this call it first.
     */
    protected void onApplicationConnected(CastSession castSession) {
        EventBus.getDefault().post(new CastSessionEvent(CastSessionEvent.Type.AVAILABLE));
    }

    /**
     * The Cast session has ended. Subclasses that override this call it first.
     */
    protected void onApplicationDisconnected() {
        EventBus.getDefault().post(new CastSessionEvent(CastSessionEvent.Type.UNAVAILABLE));
    }

    /**
     * Has the receiver play the stream URL that was loaded for the playable item.
     */
    protected abstract void loadRemoteMedia(RemoteMediaClient remoteMediaClient, String streamUrl);

    /**
     * What the receiver plays and shows: the stream URL, its title and, when there is one, its
     * picture.
     */
    protected static MediaInfo buildMediaInfo(String streamUrl, int streamType, int mediaType, String title, String imageUrl) {
        MediaMetadata metadata = new MediaMetadata(mediaType);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        if (imageUrl != null && !imageUrl.trim().isEmpty()) {
            metadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }
        return new MediaInfo.Builder(streamUrl)
                .setStreamType(streamType)
                .setMetadata(metadata)
                .build();
    }

    /**
     * Hands a loaded stream URL of the playable item to the Cast session's remote media client.
     */
    public class LoadPlayableUrlAndStartCastPlaybackListener implements PlayableUrlTask.LoadPlayableUrlTaskListener {

        @Override
        public void onLoadPlayableUrlPreExecute() {
            // The dialog that runs the task shows the progress.
        }

        @Override
        public void onLoadPlayableUrlSuccess(PlayableUrlResponse playResponse) {
            // The session may have ended while the URL was loading; then there is no receiver.
            CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
            if (castSession == null) {
                return;
            }
            loadRemoteMedia(castSession.getRemoteMediaClient(), playResponse.getStreamUrl());
        }

        @Override
        public void onLoadPlayableUrlFailed(ErrorResponse errorResponse) {
            // Nothing to do here: the dialog has offered the logout for an expired session.
        }

        @Override
        public void onLoadPlayableUrlBadResponse(int statusCode) {
            // Nothing to do here: nothing is cast.
        }
    }
}
