/*
 * Plays a channel's HLS stream full screen in a local ExoPlayer, with a side channel list, the
 * current EPG programme and a seek bar that steps back within that programme by asking for a
 * delayed stream URL. The player is built in initializePlayer and freed in releasePlayer: in
 * onStart and onStop above API 23, in onResume and onPause otherwise. initializePlayer either
 * prepares a known URL or opens LoadPlayUrlDialogFragment, whose success callback prepares the
 * returned URL. The fields delay, pauseTime, currentVideoUri and playerNeedsSource are shared by
 * the seek bar, the play/pause button, channel clicks and cast switching. A one-second timer
 * redraws programme info from the EPG cache that LoadEpgTask fills, and a cast connect or
 * disconnect moves playback between this device and the cast receiver.
 */
package com.vellatro.kugotv.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastSession;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.activities.base.CastAwareActivity;
import com.vellatro.kugotv.activities.base.TvCastAwareActivity;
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
import com.vellatro.kugotv.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for EPG loading, playable-URL loading, channel list clicks and player
 * events, so every callback below writes into the same fields.
 */
public class PlayerActivity extends TvCastAwareActivity implements LoadEpgTask.LoadEpgTaskListener, PlayableUrlTask.LoadPlayableUrlTaskListener, AdapterFactory<Channel>, AdapterView.OnItemClickListener, Player.EventListener {

    /**
     * Action string formed from the class's canonical name with the suffix ".DISPLAY".
     */
    public final static String INTENT_FILTER_ACTION = PlayerActivity.class.getCanonicalName()+".DISPLAY";
    /**
     * One static meter shared by adaptive track selection in initializePlayer and, when requested,
     * by the data source factories built through the application.
     */
    protected static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Calls updateView once a second while resumed; onResume creates it and onPause cancels it and
     * sets it to null.
     */
    private Timer timer;
    /**
     * One-shot timer that hides the controls three seconds after resume. The first touch cancels
     * it so it cannot undo the user's own toggle.
     */
    private Timer hideControls;
    /**
     * True once toggleControls has slid the bars and list out of view; each toggle flips it.
     */
    private boolean hiddenControls = false;
    /**
     * Set when a channel is picked from the list; on finish or back it decides whether result code
     * 1 returns the newly chosen channel.
     */
    private boolean channelChanged = false;

    /**
     * Taken from the application in onCreate and onResume and passed with sid to
     * LoadEpgTask.execute.
     */
    protected String sidName;

    protected String sid;

    /**
     * When null the channel list is hidden and its width is left out of touch handling.
     */
    private Group group;

    /**
     * Last programme drawn by updateView. It is compared with equals so the info views are rebuilt
     * only on change, and its start and end bound the seek bar.
     */
    private EpgProgramme currentProgramme;

    /**
     * URL of the stream in play; null means a URL still has to be fetched before the local player
     * can start.
     */
    private String currentVideoUri;

    private RelativeLayout localPlayerLayout;

    private PlayerView localPlayerView;

    private RelativeLayout epgDescriptionLayout;

    protected LoadEpgTask loadEpgTask;

    /**
     * How far behind live the stream runs. Its minutes pick the programme and shift the progress
     * bar; a channel change or cast switch resets it to a fresh Delay.
     */
    private Delay delay = new Delay();
    /**
     * Time of the last pause. While set, updateView moves progress back by the minutes paused, and
     * onLoadPlayableUrlSuccess keeps the player position instead of resetting it.
     */
    private Calendar pauseTime;

    private SimpleExoPlayer player;
    protected DataSource.Factory mediaDataSourceFactory;

    /**
     * Sends a fetched URL to cast playback instead of the local player; used whenever the local
     * player view is hidden.
     */
    private final PlayableUrlTask.LoadPlayableUrlTaskListener loadPlayableUrlTaskListener = new CastAwareActivity.LoadPlayableUrlAndStartCastPlaybackListener();

