/*
 * Full-screen landscape player that streams a channel's HLS video through ExoPlayer, shows its
 * current programme-guide entry with a seek bar, lists the group's channels on the side, and
 * slides its controls out of view after a pause. onResume loads the programme guide if it is not
 * cached, creates the player and starts a one-second timer that redraws the programme info.
 * initializePlayer opens a URL-loading dialog with this fragment as listener, and
 * onLoadPlayableUrlSuccess prepares the player with the stream. The shared delay, pauseTime,
 * currentVideoUri and playerNeedsSource fields tie the seek bar, play/pause button, channel
 * switching and cast events to that same request-then-prepare path.
 */
package com.vellatro.kugotv.fragments.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.common.base.Function;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.adapters.AdapterFactory;
import com.vellatro.kugotv.adapters.SimpleChannelListAdapter;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.client.EpgResponse;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.PlayableUrlResponse;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.Delay;
import com.vellatro.kugotv.data.models.EpgProgramme;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.data.tasks.LoadEpgTask;
import com.vellatro.kugotv.data.tasks.PlayableUrlTask;
import com.vellatro.kugotv.dialogs.LoadPlayUrlDialogFragment;
import com.vellatro.kugotv.exo.PlayerEventListener;
import com.vellatro.kugotv.exo.cast.CastSessionEvent;
import com.vellatro.kugotv.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own guide-task listener, URL-task listener, channel adapter factory, list click
 * handler and player listener, so all callbacks land on the fields below.
 */
public class ChannelLandModeFragment extends Fragment implements LoadEpgTask.LoadEpgTaskListener, PlayableUrlTask.LoadPlayableUrlTaskListener, AdapterFactory<Channel>, AdapterView.OnItemClickListener, Player.EventListener {
    /**
     * Argument keys; newInstance writes them and onCreate reads them back.
     */
    private static final String ARG_CHANNEL = "channel";
    private static final String ARG_GROUP = "group";
    private static final String ARG_DELAY = "delay";

    private Channel channel;
    private Group group;
    /**
     * How far behind live playback runs; newInstance never stores a null one, and it is handed to
     * every URL request and guide lookup.
     */
    private Delay delay = new Delay();
    /**
     * Set on a cast UNAVAILABLE event so isCastSessionAvailable reports false for the next
     * initializePlayer, even while the session manager still lists a session; initializePlayer
     * clears it again.
     */
    private boolean forceSessionUnavailable = false;
    private OnChannelLandModeFragmentListener listener;

    protected String sid;
    protected String sidName;
    protected LoadEpgTask loadEpgTask;
    /**
     * Programme last written into the labels; the seek bar uses it to turn bar positions into
     * times.
     */
    private EpgProgramme currentProgramme;
    /**
     * Stream URL the player was last prepared with; null means a new URL has to be requested.
     */
    private String currentVideoUri;
    /**
     * timer redraws the programme info every second; hideControls is a one-shot that hides the
     * controls after three seconds.
     */
    private Timer timer;
    private Timer hideControls;
    private SimpleExoPlayer player;
    private PlayerView localPlayerView;
    protected DataSource.Factory mediaDataSourceFactory;
    protected MappingTrackSelector trackSelector;
    /**
     * Window index saved by releasePlayer and restored when the next player is created.
     */
    protected int playerWindow;
    /**
     * True when the player exists but has no stream yet, so initializePlayer must open the URL
     * dialog.
     */
    protected boolean playerNeedsSource;
    
    /**
     * Moment of the last pause; updateView shifts progress by the minutes since then, and a resume
     * adds the span to delay. Cleared once a new stream arrives.
     */
    private Calendar pauseTime;
    
    /**
     * Whether toggleControls has slid the controls off screen; the touch handler and the auto-hide
     * timer both read it.
     */
    private boolean hiddenControls = false;

