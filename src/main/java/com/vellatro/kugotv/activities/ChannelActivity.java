package com.vellatro.kugotv.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastSession;
import com.google.common.base.Function;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.activities.base.CastAwareActivity;
import com.vellatro.kugotv.activities.base.TvCastAwareActivity;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.Delay;
import com.vellatro.kugotv.data.models.EpgProgramme;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.data.tasks.PlayableUrlTask;
import com.vellatro.kugotv.dialogs.LoadPlayUrlDialogFragment;
import com.vellatro.kugotv.fragments.SwitchEpgDateFragment;
import com.vellatro.kugotv.fragments.channel.ChannelLandModeFragment;
import com.vellatro.kugotv.fragments.channel.ChannelPortModeFragment;

/**
 * The screen of one channel, started with the extras "channel" and "group". In portrait it shows
 * ChannelPortModeFragment (the player above the channel's programme guide) under a toolbar with the
 * cast button and the EPG date switcher; in landscape ChannelLandModeFragment, the full-screen
 * player with the group's channel list. The channel and delay the fragments report are kept here,
 * so a rotation carries them over, and a cast session plays them on the receiver.
 */
public class ChannelActivity extends TvCastAwareActivity implements
        ChannelPortModeFragment.OnChannelPortModeFragmentListener,
        ChannelLandModeFragment.OnChannelLandModeFragmentListener {

    public static final String INTENT_FILTER_ACTION = ChannelActivity.class.getCanonicalName() + ".DISPLAY";

    private Group group;
    private Delay delay = new Delay();

    private final PlayableUrlTask.LoadPlayableUrlTaskListener loadPlayableUrlTaskListener =
            new CastAwareActivity.LoadPlayableUrlAndStartCastPlaybackListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        // After a rotation the saved values win over the extras, because the landscape fragment
        // may have switched the channel.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        this.playableItem = (Channel) bundle.getSerializable("channel");
        this.group = (Group) bundle.getSerializable("group");
        if (bundle.containsKey("delay")) {
            this.delay = (Delay) bundle.getSerializable("delay");
        }

        Fragment fragment;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fragment = ChannelLandModeFragment.newInstance(playableItem, group, delay);
        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setTitle(playableItem.getName());
            fragment = ChannelPortModeFragment.newInstance(playableItem, delay);
        }
        // replace also drops the other orientation's fragment that a rotation restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.channelFragmentContainer, fragment)
                .commitNow();

        // The date switcher is a framework fragment of the portrait layout; it shows the guide's
        // dates of the channel in the portrait fragment. After a rotation to landscape the
        // framework keeps it, but does not create it until the portrait layout holds it again.
        if (fragment instanceof ChannelPortModeFragment) {
            SwitchEpgDateFragment switchEpgDateFragment =
                    (SwitchEpgDateFragment) getFragmentManager().findFragmentById(R.id.switchEpgDateFragment);
            switchEpgDateFragment.setChannel(playableItem);
            switchEpgDateFragment.setListener((ChannelPortModeFragment) fragment);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_channel, menu);
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu, R.id.media_route_item);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("channel", playableItem);
        outState.putSerializable("group", group);
        outState.putSerializable("delay", delay);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onApplicationConnected(CastSession castSession) {
        super.onApplicationConnected(castSession);
        // The fragments release their local player when the session starts; the receiver takes
        // over the channel at the current delay.
        castChannel();
    }

    /**
     * A programme row of the guide opens the catch-up screen for it.
     */
    @Override
    public void onProgrammeChanged(Channel channel, EpgProgramme programme, @Nullable Function<Boolean, Void> callback) {
        Intent intent = new Intent(CatchupActivity.INTENT_FILTER_ACTION);
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel", channel);
        bundle.putSerializable("programme", programme);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Plays the programme from its start: on the receiver while a cast session is active,
     * otherwise through the portrait fragment, which opens the full-screen player.
     */
    @Override
    public void onPlayButtonClicked(Channel channel, EpgProgramme programme) {
        if (isCastSessionUnavailable()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.channelFragmentContainer);
            if (fragment instanceof ChannelPortModeFragment) {
                ((ChannelPortModeFragment) fragment).onPlayButtonClicked(channel, programme);
            }
        } else {
            this.playableItem = channel;
            LoadPlayUrlDialogFragment.newInstance(channel.getChannelCastUrl(), Delay.fromNow(programme.getStartTime()), loadPlayableUrlTaskListener)
                    .show(getSupportFragmentManager(), "loadUrlDialog");
        }
    }

    /**
     * The landscape fragment's list picked another channel; it starts live. The fragment always
     * switches to it itself (false); while a cast session is active it builds no local player and
     * the receiver gets the channel instead.
     */
    @Override
    public void onChannelChanged(Channel channel, @Nullable Function<Boolean, Void> callback) {
        this.playableItem = channel;
        this.delay = new Delay();
        if (!isCastSessionUnavailable()) {
            castChannel();
        }
        if (callback != null) {
            callback.apply(false);
        }
    }

    /**
     * The landscape fragment's seek bar chose another delay. While a cast session is active the
     * receiver gets the channel at that delay, and the callback hears true; otherwise it hears
     * false and the fragment loads the delayed stream itself.
     */
    @Override
    public void onPlaybackDelayChanged(Delay delay, @Nullable Function<Boolean, Void> callback) {
        this.delay = delay;
        boolean cast = !isCastSessionUnavailable();
        if (cast) {
            castChannel();
        }
        if (callback != null) {
            callback.apply(cast);
        }
    }

    /**
     * The landscape fragment's focus-out button leaves the channel screen, as the full-screen
     * player's button of the same name does.
     */
    @Override
    public void onFocusOutButton() {
        finish();
    }

    /**
     * Loads the channel's cast URL at the current delay and hands it to the cast session.
     */
    private void castChannel() {
        LoadPlayUrlDialogFragment.newInstance(playableItem.getChannelCastUrl(), delay, loadPlayableUrlTaskListener)
                .show(getSupportFragmentManager(), "loadUrlDialog");
    }
}
