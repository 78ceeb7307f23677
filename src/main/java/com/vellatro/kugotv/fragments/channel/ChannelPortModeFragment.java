/*
 * Shows one channel in portrait mode, with a local HLS player above a programme guide that is
 * split into date tabs. The guide is read from a shared cache keyed by channel: onResume starts a
 * LoadEpgTask only when the cache has no entry, and onEpgDateChanged fills the list adapter from
 * the cache for the chosen date. initializePlayer creates the player and releasePlayer tears it
 * down. They are tied to start and stop above API level 23, to resume and pause otherwise, and to
 * cast session events that arrive over EventBus. A live stream URL is fetched through a dialog
 * that calls back onLoadPlayableUrlSuccess, while a tapped past programme gets its own URL and
 * opens PlayerActivity. The host activity must implement OnChannelPortModeFragmentListener; it
 * receives programme selections and is handed to the list adapter as its play button listener.
 */
package com.vellatro.kugotv.fragments.channel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.google.android.gms.cast.framework.CastContext;
import com.google.common.base.Function;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.activities.PlayerActivity;
import com.vellatro.kugotv.adapters.AdapterFactory;
import com.vellatro.kugotv.adapters.EpgListAdapter;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.client.EpgResponse;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.PlayableUrlResponse;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.Delay;
import com.vellatro.kugotv.data.models.EpgProgramme;
import com.vellatro.kugotv.data.tasks.LoadEpgTask;
import com.vellatro.kugotv.data.tasks.PlayableUrlTask;
import com.vellatro.kugotv.dialogs.LoadPlayUrlDialogFragment;
import com.vellatro.kugotv.exo.PlayerEventListener;
import com.vellatro.kugotv.exo.cast.CastSessionEvent;
import com.vellatro.kugotv.fragments.SwitchEpgDateFragment;
import com.vellatro.kugotv.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelPortModeFragment extends Fragment
        implements LoadEpgTask.LoadEpgTaskListener,
        PlayableUrlTask.LoadPlayableUrlTaskListener,
        Player.EventListener,
        SwitchEpgDateFragment.EpgDateChangedListener,
        EpgListAdapter.PlayButtonListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_CHANNEL = "channel";
    private static final String ARG_DELAY = "delay";

    /**
     * One meter shared by every instance; it feeds both the adaptive track selection and the data
     * source factory, so bandwidth measured while downloading drives the choice of quality.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Format of the cached guide's date keys, of the tab tags and of today's date string, so a
     * plain equals or indexOf finds today among the tabs. The locale is fixed so the digits do not
     * vary with the device language.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    private Channel channel;
    /**
     * Starts as an empty Delay so the field is never null, even when no arguments were supplied;
     * onPlayButtonClicked later replaces it.
     */
    private Delay delay = new Delay();
    private ListView epgListView;
    /**
     * Position of the tab being shown; set to -1 in onCreateView when today's date is not in the
     * cache.
     */
    private int selectedTab = 0;
    /**
     * Set by a cast UNAVAILABLE event so that isCastSessionAvailable reports false even while the
     * cast framework still has a session; initializePlayer clears it again at its end.
     */
    private boolean forceSessionUnavailable = false;

    private LoadEpgTask loadEpgTask;

    private AdapterFactory.UiArrayAdapter<EpgProgramme> epgAdapter;

    private AdapterView.OnItemClickListener onEpgItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Rows whose holder marks them not clickable are ignored, while a missing tag still
            // lets the tap through.
            EpgListAdapter.ViewHolder holder = (EpgListAdapter.ViewHolder) view.getTag();
            if(holder != null && !holder.clickable) return;
            EpgProgramme programme = (EpgProgramme) adapterView.getItemAtPosition(position);
            // The tap is forwarded to the host without a callback; the listener is null only
            // between onDetach and the next onAttach.
            if(listener != null) listener.onProgrammeChanged(channel, programme, null);
        }
    };

    /**
     * Session values read from the application in onAttach and again in onResume, and passed to
     * LoadEpgTask.execute.
     */
    private String sidName;
    private String sid;

    // Player library
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private PlayerView localPlayerView;
    /**
     * True when a player exists but has no stream URL yet; initializePlayer then opens the URL
     * dialog and clears the flag.
     */
    protected boolean playerNeedsSource;

    protected MappingTrackSelector trackSelector;
    /**
     * Window index saved by releasePlayer and restored with seekToDefaultPosition when the next
     * player is built.
     */
    protected int playerWindow;

    private String currentVideoUri;

    /**
     * When non-null, onLoadPlayableUrlSuccess prepares the new source without resetting position
     * or state, and then clears it so it takes effect only once.
     */
    private Calendar pauseTime;

    private OnChannelPortModeFragmentListener listener;

    /**
     * Handles the URL for catch-up playback started from onPlayButtonClicked: instead of feeding
     * the local player, it opens PlayerActivity with the channel, the stream URL under "source",
     * and the delay as it stands in the field at the moment of success.
     */
    private PlayableUrlTask.LoadPlayableUrlTaskListener catchupPlayUrlListener =
            new PlayableUrlTask.LoadPlayableUrlTaskListener() {
                @Override
                public void onLoadPlayableUrlPreExecute() { }

                @Override
                public void onLoadPlayableUrlSuccess(PlayableUrlResponse result) {
                    Intent intent = new Intent(PlayerActivity.INTENT_FILTER_ACTION);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("channel", channel);
                    bundle.putString("source", result.getStreamUrl());
                    bundle.putSerializable("delay", delay);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onLoadPlayableUrlBadResponse(int responseCode) { }

                @Override
                public void onLoadPlayableUrlFailed(ErrorResponse result) { }
            };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static ChannelPortModeFragment newInstance(Channel channel, Delay delay) {
        // A null delay is replaced by an empty Delay, so onCreate always reads a non-null value
        // back from the arguments.
        ChannelPortModeFragment fragment = new ChannelPortModeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CHANNEL, channel);
        args.putSerializable(ARG_DELAY, delay != null ? delay : new Delay());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, channel stays null and delay keeps its default empty instance.
        if (getArguments() != null) {
            channel = (Channel) getArguments().getSerializable(ARG_CHANNEL);
            delay = (Delay) getArguments().getSerializable(ARG_DELAY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_port_mode, container, false);

        // Needs the activity, which is already attached here; the factory must exist before
        // buildMediaSource is called.
        mediaDataSourceFactory = buildDataSourceFactory();
        localPlayerView = view.findViewById(R.id.localPlayerView);
        localPlayerView.requestFocus();

        List<String> dates = new ArrayList<>();

        // The tabs are built once, from whatever dates the cache holds at this moment; with no
        // entry yet the tab bar stays empty.
        CachedData.EpgCacheEntry epgCacheEntry = CachedData.getInstance().getEpgProgramme().get(channel);
        if (epgCacheEntry != null) {
            dates.addAll(epgCacheEntry.keySet());
            // The keys are parsed so that they sort by calendar order. A plain string compare of
            // day-first strings would put an early day of a later month before a late day of an
            // earlier month. Any key that fails to parse falls back to string order.
            Collections.sort(dates, new Comparator<String>() {
                @Override
                public int compare(String string1, String string2) {
                    try {
                        return DATE_FORMAT.parse(string1).compareTo(DATE_FORMAT.parse(string2));
                    } catch (ParseException exception) {
                        return string1.compareTo(string2);
                    }
                }
            });
        }

        String currentDate = DATE_FORMAT.format(new Date());

        // indexOf gives -1 when today is missing; getTabAt(-1) then returns null, and the explicit
        // select below is skipped.
        selectedTab = dates.indexOf(currentDate);

        final TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        for(String date : dates) {
            View tabLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.group_tab_layout, null);
            TextView tabText = tabLayoutView.findViewById(R.id.tabText);
            tabText.setText(date);
            // Only today's tab starts in the highlight colour; the selection listener recolours
            // tabs after that.
            if (date.equals(currentDate)) {
                tabText.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabLayoutView).setTag(date));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The listener is attached after every tab has been added, so adding tabs does not call
        // onEpgDateChanged; the list for today is loaded by the direct call further down.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tabLayout.getSelectedTabPosition();
                if (tab.getCustomView() != null) {
                    TextView tabText = tab.getCustomView().findViewById(R.id.tabText);
                    tabText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                // Each tab's tag is its date string, which is the key into the cache entry.
                ChannelPortModeFragment.this.onEpgDateChanged((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabText = Objects.requireNonNull(tab.getCustomView()).findViewById(R.id.tabText);
                tabText.setTextColor(getResources().getColor(R.color.foreground));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        epgListView = view.findViewById(R.id.epgListView);

        if (epgListView != null) {
            epgListView.setOnItemClickListener(onEpgItemListener);

            // listener was set in onAttach, which runs before onCreateView, so the adapter gets
            // the host activity as its play button listener.
            epgAdapter = new EpgListAdapter(getContext(), channel, listener);

            epgListView.setAdapter(epgAdapter);
        }

        TabLayout.Tab tabAt = tabLayout.getTabAt(selectedTab);

        if (tabAt != null) {
            tabAt.select();
        }

        // Called directly so the list is filled for today even when no tab matched; without a
        // cache entry it shows an empty list.
        ChannelPortModeFragment.this.onEpgDateChanged(currentDate);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Session values are read here as well so they are available before the first onResume.
        VellatroApplication application = (VellatroApplication) Objects.requireNonNull(getActivity()).getApplication();
        sidName = application.getSidName();
        sid = application.getSid();

        if (context instanceof OnChannelPortModeFragmentListener) {
            listener = (OnChannelPortModeFragmentListener) context;
        } else {
            // A host that does not implement the listener fails at attach time rather than later,
            // when a programme is tapped.
            throw new RuntimeException(context.toString()
                    + " must implement OnChannelPortModeFragmentListener!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API level 23 the player lives from start to stop, so it keeps playing while
        // visible but paused, for example in multi-window mode.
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

        // Cast events are received only between onResume and onPause, matching the unregister
        // below.
        EventBus.getDefault().register(this);

        VellatroApplication application = (VellatroApplication) Objects.requireNonNull(getActivity()).getApplication();
        sidName = application.getSidName();
        sid = application.getSid();

        // EPG data is fetched only when the cache holds nothing for this channel.
        // onLoadEpgSuccess stores it in the cache and has the date switcher show its dates.
        if (CachedData.getInstance().getEpgProgramme().get(channel) == null) {
            loadEpgTask = new LoadEpgTask(channel, this);
            loadEpgTask.execute(sidName, sid);
        }

        // On older API levels the player is created here; on newer ones this also retries when
        // onStart built none, for example because a cast session was active.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

        // A guide request still running is cancelled with interruption, and the field is cleared
        // so the next onResume starts a fresh task if the cache is still empty.
        if (loadEpgTask != null && loadEpgTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadEpgTask.cancel(true);
            loadEpgTask = null;
        }

        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onLoadPlayableUrlPreExecute() {
    }

    @Override
    public void onLoadPlayableUrlSuccess(PlayableUrlResponse result) {
        // A URL that arrives after the player was released (a cast session began, or the
        // fragment stopped) is dropped; the next initializePlayer asks for a fresh one.
        if (player == null) return;
        currentVideoUri = result.getStreamUrl();
        boolean haveStartPosition = pauseTime != null;
        pauseTime = null;
        // Playback starts once the source is prepared, and the view is made visible in case it was
        // hidden.
        player.setPlayWhenReady(true);
        localPlayerView.setVisibility(View.VISIBLE);
        MediaSource mediaSource = buildMediaSource(Uri.parse(currentVideoUri));
        playerNeedsSource = false;
        // With no saved pause time, position and state are reset, so the stream starts from its
        // default position.
        player.prepare(mediaSource, !haveStartPosition, !haveStartPosition);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastSessionEvent(CastSessionEvent castSessionEvent) {
        switch (castSessionEvent.getType()) {
            case UNAVAILABLE:
                // The flag forces initializePlayer past its cast check so a local player is built
                // right away.
                forceSessionUnavailable = true;
                initializePlayer();
                break;
            case AVAILABLE:
                // While a cast session is active, the local player is torn down; its URL is
                // cleared with it, so returning to local playback requests a new URL.
                releasePlayer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadPlayableUrlBadResponse(int responseCode) {
    }

    @Override
    public void onLoadPlayableUrlFailed(ErrorResponse result) {
    }

    /**
     * Returns a new DataSource factory.
     *
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory() {
        // Built from the application with the shared bandwidth meter, so transfer sizes reach the
        // meter used for track selection.
        return ((VellatroApplication) Objects.requireNonNull(getActivity()).getApplication())
                .buildDataSourceFactory(BANDWIDTH_METER);
    }

    /**
     * Returns an instance of {@link MediaSource}
     *
     * @return media source.
     */
    private MediaSource buildMediaSource(Uri uri) {
        // Every stream is treated as HLS, whatever the URL looks like.
        return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
    }

    private void initializePlayer() {

        // No player is built while casting; in that case the source handling below works only with
        // the flags that were already set.
        if (player == null && !isCastSessionAvailable()) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(this.getContext(), trackSelector);

            player.addListener(this);
            player.addListener(new PlayerEventListener());

            localPlayerView.setPlayer(player);

            // Restores the window saved by the last releasePlayer; it is 0 on the first run.
            player.seekToDefaultPosition(playerWindow);

            player.setPlayWhenReady(true);

            // After a release currentVideoUri is null, so a newly built player always requests its
            // stream URL again.
            playerNeedsSource = currentVideoUri == null;
        }

        if (playerNeedsSource) {
            // The dialog loads the live cast URL with the current delay and reports back to this
            // fragment through onLoadPlayableUrlSuccess.
            LoadPlayUrlDialogFragment
                    .newInstance(channel.getChannelCastUrl(), delay, this)
                    .show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "loadUrlDialog");
            // Cleared at once, so a second call before the URL arrives neither opens another
            // dialog nor prepares anything.
            playerNeedsSource = false;
        } else if (currentVideoUri != null) {
            MediaSource mediaSource = buildMediaSource(Uri.parse(currentVideoUri));
            // A URL already known is prepared again from its default position, with the state
            // reset.
            player.prepare(mediaSource, true, true);
        }

        forceSessionUnavailable = false;
    }

    private void releasePlayer() {
        if (player != null) {
            // The window index is saved before release so initializePlayer can seek back to it.
            playerWindow = player.getCurrentWindowIndex();
            player.stop(true);
            player.release();
            currentVideoUri = null;
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Player events are not handled here; the PlayerEventListener added in initializePlayer
     * receives the same callbacks.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onLoadEpgPreExecute() {
    }

    @Override
    public void onLoadEpgSuccess(Channel channel, EpgResponse result, LoadEpgTask task) {
        // Stored under the channel that the task reports, so the null check in onResume skips
        // fetching for this channel afterwards.
        CachedData.EpgCacheEntry epgCacheEntry = new CachedData.EpgCacheEntry(result.getProgramme());
        CachedData.getInstance().getEpgProgramme().put(channel, epgCacheEntry);
        // The activity's date switcher takes up the new dates and has this fragment list the day
        // it shows, today when the guide has it.
        ((SwitchEpgDateFragment) Objects.requireNonNull(getActivity()).getFragmentManager()
                .findFragmentById(R.id.switchEpgDateFragment)).refresh();
    }

    @Override
    public void onLoadEpgBadResponse(int responseCode) {
    }

    @Override
    public void onLoadEpgFailed(ErrorResponse result) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onEpgDateChanged(String date) {
        // The list fades out, swaps its data and fades back in, so every date change shows the
        // same transition.
        setListShownAnimated(false);
        // The cached entry maps a date string to that day's programme list; until the guide
        // arrives there is no entry and the list stays empty.
        CachedData.EpgCacheEntry epgCacheEntry = CachedData.getInstance().getEpgProgramme().get(channel);
        epgAdapter.updateDataSet(epgCacheEntry == null ? null : epgCacheEntry.get(date));
        epgAdapter.notifyDataSetChanged();
        setListShownAnimated(true);
    }

    private void setListShownAnimated(boolean shown) {
        // The animation starts before the visibility changes, so the fade-out runs before the view
        // is hidden.
        if (shown) {
            epgListView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            epgListView.setVisibility(View.VISIBLE);
        } else {
            epgListView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            epgListView.setVisibility(View.GONE);
        }
    }

    private boolean isCastSessionAvailable() {
        // False without a context. Otherwise true only when the cast framework has a current
        // session and no UNAVAILABLE event has overridden it.
        return getContext() != null
                && CastContext.getSharedInstance(getContext())
                .getSessionManager()
                .getCurrentCastSession() != null
                && !forceSessionUnavailable;
    }

    @Override
    public void onPlayButtonClicked(final Channel channel, EpgProgramme programme) {
        ConnectivityManager cm =
                (ConnectivityManager) Objects.requireNonNull(getContext())
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Without an active connected network, an error is shown and no URL is requested.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (!isConnected) {
            Utils.showErrorNotification(getActivity(),
                    getString(R.string.error_no_internet_connection));
            return;
        }

        // Overwrites the fragment-wide delay with the programme's offset from now, so later live
        // URL requests from initializePlayer also pass this value.
        delay = Delay.fromNow(programme.getStartTime());

        // On mobile data the user has to confirm before streaming; any other network type goes
        // straight to the URL dialog.
        boolean isMobile = activeNetwork != null &&
                (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ||
                        activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_DUN);

        if(!isMobile) {
            // Uses the channel's regular URL with the new delay; catchupPlayUrlListener opens
            // PlayerActivity when the URL arrives.
            LoadPlayUrlDialogFragment
                    .newInstance(channel.getChannelUrl(), delay, catchupPlayUrlListener)
                    .show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "loadUrlDialog");
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
            // The dialog cannot be dismissed by tapping outside it; the negative button just
            // closes it without loading anything.
            alertDialogBuilder.setMessage(R.string.info_mobile_network_connection)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_play_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    LoadPlayUrlDialogFragment
                                            .newInstance(channel.getChannelUrl(), delay, catchupPlayUrlListener)
                                            .show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "loadUrlDialog");
                                }
                            })
                    .setNegativeButton(R.string.label_close, null);
            alertDialogBuilder.show();
        }
    }

    /**
     * Extends the adapter's play button contract so that the host can be passed straight to
     * EpgListAdapter.
     */
    public interface OnChannelPortModeFragmentListener extends EpgListAdapter.PlayButtonListener {
        /**
         * Called when a guide row is tapped; this fragment always passes null for the optional
         * callback.
         */
        void onProgrammeChanged(Channel channel, EpgProgramme programme, @Nullable Function<Boolean, Void> callback);
    }
}