    private AdapterFactory.UiArrayAdapter<Channel> adapter;

    private ListView listView;
    protected Handler mainHandler;
    protected MappingTrackSelector trackSelector;

    /**
     * Window index saved on release and passed to seekToDefaultPosition when the player is
     * rebuilt.
     */
    protected int playerWindow;

    /**
     * True when no URL is known and initializePlayer has to open the URL dialog.
     */
    protected boolean playerNeedsSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        // Immersive full-screen flags. onWindowFocusChanged and onResume set them again so the
        // screen returns to full screen after focus changes or a resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        VellatroApplication vellatroApplication = (VellatroApplication)getApplication();
        this.sidName = vellatroApplication.getSidName();
        this.sid = vellatroApplication.getSid();

        final Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The channel extra may be absent, so the title is set only when one is present.
        this.playableItem = (Channel)bundle.getSerializable("channel");
        if(playableItem != null) {
            setTitle(this.playableItem.getName());
        }
        // A "source" extra is a ready stream URL, so no URL request is needed at start; without it
        // initializePlayer fetches one.
        if(bundle.containsKey("source")) {
            this.currentVideoUri = bundle.getString("source");
            this.playerNeedsSource = false;
        } else {
            this.playerNeedsSource = true;
        }
        if(bundle.containsKey("delay")) {
            this.delay = (Delay) bundle.getSerializable("delay");
        }

