package com.vellatro.kugotv.activities;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.PlayableUrlResponse;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.data.dbstore.MovieRepo;
import com.vellatro.kugotv.data.models.vod.Movie;
import com.vellatro.kugotv.data.tasks.PlayableUrlTask;
import com.vellatro.kugotv.dialogs.LoadPlayUrlDialogFragment;
import com.vellatro.kugotv.utils.Utils;

/**
 * Full-screen local player for one movie or episode. The launching intent carries the Movie under
 * "movie" and, to resume, a position in milliseconds under "playbackTime". The stream URL is asked
 * for through LoadPlayUrlDialogFragment; when the player is released its position is stored as the
 * movie's last play time, which puts the movie in the watch-again row.
 */
public class VodPlayerActivity extends AppBaseActivity implements PlayableUrlTask.LoadPlayableUrlTaskListener {

    public static final String INTENT_FILTER_ACTION = VodPlayerActivity.class.getCanonicalName() + ".DISPLAY";

    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private Movie movie;

    /**
     * Position in milliseconds that playback starts from, updated whenever the player is released.
     */
    private long playbackTime;

    private String currentVideoUri;

    private PlayerView playerView;

    private SimpleExoPlayer player;

    private DataSource.Factory mediaDataSourceFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();
        movie = (Movie) bundle.getSerializable("movie");
        playbackTime = bundle.getLong("playbackTime", 0L);
        // A recreated screen goes on from where it was and does not ask for the URL again.
        if (savedInstanceState != null) {
            playbackTime = savedInstanceState.getLong("playbackTime", playbackTime);
            currentVideoUri = savedInstanceState.getString("videoUri");
        }
        setTitle(movie.getTitle());

        playerView = (PlayerView) findViewById(R.id.vodPlayerView);
        playerView.requestFocus();

        VellatroApplication application = (VellatroApplication) getApplication();
        mediaDataSourceFactory = application.buildDataSourceFactory(BANDWIDTH_METER);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same life cycle as PlayerActivity: above API 23 the player lives from onStart to onStop.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("playbackTime", player != null ? player.getCurrentPosition() : playbackTime);
        outState.putString("videoUri", currentVideoUri);
        super.onSaveInstanceState(outState);
    }

    private void initializePlayer() {
        if (player == null) {
            TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(trackSelectionFactory));
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
        }
        if (currentVideoUri != null) {
            preparePlayer();
        } else if (getSupportFragmentManager().findFragmentByTag("loadUrlDialog") == null) {
            LoadPlayUrlDialogFragment.newInstance(movie.getPlayUrl(), this).show(getSupportFragmentManager(), "loadUrlDialog");
        }
    }

    private void preparePlayer() {
        MediaSource mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(currentVideoUri));
        player.prepare(mediaSource, true, true);
        player.seekTo(playbackTime);
    }

    /**
     * Keeps the position for the next start and stores it as the movie's last play time. Episodes
     * are not in the movie table, so findOne finds nothing for them and nothing is stored.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackTime = player.getCurrentPosition();
            player.release();
            player = null;

            MovieRepo movieRepo = ChannelsDatabase.getInstance(this).getMovieRepo();
            Movie storedMovie = movieRepo.findOne(movie.getPlayUrl());
            if (storedMovie != null) {
                storedMovie.setLastPlayTime(playbackTime);
                movieRepo.update(storedMovie);
            }
        }
    }

    @Override
    public void onLoadPlayableUrlPreExecute() {
        // Nothing to do here: the dialog that runs the request shows the progress.
    }

    @Override
    public void onLoadPlayableUrlSuccess(PlayableUrlResponse response) {
        currentVideoUri = response.getStreamUrl();
        // A result that arrives after the player was released is played at the next start.
        if (player != null) {
            preparePlayer();
        }
    }

    @Override
    public void onLoadPlayableUrlFailed(ErrorResponse errorResponse) {
        showLoadErrorAndFinish();
    }

    @Override
    public void onLoadPlayableUrlBadResponse(int responseCode) {
        showLoadErrorAndFinish();
    }

    private void showLoadErrorAndFinish() {
        Utils.showErrorNotification(this, getString(R.string.error_loading_movie), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }
}