    /**
     * Shared by every instance; it feeds both the data source factory and the adaptive track
     * selection.
     */
    protected static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    public static ChannelLandModeFragment newInstance(Channel channel, Group group, Delay delay) {
        ChannelLandModeFragment fragment = new ChannelLandModeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CHANNEL, channel);
        args.putSerializable(ARG_GROUP, group);
        // A null delay is replaced by a fresh one, so later code may call delay methods without a
        // null check.
        args.putSerializable(ARG_DELAY, delay != null ? delay : new Delay());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, channel and group stay null and delay keeps its default.
        if (getArguments() != null) {
            channel = (Channel) getArguments().getSerializable(ARG_CHANNEL);
            group = (Group) getArguments().getSerializable(ARG_GROUP);
            delay = (Delay) getArguments().getSerializable(ARG_DELAY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_channel_land_mode, container, false);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch cancels the pending auto-hide, so controls the user is working with
                // are not slid away.
                if (hideControls != null) {
                    hideControls.cancel();
                    hideControls = null;
                }

                // While the player view is GONE the controls are treated as hidden, so the touch
                // is consumed and a down event slides them back in.
                if(localPlayerView.getVisibility() == View.GONE) {
                    hiddenControls = true;
                }

                float x = event.getX();
                float y = event.getY();
                LinearLayout topControls = rootView.findViewById(R.id.topControls);
                LinearLayout bottomControls = rootView.findViewById(R.id.bottomControls);
                LinearLayout channelList = rootView.findViewById(R.id.channelList);
                // With no group the channel list is hidden, so no left-edge strip is reserved for
                // it.
                int channelListWidth = group != null ? channelList.getWidth() : 0;

                // Touches on visible controls are passed on to them
                if(y < topControls.getHeight() || y > bottomControls.getTop() || x < channelListWidth) {
                    // When the controls are hidden, those regions hold nothing to tap, so the
                    // touch falls through and toggles them.
                    if (!hiddenControls) {
                        return false;
                    }
                }

                // Only the down event toggles; returning true keeps the rest of the gesture here
                // without toggling again.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControls();
                }