        ImageButton focusOutButton = findViewById(R.id.focusOutButton);
        focusOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 1 with the channel tells the caller which channel was last played,
                // matching onBackPressed.
                if(channelChanged) {
                    Intent intent = new Intent();
                    intent.putExtra("channel", playableItem);
                    setResult(1, intent);
                }
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.channelListView);
        listView.setOnItemClickListener(this);

        this.adapter = makeAdapter(this);
        listView.setAdapter(adapter);

        this.group = (Group)bundle.getSerializable("group");

        // With a group the list is filled with its channels; without one the whole list container
        // is removed from the layout.
        if(group != null) {
            this.adapter.updateDataSet(group.getChannels());
            this.adapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.channelList).setVisibility(View.GONE);
        }

        this.localPlayerLayout = (RelativeLayout) findViewById(R.id.localPlayerLayout);
        this.epgDescriptionLayout = (RelativeLayout) findViewById(R.id.epgDescriptionLayout);

        // Built once with the bandwidth meter and reused by buildMediaSource for every stream.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();

        localPlayerView = (PlayerView)findViewById(R.id.localPlayerView);
        // Gives the player view initial focus.
        localPlayerView.requestFocus();

        MediaRouteButton mediaRouteButton = (MediaRouteButton)findViewById(R.id.mediaRouteButton);
        // Binds the route button to the cast framework so the user can start a cast session from
        // this screen.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);

        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SeekBar seekBar = (SeekBar)findViewById(R.id.progressBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Absolute time in epoch milliseconds chosen during a drag; 0 means no seek behind
            // live was picked.
            private long offset = 0;


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores progress set from code, such as updateView's setProgress or the
                // snap-back below, so only drags are handled.
                if(!fromUser) return;
                if(currentProgramme != null) {
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("CET"));
                    Date start = currentProgramme.getStartTime();
                    Date end = currentProgramme.getEndTime();

                    // Seconds per percent of the programme: a 60-minute programme is 3600 s, so
                    // divider is 36.
                    long lengthInSeconds = (end.getTime() - start.getTime()) / 1000;
                    long divider = lengthInSeconds / 100;

                    Date now = cal.getTime();
                    // Clamps to the programme end so a programme already over maps to at most 100.
                    if(now.getTime() > end.getTime()) {
                        now = end;
                    }

                    // current is the percent reached in real time, using the clamped time: 30
                    // minutes into a 3600 s programme gives 1800 / 36 = 50. offsetProgress uses
                    // the unclamped time.
                    long current = (now.getTime() - start.getTime()) / 1000 / divider;
                    long offsetProgress = (cal.getTime().getTime() - start.getTime()) / 1000 / divider;
                    // Only positions behind live can be chosen. With divider 36, progress 25 sets
                    // offset to start + 900000 ms, 15 minutes in. Dragging ahead of live snaps the
                    // bar back to the live percent and leaves offset unchanged.
                    if(progress < current) {
                        offset = start.getTime() + Math.max(0L, progress * divider) * 1000;
                    } else {
                        seekBar.setProgress((int)offsetProgress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Resets the choice so a touch without a valid backward drag starts no seek.
                offset = 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(offset == 0) return;
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("CET"));
                calendar.setTimeInMillis(offset);
                // Turns the chosen moment into a delay measured back from now.
                delay = Delay.fromNow(calendar.getTime());
                // With the local player shown, the dialog reports to this activity so the local
                // player is prepared. Otherwise it goes to the cast listener.
                if(localPlayerView.getVisibility() == View.VISIBLE) {
                    LoadPlayUrlDialogFragment.newInstance(playableItem.getChannelCastUrl(), delay, PlayerActivity.this).show(getSupportFragmentManager(), "loadUrlDialog");
                    toggleControls();
                } else {
                    LoadPlayUrlDialogFragment.newInstance(playableItem.getChannelCastUrl(), delay, loadPlayableUrlTaskListener).show(getSupportFragmentManager(), "loadUrlDialog");
                }
            }
        });

        ImageButton playPauseButton = findViewById(R.id.playPauseButton);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing records the time and stops playback. Resuming uses that recorded
                // pauseTime: it adds the pause length plus 8000 ms to delay and fetches a URL at
                // the new delay. A 2-minute pause adds 128000 ms. pauseTime stays set until
                // onLoadPlayableUrlSuccess clears it.
                if(player.getPlayWhenReady()) {
                    pauseTime = Calendar.getInstance(TimeZone.getTimeZone("CET"));
                    player.setPlayWhenReady(false);
                } else {
                    Calendar now = Calendar.getInstance(TimeZone.getTimeZone("CET"));
                    delay.add(now.getTimeInMillis() - pauseTime.getTimeInMillis() + 8000L);
                    LoadPlayUrlDialogFragment.newInstance(playableItem.getChannelCastUrl(), delay, PlayerActivity.this).show(getSupportFragmentManager(), "loadUrlDialog");
                    toggleControls();
                }
            }
        });
        // The saved state is read here already: above API level 23 onStart builds the player before
        // onRestoreInstanceState runs.
        if(savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Frees the current player before switching to the new intent's channel; the next onStart
        // or onResume builds a new one because player is then null.
        releasePlayer();
        setIntent(intent);
        this.playableItem = (Channel)intent.getExtras().getSerializable("channel");
        if(playableItem != null) {
            setTitle(this.playableItem.getName());
        }
        // As in onCreate: a stream passed in is played with its delay; otherwise a URL is fetched live.
        this.currentVideoUri = intent.getExtras().getString("source");
        this.delay = intent.getExtras().containsKey("delay") ? (Delay) intent.getExtras().getSerializable("delay") : new Delay();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop; at or below, from onResume to
        // onPause.
        if(Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        VellatroApplication vellatroApplication = (VellatroApplication)getApplication();
        this.sidName = vellatroApplication.getSidName();
        this.sid = vellatroApplication.getSid();
        // EPG data is requested only when the cache has nothing for this channel; onLoadEpgSuccess
        // fills it.
        if(CachedData.getInstance().getEpgProgramme().get(this.playableItem) == null) {
            loadEpgTask = new LoadEpgTask(this.playableItem, this);
            loadEpgTask.execute(sidName, sid);
        }
        // The null check also covers newer APIs when onNewIntent released the player while the
        // activity stayed started, so onStart did not run again.
        if(Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
        this.timer = new Timer();
        // Timer tasks run off the main thread, so each tick posts updateView to the UI thread; the
        // first runs at once, then every 1000 ms.
        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                });
            }
        }, 0, 1000);
        this.hideControls = new Timer();
        // Hides the controls after 3000 ms only if they are still shown.
        this.hideControls.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!hiddenControls) {
                            toggleControls();
                        }
                    }
                });
            }
        }, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels an unfinished EPG load so its result is not delivered after the pause; the cache
        // stays empty and the next onResume asks again.
        if (loadEpgTask != null && loadEpgTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadEpgTask.cancel(true);
            loadEpgTask = null;
        }
        if(Util.SDK_INT <= 23) {
            releasePlayer();
        }
        // Both timers are cancelled and set to null; a cancelled Timer cannot be scheduled again,
        // so onResume always creates new ones.
        if(this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if(this.hideControls != null) {
            this.hideControls.cancel();
            this.hideControls = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("sid", sid);
        outState.putString("sidName", sidName);
        outState.putString("videoUri", currentVideoUri);
        outState.putBoolean("playerNeedsSource", playerNeedsSource);
        outState.putBoolean("channelChanged", channelChanged);
        outState.putSerializable("channel", this.playableItem);
        outState.putSerializable("delay", this.delay);
        outState.putSerializable("pauseTime", this.pauseTime);
        // Group and programme are stored only when present; restoring reads null for a missing
        // key, matching the empty state.
        if(this.group != null) {
            outState.putSerializable("group", this.group);
        }
        if(this.currentProgramme != null) {
            outState.putSerializable("programme", this.currentProgramme);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onCreate calls this directly, and the platform calls it again after onStart when state
        // exists, so every field is simply overwritten from the bundle.
        super.onRestoreInstanceState(savedInstanceState);

        this.sid = savedInstanceState.getString("sid", null);
        this.sidName = savedInstanceState.getString("sidName", null);

        this.currentVideoUri = savedInstanceState.getString("videoUri", null);
        this.playerNeedsSource = savedInstanceState.getBoolean("playerNeedsSource", false);
        this.channelChanged = savedInstanceState.getBoolean("channelChanged", false);

        this.playableItem = (Channel) savedInstanceState.getSerializable("channel");
        this.group = (Group)savedInstanceState.getSerializable("group");

        this.delay = (Delay)savedInstanceState.getSerializable("delay");
        this.pauseTime = (Calendar) savedInstanceState.getSerializable("pauseTime");

        this.currentProgramme = (EpgProgramme)savedInstanceState.getSerializable("programme");
    }

    @Override
    public void onLoadEpgPreExecute() {

    }

    @Override
    public void onLoadEpgSuccess(Channel channel, EpgResponse epgResponse, LoadEpgTask task) {
        // Caches the programme list per channel, then redraws at once instead of waiting for the
        // next timer tick.
        CachedData.EpgCacheEntry epgProgramme = new CachedData.EpgCacheEntry(epgResponse.getProgramme());
        CachedData.getInstance().getEpgProgramme().put(channel, epgProgramme);
        updateView();
    }

    @Override
    public void onLoadEpgFailed(ErrorResponse errorResponse) {
    }

    @Override
    public void onLoadEpgBadResponse(int responseCode) {
    }

    @Override
    public void onLoadPlayableUrlPreExecute() {

    }

    @Override
    public void onLoadPlayableUrlSuccess(PlayableUrlResponse response) {
        // A URL that arrives after the player was released (the screen stopped) is dropped; onStart
        // asks for a fresh one.
        if (player == null) return;
        this.currentVideoUri = response.getStreamUrl();
        // After a pause pauseTime is set, so reset is false and prepare keeps the current position
        // and state; for a fresh start both are reset.
        boolean reset = (pauseTime == null);
        pauseTime = null;
        player.setPlayWhenReady(true);
        localPlayerView.setVisibility(View.VISIBLE);
        MediaSource mediaSource = buildMediaSource(Uri.parse(this.currentVideoUri));
        this.playerNeedsSource = false;
        player.prepare(mediaSource, reset, reset);
    }


    @Override
    public void onLoadPlayableUrlFailed(ErrorResponse errorResponse) {

    }

    @Override
    public void onLoadPlayableUrlBadResponse(int responseCode) {

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch stops the pending auto-hide.
        if(hideControls != null) {
            hideControls.cancel();
            hideControls = null;
        }

        // With the local view gone, as while casting, the controls count as hidden, so every tap
        // falls through to toggleControls, which slides them into view. They therefore stay on
        // screen.
        if(this.localPlayerView.getVisibility() == View.GONE) {
            hiddenControls = true;
        }

        float x = event.getX();
        float y = event.getY();

        LinearLayout topControls = findViewById(R.id.topControls);
        LinearLayout bottomControls = findViewById(R.id.bottomControls);
        LinearLayout channelList = findViewById(R.id.channelList);

        int listWidth = (group != null) ? channelList.getWidth() : 0;

        // While the controls are shown, touches over the top bar, the bottom bar or the channel
        // list return false and are left unhandled. listWidth is 0 without a group, so x never
        // falls inside it. Elsewhere a down event toggles the controls.
        if ((y < topControls.getHeight() || y > bottomControls.getTop() || x < listWidth)) {
            if (!hiddenControls) {
                return false;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            toggleControls();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Same result as the focus-out button: code 1 with the channel when the user switched
        // channels.
        if(channelChanged) {
            Intent intent = new Intent();
            intent.putExtra("channel", playableItem);
            setResult(1, intent);
        }
        super.onBackPressed();
    }

    @Override
    public UiArrayAdapter<Channel> makeAdapter(Context context) {
        // Supplies the channel list adapter that onCreate attaches to the list view.
        return new SimpleChannelListAdapter(context);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click is ignored while the shown local player is still waiting for a URL.
        if(this.playerNeedsSource && this.localPlayerView.getVisibility() == View.VISIBLE) return;

        // A new channel starts live: delay is cleared and the old URL dropped so a new one is
        // fetched.
        this.delay = new Delay();
        this.playableItem = (Channel) parent.getItemAtPosition(position);
        this.currentVideoUri = null;
        this.playerNeedsSource = true;
        this.channelChanged = true;

        if(CachedData.getInstance().getEpgProgramme().get(this.playableItem) == null) {
            loadEpgTask = new LoadEpgTask(this.playableItem, this);
            loadEpgTask.execute(sidName, sid);
        }

        // Locally, the controls are toggled and the player rebuilt; initializePlayer then
        // recomputes playerNeedsSource and opens the URL dialog. While casting, the dialog sends
        // the URL to the cast listener.
        if(localPlayerView.getVisibility() == View.VISIBLE) {
            toggleControls();
            releasePlayer();
            initializePlayer();
        } else {
            LoadPlayUrlDialogFragment.newInstance(this.playableItem.getChannelCastUrl(), delay, loadPlayableUrlTaskListener).show(getSupportFragmentManager(), "loadUrlDialog");
        }
    }

    /**
     * Stores the window index for the next build. Nulling player makes initializePlayer build a
     * new one and makes onLoadPlayableUrlSuccess drop late URLs.
     */
    protected void releasePlayer() {
        if (player != null) {
            playerWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // The button icon follows playWhenReady: pause while playing, play arrow while paused.
        ImageButton playPauseButton = findViewById(R.id.playPauseButton);
        if(playWhenReady) {
            playPauseButton.setImageResource(R.drawable.ic_action_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_action_play_arrow);
        }

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    protected void onApplicationConnected(CastSession castSession) {
        // Once a cast session connects, local playback stops and the stream goes to the receiver.
        super.onApplicationConnected(castSession);
        this.switchToLocalPlayer(false);
    }

    @Override
    protected void onApplicationDisconnected() {
        super.onApplicationDisconnected();
        // When the cast session ends, playback returns to the local player.
        this.switchToLocalPlayer(true);
    }

    protected DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        VellatroApplication vellatroApplication = (VellatroApplication) this.getApplication();
        // The application builds the factory; the shared meter is passed only when
        // useBandwidthMeter is true, otherwise null.
        return vellatroApplication.buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        VellatroApplication vellatroApplication = (VellatroApplication) this.getApplication();
        // Same as buildDataSourceFactory but returns the application's HTTP data source factory.
        return vellatroApplication.buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    protected void initializePlayer() {
        // A player is built only when none exists. It gets an adaptive track selector fed by the
        // shared meter, starts at the saved window, and needs a URL only when none is known and no
        // cast session exists.
        if (player == null) {
            TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            player.addListener(this);
            player.addListener(new PlayerEventListener());
            localPlayerView.setPlayer(player);
            player.seekToDefaultPosition(playerWindow);
            player.setPlayWhenReady(true);
            this.playerNeedsSource = this.currentVideoUri == null && this.isCastSessionUnavailable();
        }
        // The URL dialog here is created without a delay argument. With a known URL the media is
        // prepared with position and state reset. With a cast session and no URL, nothing is
        // prepared.
        if(this.playerNeedsSource) {
            LoadPlayUrlDialogFragment.newInstance(this.playableItem.getChannelCastUrl(), this).show(getSupportFragmentManager(), "loadUrlDialog");
        } else if(currentVideoUri != null) {
            MediaSource mediaSource = buildMediaSource(Uri.parse(this.currentVideoUri));
            player.prepare(mediaSource, true, true);
        }
        // The play/pause button is made visible each time this runs.
        findViewById(R.id.playPauseButton).setVisibility(View.VISIBLE);
    }

    protected MediaSource buildMediaSource(Uri uri) {
        // Every URL is treated as an HLS playlist and read through the shared data source factory.
        return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
    }

    private void updateView() {
        // Only the channel name is shown until the EPG cache has data for the channel and a
        // programme matches the delayed time.
        if(this.playableItem == null) return;
        TextView channelNameView = (TextView)findViewById(R.id.channelName);
        channelNameView.setText(this.playableItem.getName());
        CachedData.EpgCacheEntry epgCacheEntry = CachedData.getInstance().getEpgProgramme().get(this.playableItem);
        if(epgCacheEntry == null) return;
        // Picks the programme airing at the delayed time, so a stream running behind shows what is
        // really on screen.
        EpgProgramme currentEpgProgramme = epgCacheEntry.getCurrentProgramme(delay.getMinutes());
        if(currentEpgProgramme == null) return;
        boolean epgProgrammeChanged = !currentEpgProgramme.equals(currentProgramme);

        // The text, times and poster views are rebuilt only when the programme changes; progress
        // below is updated on every tick.
        if (epgProgrammeChanged) {
            currentProgramme = currentEpgProgramme;
            String title = currentProgramme.getTitle();
            String startTime = Utils.dateAsHmString(currentProgramme.getStartTime());
            String endTime = Utils.dateAsHmString(currentProgramme.getEndTime());
            TextView programmeTextView = (TextView) findViewById(R.id.programme);
            TextView programmeTitle = (TextView) findViewById(R.id.titleText);

            programmeTextView.setText(title);
            programmeTitle.setText(title);

            TextView description = (TextView) findViewById(R.id.descriptionText);
            description.setText(currentProgramme.getDescription());

            TextView startTimeTextView = (TextView) findViewById(R.id.startTime);
            startTimeTextView.setText(startTime);

            TextView endTimeTextView = (TextView) findViewById(R.id.endTime);
            endTimeTextView.setText(endTime);

            ImageView picture = (ImageView) findViewById(R.id.programmePosterImage);
            // A poster is loaded only for a non-blank image URL; otherwise the image view is
            // removed from the layout.
            if (currentProgramme.getImageUrl() != null && currentProgramme.getImageUrl().trim().length() > 0) {
                picture.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(currentProgramme.getImageUrl(), picture, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        double ratio;

                        double height = loadedImage.getHeight();
                        double width = loadedImage.getWidth();

                        // A 400x600 image gives ratio 1.5, so a view 200 px wide becomes 300 px
                        // tall.
                        ratio = height / width;

                        // keep the poster's aspect ratio at the view's width
                        view.getLayoutParams().height = (int) Math.round(view.getLayoutParams().width * ratio);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                picture.setVisibility(View.GONE);
            }
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        // Whole minutes since the pause, by integer division: 150 seconds paused counts as 2.
        long minutesAfterPause = pauseTime != null ? (calendar.getTimeInMillis() - pauseTime.getTimeInMillis()) / (60 * 1000) : 0;
        // Moves the clock back by the delay plus the pause minutes; Calendar rolls a negative
        // minute into the previous hour, so 10:05 with a 10-minute delay becomes 09:55.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - delay.getMinutes() - (int) minutesAfterPause);

        long length = (currentEpgProgramme.getEndTime().getTime() - currentEpgProgramme.getStartTime().getTime()) / 1000;
        long progress = (calendar.getTime().getTime() - currentEpgProgramme.getStartTime().getTime()) / 1000;

        // For a 3600 s programme with progress 900 s, percentage is 25 and the remaining 2700 s go
        // to timeFromSeconds.
        long percentage = Math.round(progress * 100.0 / length);
        String time = Utils.timeFromSeconds(length - progress);

        TextView progressTimer = (TextView)findViewById(R.id.progressTime);
        progressTimer.setText(time);

        SeekBar progressBar = (SeekBar)findViewById(R.id.progressBar);
        // Progress set here has fromUser false, so the seek bar listener ignores it.
        progressBar.setProgress((int)percentage);
    }

    /**
     * Showing animates every translation back to 0. Hiding moves the top bar up by its height, the
     * bottom bar down by the top bar's height and the list left by its width, each over 500 ms.
     */
    private void toggleControls() {
        LinearLayout topControls = findViewById(R.id.topControls);
        LinearLayout bottomControls = findViewById(R.id.bottomControls);
        LinearLayout channelList = findViewById(R.id.channelList);

        float translateY = topControls.getHeight();
        float translateX = channelList.getWidth();

        if(hiddenControls) {
            topControls.animate().translationYBy(translateY).translationY(0).setDuration(500);
            bottomControls.animate().translationYBy(-translateY).translationY(0).setDuration(500);
            channelList.animate().translationXBy(translateX).translationX(0).setDuration(500);
        } else {
            topControls.animate().translationYBy(0).translationY(-translateY).setDuration(500);
            bottomControls.animate().translationYBy(0).translationY(translateY).setDuration(500);
            channelList.animate().translationXBy(0).translationX(-translateX).setDuration(500);
        }

        hiddenControls = !hiddenControls;
    }

    private void switchToLocalPlayer(boolean useLocalPlayer) {
        ImageButton playPauseButton = findViewById(R.id.playPauseButton);
        // Either way the stream plays live from here on.
        this.delay = new Delay();
        if(useLocalPlayer) {
            // Returning to the local player forces a fresh URL, then shows the player, the button
            // and the controls.
            this.playerNeedsSource = true;
            initializePlayer();
            localPlayerView.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.VISIBLE);
            toggleControls();
        } else {
            // For casting, local playback stops and its views are hidden, and the live URL goes to
            // the cast listener.
            player.stop();
            localPlayerView.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);
            LoadPlayUrlDialogFragment.newInstance(playableItem.getChannelCastUrl(), new Delay(), loadPlayableUrlTaskListener).show(getSupportFragmentManager(), "loadUrlDialog");
        }
    }
}