                return true;
            }
        });

        ImageButton focusOutButton = rootView.findViewById(R.id.focusOutButton);
        focusOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onFocusOutButton();
                }
            }
        });

        ListView lv = rootView.findViewById(R.id.channelListView);
        lv.setOnItemClickListener(this);

        UiArrayAdapter<Channel> channelsAdapter = makeAdapter(getContext());
        lv.setAdapter(channelsAdapter);
        // With a group the list is filled with its channels; without one the list pane is hidden
        // for good.
        if(group != null) {
            channelsAdapter.updateDataSet(group.getChannels());
            channelsAdapter.notifyDataSetChanged();
        }else {
            LinearLayout channelList = rootView.findViewById(R.id.channelList);
            channelList.setVisibility(View.GONE);
        }

        // Built before any media source, since buildMediaSource reads this field.
        mediaDataSourceFactory = buildDataSourceFactory();

        localPlayerView = rootView.findViewById(R.id.localPlayerView);
        localPlayerView.requestFocus();

        MediaRouteButton mediaRouteButton = rootView.findViewById(R.id.mediaRouteButton);
        CastButtonFactory.setUpMediaRouteButton(getContext(), mediaRouteButton);

        // Keeps the display on while this screen is shown.
        Objects.requireNonNull(getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SeekBar progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Absolute time in ms picked by the drag; 0 means no usable point has been picked yet.
            private long offset = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if(!fromUser) {
                    return;
                }
                if(currentProgramme != null) {
                    // getTimeInMillis is an epoch value, so the CET zone does not change the
                    // arithmetic here.
                    Calendar now = Calendar.getInstance(TimeZone.getTimeZone("CET"));
                    Date start = currentProgramme.getStartTime();

                    long selectedProgress = i;
                    // step is one hundredth of the programme length in seconds. For a 60-minute
                    // programme started 30 minutes ago, step is 36, progress is 1,800,000 / 36,000
                    // = 50, and dragging to 20 gives offset = start + 20 × 36 × 1000, 12 minutes
                    // in. Dragging to 70 snaps the bar back to 50, since points after now cannot
                    // be picked.
                    long step = (currentProgramme.getEndTime().getTime() - currentProgramme.getStartTime().getTime()) / 100000;
                    long progress = ((now.getTimeInMillis() < currentProgramme.getEndTime().getTime() ? now.getTimeInMillis() : currentProgramme.getEndTime().getTime()) - currentProgramme.getStartTime().getTime()) / (step * 1000);
                    long now_progress = (now.getTime().getTime() - start.getTime()) / 1000 / step;
                    if(selectedProgress < progress) {
                        offset = start.getTime() + Math.max(0, selectedProgress * step) * 1000;
                    }else {
                        seekBar.setProgress((int) now_progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A new drag forgets any earlier pick.
                offset = 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Letting go without a valid pick does nothing.
                if(offset == 0) {
                    return;
                }
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("CET"));
                now.setTimeInMillis(offset);
                // The picked moment becomes the new delay through Delay.fromNow.
                delay = Delay.fromNow(now.getTime());
                // While casting, the host applies the delay; otherwise a new URL is requested with
                // it for the local player and the controls are toggled.
                if(isCastSessionAvailable()) {
                    listener.onPlaybackDelayChanged(delay, null);
                }else {
                    LoadPlayUrlDialogFragment loadPlayUrlDialogFragment = LoadPlayUrlDialogFragment.newInstance(channel.getChannelCastUrl(), delay, ChannelLandModeFragment.this);
                    loadPlayUrlDialogFragment.show(getActivity().getSupportFragmentManager(), "loadUrlDialog");
                    toggleControls();
                }
            }
        });

        ImageButton playPauseButton = rootView.findViewById(R.id.playPauseButton);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only records the moment and stops playback; the stream is not released.
                if (player.getPlayWhenReady()) {
                    pauseTime = Calendar.getInstance(TimeZone.getTimeZone("CET"));
                    player.setPlayWhenReady(false);
                }else {
                    Calendar now = Calendar.getInstance(TimeZone.getTimeZone("CET"));
                    // Resuming asks for a new URL delayed by the paused span plus a fixed 8000 ms,
                    // e.g. a two-minute pause adds 128,000 ms to delay.
                    long offset = now.getTimeInMillis() - pauseTime.getTimeInMillis();
                    delay.add(offset + 8000);
                    // The span is in delay now, so a further tap before a stream plays again, as
                    // after a failed request, adds only the time since this one.
                    pauseTime = now;
                    LoadPlayUrlDialogFragment loadPlayUrlDialogFragment = LoadPlayUrlDialogFragment.newInstance(channel.getChannelCastUrl(), delay, ChannelLandModeFragment.this);
                    loadPlayUrlDialogFragment.show(getActivity().getSupportFragmentManager(), "loadUrlDialog");
                    toggleControls();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The session values are read before the listener check and are read again in onResume.
        VellatroApplication app = (VellatroApplication) Objects.requireNonNull(getActivity()).getApplication();
        sidName = app.getSidName();
        sid = app.getSid();

        // The host activity must implement the listener interface, otherwise attaching throws.
        if(context instanceof OnChannelLandModeFragmentListener) {
            listener = (OnChannelLandModeFragmentListener) context;
        }else {
            throw new RuntimeException(context.toString() + " must implement OnChannelLandModeFragmentListener!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the focus-out and channel-click paths, which check for null, stop calling a
        // detached host.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop; onResume and onPause handle it on
        // older versions.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, matching the unregister in onPause, so cast events arrive
        // on the main thread only then.
        EventBus.getDefault().register(this);

        VellatroApplication app = (VellatroApplication) Objects.requireNonNull(getActivity()).getApplication();
        sidName = app.getSidName();
        sid = app.getSid();

        // The guide is loaded only when the cache has no entry for this channel.
        if (CachedData.getInstance().getEpgProgramme().get(channel) == null) {
            loadEpgTask = new LoadEpgTask(channel, this);
            loadEpgTask.execute(sidName, sid);
        }
        // On API 23 and below this is where the player is created; above, it runs only when
        // onStart left no player, as when a cast session was active then.
        if((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
        }
        timer = new Timer();
        // Fires at once and then every 1000 ms, hopping to the UI thread because updateView
        // touches views.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                });
            }
        }, 0, 1000);
        hideControls = new Timer();
        // Runs once after 3000 ms and hides the controls only if they are still shown.
        hideControls.schedule(new TimerTask() {
            @Override
            public void run() {
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!hiddenControls) {
                            toggleControls();
                        }
                    }
                });
            }
        }, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);


        // A guide load still running is cancelled so it does not report to a paused fragment.
        if (loadEpgTask != null && loadEpgTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadEpgTask.cancel(true);
            loadEpgTask = null;
        }
        if(Util.SDK_INT <= 23) {
            releasePlayer();
        }

        // Both timers are stopped and nulled; onResume creates new ones.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(hideControls != null) {
            hideControls.cancel();
            hideControls = null;
        }

    }

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public void onLoadEpgSuccess(Channel channel, EpgResponse epgResponse, LoadEpgTask task) {
        // Cached under the channel the task carried, so a load started for an earlier channel
        // still fills that channel's entry.
        CachedData.EpgCacheEntry cacheEntry = new CachedData.EpgCacheEntry(epgResponse.getProgramme());
        CachedData.getInstance().getEpgProgramme().put(channel, cacheEntry);
        updateView();
    }

    @Override
    public void onLoadEpgPreExecute() { }

    @Override
    public void onLoadEpgFailed(ErrorResponse error) { }

    @Override
    public void onLoadEpgBadResponse(int code) { }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The icon follows only playWhenReady, whatever the playback state.
        ImageButton playPauseButton = Objects.requireNonNull(getView()).findViewById(R.id.playPauseButton);
        if(playWhenReady) {
            playPauseButton.setImageResource(R.drawable.ic_action_pause);
        }else {
            playPauseButton.setImageResource(R.drawable.ic_action_play_arrow);
        }
    }

    @Override
    public void onLoadPlayableUrlSuccess(PlayableUrlResponse playableUrlResponse) {
        // A URL that arrives after the player was released (a cast session began, or the
        // fragment stopped) is dropped; the next initializePlayer asks for a fresh one.
        if (player == null) {
            return;
        }
        currentVideoUri = playableUrlResponse.getStreamUrl();
        // A stream that follows a pause keeps the player's position and state; any other stream
        // resets them.
        boolean resetPosition = pauseTime == null;
        // delay now holds the paused span, so updateView must stop adding minutes since the pause.
        pauseTime = null;

        player.setPlayWhenReady(true);
        localPlayerView.setVisibility(View.VISIBLE);
        MediaSource mediaSource = buildMediaSource(Uri.parse(currentVideoUri));
        // Marks the player as fed so a later initializePlayer does not request another URL.
        playerNeedsSource = false;
        player.prepare(mediaSource, resetPosition, resetPosition);
    }

    @Override
    public void onLoadPlayableUrlPreExecute() {

    }

    @Override
    public void onLoadPlayableUrlFailed(ErrorResponse errorResponse) {

    }

    @Override
    public void onLoadPlayableUrlBadResponse(int code) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }
    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }
    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public UiArrayAdapter<Channel> makeAdapter(Context context) {
        return new SimpleChannelListAdapter(context);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final Channel newChannel = (Channel) adapterView.getItemAtPosition(i);
        Function<Boolean, Void> callback = new Function<Boolean, Void>() {
            @Nullable
            @Override
            public Void apply(@NonNull Boolean aBoolean) {
                if(!aBoolean) {
                    // While a stream is still awaited and the player view is visible, the click is
                    // ignored.
                    if(playerNeedsSource && localPlayerView.getVisibility() == View.VISIBLE) {
                        return null;
                    }
                    // A switched channel starts at live, with a fresh delay and no stream URL.
                    delay = new Delay();
                    channel = newChannel;
                    currentVideoUri = null;
                    playerNeedsSource = true;

                    if (CachedData.getInstance().getEpgProgramme().get(channel) == null) {
                        loadEpgTask = new LoadEpgTask(channel, ChannelLandModeFragment.this);
                        loadEpgTask.execute(sidName, sid);
                    }

                    toggleControls();
                    // Releasing then re-initialising builds a new player, and playerNeedsSource
                    // makes it request the new channel's URL.
                    releasePlayer();
                    initializePlayer();
                }
                return null;
            }
        };
        if(listener != null) {
            listener.onChannelChanged(newChannel, callback);
        }else {
            // Without a host the switch happens directly.
            callback.apply(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastSessionEvent(CastSessionEvent event) {
        switch (event.getType()) {
            case AVAILABLE:
                // A cast session takes over playback, so the local player is dropped.
                releasePlayer();
                // With no local player the play/pause button is hidden, as initializePlayer does
                // while casting.
                Objects.requireNonNull(getView()).findViewById(R.id.playPauseButton).setVisibility(View.GONE);
                break;
            case UNAVAILABLE:
                // Forces the next initializePlayer to treat casting as over and start local
                // playback, which requests a new URL because releasePlayer cleared the old one.
                forceSessionUnavailable = true;
                initializePlayer();
                break;
        }
    }

    private DataSource.Factory buildDataSourceFactory() {
        VellatroApplication app = (VellatroApplication) Objects.requireNonNull(getActivity()).getApplication();
        return app.buildDataSourceFactory(BANDWIDTH_METER);
    }

    private MediaSource buildMediaSource(Uri uri) {
        return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
    }

    private void initializePlayer() {
        // A player is built only when none exists and nothing is casting.
        if (player == null && !isCastSessionAvailable()) {
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
            player.addListener(this);
            player.addListener(new PlayerEventListener());
            localPlayerView.setPlayer(player);

            // Restores the window index saved by releasePlayer.
            player.seekToDefaultPosition(playerWindow);
            player.setPlayWhenReady(true);
            // A retained URL lets the player be prepared at once; without one a URL must be
            // fetched.
            playerNeedsSource = currentVideoUri == null;
        }
        // Clearing the flag after showing the dialog keeps a repeated call from opening a second
        // one.
        if (playerNeedsSource && !isCastSessionAvailable()) {
            LoadPlayUrlDialogFragment loadPlayUrlDialogFragment = LoadPlayUrlDialogFragment.newInstance(channel.getChannelCastUrl(), delay, this);
            loadPlayUrlDialogFragment.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "loadUrlDialog");
            playerNeedsSource = false;
        }else if (currentVideoUri != null) {
            MediaSource mediaSource = buildMediaSource(Uri.parse(currentVideoUri));
            player.prepare(mediaSource, true, true);
        }

        // The play/pause button is shown only for local playback.
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageButton playPauseButton = Objects.requireNonNull(getView()).findViewById(R.id.playPauseButton);
                playPauseButton.setVisibility(isCastSessionAvailable() ? View.GONE : View.VISIBLE);
            }
        });

        // Later checks go back to asking the session manager.
        forceSessionUnavailable = false;
    }

    private void releasePlayer() {
        if (player != null) {
            // Saves the window index before the player is torn down.
            playerWindow = player.getCurrentWindowIndex();

            player.stop(true);
            player.release();
            // Clearing the URL makes the next initializePlayer fetch a fresh one instead of
            // reusing it.
            currentVideoUri = null;
            player = null;
            trackSelector = null;
        }
    }

    private void updateView() {
        // Timer ticks and guide results may arrive with no channel or no view; they are ignored
        // then.
        if (channel == null || getView() == null) {
            return;
        }

        TextView channelName = getView().findViewById(R.id.channelName);
        channelName.setText(channel.getName());

        @SuppressWarnings("SuspiciousMethodCalls")
        CachedData.EpgCacheEntry cacheEntry = CachedData.getInstance().getEpgProgramme().get(channel);
        if (cacheEntry != null) {
            // The programme is picked for the delayed moment, not for the wall-clock time.
            EpgProgramme programme = cacheEntry.getCurrentProgramme(delay.getMinutes());
            if (programme != null) {
                // Labels are rewritten only when the programme changes; progress is redrawn every
                // tick.
                if (!programme.equals(currentProgramme)) {
                    currentProgramme = programme;

                    String title = programme.getTitle();
                    String start = Utils.dateAsHmString(programme.getStartTime());
                    String end = Utils.dateAsHmString(programme.getEndTime());

                    TextView programmeTitle = getView().findViewById(R.id.programme);
                    TextView titleText = getView().findViewById(R.id.titleText);
                    programmeTitle.setText(title);
                    titleText.setText(title);

                    TextView descriptionText = getView().findViewById(R.id.descriptionText);
                    descriptionText.setText(programme.getDescription());

                    TextView startTime = getView().findViewById(R.id.startTime);
                    TextView endTime = getView().findViewById(R.id.endTime);
                    startTime.setText(start);
                    endTime.setText(end);
                }

                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("CET"));
                long offset = 0;
                // While paused, each whole minute since the pause pushes the shown position back
                // one more minute.
                if(pauseTime != null) {
                    offset = (now.getTimeInMillis() - pauseTime.getTimeInMillis()) / (60 * 1000);
                }
                // With a 10-minute delay and 3 paused minutes at 20:45, the shown moment becomes
                // 20:32.
                now.set(Calendar.MINUTE, now.get(Calendar.MINUTE) - delay.getMinutes() - (int) offset);

                // For a 20:00 to 21:00 programme at 20:32, total is 3600 s, progress 1920 s, the
                // bar shows round(53.3) = 53 and 1680 s remain.
                long total = (programme.getEndTime().getTime() - programme.getStartTime().getTime()) / 1000;
                long progress = (now.getTime().getTime() - programme.getStartTime().getTime()) / 1000;
                long progressPercentage = Math.round(100.0 * progress / total);

                String remainingTime = Utils.timeFromSeconds(total - progress);
                TextView progressTime = getView().findViewById(R.id.progressTime);
                progressTime.setText(remainingTime);

                SeekBar progressBar = getView().findViewById(R.id.progressBar);
                progressBar.setProgress((int) progressPercentage);
            }
        }
    }

    private void toggleControls() {
        // Called from timers and callbacks, so it returns quietly once the view is gone.
        if (getView() == null) {
            return;
        }

        LinearLayout topControls = getView().findViewById(R.id.topControls);
        LinearLayout bottomControls = getView().findViewById(R.id.bottomControls);
        LinearLayout channelList = getView().findViewById(R.id.channelList);
        float topHeight = topControls.getHeight();
        float channelListWidth = channelList.getWidth();
        // Hidden controls animate back to zero offset over 500 ms; shown ones slide out: the top
        // up by its height, the bottom down by that same height, and the list left by its width.
        if (hiddenControls) {
            topControls.animate().translationYBy(topHeight).translationY(0).setDuration(500);
            bottomControls.animate().translationYBy(-topHeight).translationY(0).setDuration(500);
            channelList.animate().translationXBy(channelListWidth).translationX(0).setDuration(500);
        }else {
            topControls.animate().translationYBy(0).translationY(-topHeight).setDuration(500);
            bottomControls.animate().translationYBy(0).translationY(topHeight).setDuration(500);
            channelList.animate().translationXBy(0).translationX(-channelListWidth).setDuration(500);
        }
        // The flag flips as soon as the animation starts, not when it ends.
        hiddenControls = !hiddenControls;
    }

    private boolean isCastSessionAvailable() {
        // True only with a context, a current cast session and no forced override.
        return getContext() != null && CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession() != null && !forceSessionUnavailable;
    }

    /**
     * Host contract: channel changes and delay changes go to the host with an optional callback,
     * and the focus-out button is reported to it.
     */
    public interface OnChannelLandModeFragmentListener {
        void onChannelChanged(Channel channel, @Nullable Function<Boolean, Void> callback);
        void onPlaybackDelayChanged(Delay delay, @Nullable Function<Boolean, Void> callback);
        void onFocusOutButton();
    }
}
