/*
 * Drives the logged-in app under Robolectric through the channel screen, the player, catch-up and
 * Cast, asserting the stream URLs that the local ExoPlayer or the Cast receiver is given. Each
 * test gets a fresh AppDriver with the first-run choices made and Wi-Fi up, logs in to reach
 * MainActivity, and opens screens by tapping rows of its channel list. Helpers find rows by
 * channel id and wait on the main looper for a guide or a prepared stream before asserting. The
 * loading tests hold driver.server's lock while a step is taken, and tearDown closes the driver so
 * that the next test starts from empty caches.
 */
package com.vellatro.kugotv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.vellatro.kugotv.AppDriver;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.adapters.EpgListAdapter;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.EpgProgramme;
import com.vellatro.kugotv.fragments.SwitchEpgDateFragment;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel screen, the full-screen player, catch-up and casting on TV. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPlaybackTest {
    /**
     * Captures the two numbers of a time-shifted URL; delaySeconds combines them.
     */
    private static final Pattern DELAY = Pattern.compile("&delay=(\\d+)&seconds=(\\d+)");

    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        AppDriver.firstRunDone();
        // Without Wi-Fi the app asks before it plays, which would stall every stream wait below.
        AppDriver.onWifi();
    }

    /**
     * Kept out of setUp so that a test can edit the server's data first, as
     * playerTimeShiftsPausesAndZaps does.
     */
    private void login() {
        main = driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
    }

    @After
    public void tearDown() throws Exception {
        // Lets background guide loads finish, then stops the server and clears the cache and
        // database singleton, which would otherwise leak into the next test.
        driver.close();
    }

    @Test
    public void channelScreenShowsTheGuideByDateAndPlaysLive() {
        login();
        ChannelActivity screen = openChannel(row(101));
        assertStream(101, awaitStream(screen, null));

        ListView guide = screen.findViewById(R.id.epgListView);
        // Formatted as dd.MM.yyyy in English, the same form that onlyDay returns, so the days
        // compare as strings.
        String today = day(new Date());
        assertTrue(guide.getAdapter().getCount() > 0);
        assertEquals(today, onlyDay(guide.getAdapter()));

        screen.findViewById(R.id.prevEpgDateButton).performClick();
        String shown = onlyDay(guide.getAdapter());
        assertNotEquals(today, shown);
        // The cached guide is keyed by that same day string, and the list must hold every
        // programme of the shown day.
        assertEquals(CachedData.getInstance().getEpgProgramme().get(channel(row(101))).get(shown).size(), guide.getAdapter().getCount());
    }

    @Test
    public void channelScreenOpenedBeforeItsGuideShowsItWhenItArrives() {
        login();
        AppDriver.waitUntil(() -> CachedData.getInstance().getEpgProgramme().containsKey(channel(row(101))));
        // The guide is dropped from the cache after it has loaded, so the screen opens without one
        // and has to fill its list once the guide comes back.
        CachedData.getInstance().getEpgProgramme().remove(channel(row(101)));
        ListView list = main.findViewById(R.id.channelListView);
        // Taps the row directly, because openChannel would wait for the guide that was just
        // removed.
        list.performItemClick(list.getAdapter().getView(row(101), null, list), row(101), 0);
        ChannelActivity screen = driver.follow(ChannelActivity.class);

        ListView guide = screen.findViewById(R.id.epgListView);
        AppDriver.waitUntil(() -> guide.getAdapter().getCount() > 0);
        assertEquals(day(new Date()), onlyDay(guide.getAdapter()));
        screen.findViewById(R.id.prevEpgDateButton).performClick();
        assertNotEquals(day(new Date()), onlyDay(guide.getAdapter()));
    }

    @Test
    public void dateSwitcherAddedWithoutAChannelShowsNoDate() {
        login();
        ChannelActivity screen = openChannel(row(101));
        SwitchEpgDateFragment dates = new SwitchEpgDateFragment();
        screen.getFragmentManager().beginTransaction().add(R.id.channelFragmentContainer, dates).commitNow();
        // A switcher added without a channel has no dates to step to, so its next button stays
        // disabled.
        assertFalse(dates.getView().findViewById(R.id.nextEpgDateButton).isEnabled());
    }

    @Test
    public void playerTimeShiftsPausesAndZaps() {
        // The programme on air began at midnight, so there is always time to seek back into it.
        for (JsonNode channel : driver.server.data().path("channels")) {
            // stop is the current minute of the day plus 60; at 14:30 that is 870 + 60 = 930, an
            // hour from now. putArray replaces the channel's programmes with this one.
            if (channel.path("id").asInt() == 101) {
                ((ObjectNode) channel).putArray("programmes").addObject().put("title", "All Day")
                        .put("start", 0).put("stop", LocalTime.now().toSecondOfDay() / 60 + 60);
            }
        }
        login();
        PlayerActivity player = openPlayer();
        String live = awaitStream(player, null);
        assertStream(101, live);
        assertFalse(live, live.contains("delay"));

        // Seek back to the start of the programme on air.
        AppDriver.waitUntil(() -> ((SeekBar) player.findViewById(R.id.progressBar)).getProgress() > 1);
        SeekBar bar = player.findViewById(R.id.progressBar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // Calls the listener in the order of a real drag: touch, a user move to 0, then release.
        seek.onStartTrackingTouch(bar);
        seek.onProgressChanged(bar, 0, true);
        seek.onStopTrackingTouch(bar);
        EpgProgramme onAir = CachedData.getInstance().getEpgProgramme().get(channel(row(101))).getCurrentProgramme();
        String shifted = awaitStream(player, live);
        // The delay should equal the programme's age in seconds, within 5 s for the time the test
        // itself takes.
        assertEquals((System.currentTimeMillis() - onAir.getStartTime().getTime()) / 1000, delaySeconds(shifted), 5);

        View playPause = player.findViewById(R.id.playPauseButton);
        playPause.performClick();
        assertFalse(localPlayer(player).getPlayWhenReady());
        playPause.performClick();
        String resumed = awaitStream(player, shifted);
        // Resuming after the pause must reload with roughly 8 s more delay than the shifted
        // stream, within 2 s.
        assertEquals(delaySeconds(shifted) + 8, delaySeconds(resumed), 2);
        assertTrue(localPlayer(player).getPlayWhenReady());

        zapTo(player, 102);
        assertStream(102, awaitStream(player, resumed));
    }

    @Test
    public void playerGivenAnotherChannelPlaysIt() {
        login();
        PlayerActivity player = openPlayer();
        String live = awaitStream(player, null);
        // Pauses and resumes around the new intent, as the system does when an activity receives
        // onNewIntent, so the player must switch to channel 102.
        driver.controller(player).pause().newIntent(new Intent(PlayerActivity.INTENT_FILTER_ACTION).putExtra("channel", channel(row(102)))).resume();
        assertStream(102, awaitStream(player, live));
    }

    @Test
    public void recreatedPlayerKeepsTheChannelZappedTo() {
        login();
        PlayerActivity player = openPlayer();
        String live = awaitStream(player, null);
        zapTo(player, 102);
        String zapped = awaitStream(player, live);
        // awaitStream with null takes the first URL that the recreated instance prepares, which
        // must be the zapped channel's and not the one from the original tap.
        assertEquals(zapped, awaitStream(driver.controller(player).recreate().get(), null));
    }

    @Test
    public void catchupPlaysAPastProgrammeFromTheChosenTime() {
        login();
        ChannelActivity screen = openChannel(row(101));
        awaitStream(screen, null);
        ListView guide = screen.findViewById(R.id.epgListView);
        // Falls back to yesterday's guide when no programme of today is old enough.
        int row = pastRow(screen, guide);
        EpgProgramme programme = (EpgProgramme) guide.getAdapter().getItem(row);
        guide.performItemClick(guide.getAdapter().getView(row, null, guide), row, 0);

        CatchupActivity catchup = driver.follow(CatchupActivity.class);
        // The chosen time is stepped back twice and forward once, a net step of one; the expected
        // delay below adds 60 s for it.
        catchup.findViewById(R.id.decTimeButton).performClick();
        catchup.findViewById(R.id.decTimeButton).performClick();
        catchup.findViewById(R.id.incTimeButton).performClick();
        catchup.findViewById(R.id.playButton).performClick();

        PlayerActivity player = driver.follow(PlayerActivity.class);
        String url = awaitStream(player, null);
        assertStream(101, url);
        // Delay is the programme's age plus that 60 s; for a programme begun 600 s ago the URL
        // must ask for about 660 s.
        long wanted = (System.currentTimeMillis() - programme.getStartTime().getTime()) / 1000 + 60;
        assertEquals(wanted, delaySeconds(url), 5);
    }

    @Test
    public void castSessionTakesOverAndHandsBack() {
        login();
        PlayerActivity player = openPlayer();
        String live = awaitStream(player, null);

        player.findViewById(R.id.mediaRouteButton).performClick();
        SessionManager sessions = CastContext.getSharedInstance(player).getSessionManager();
        // Once the receiver has media, the local view must be hidden and the local player left
        // idle.
        AppDriver.waitUntil(() -> sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo() != null);
        assertStream(101, sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentId());
        assertEquals(View.GONE, player.findViewById(R.id.localPlayerView).getVisibility());
        assertEquals(Player.STATE_IDLE, localPlayer(player).getPlaybackState());

        // Ending the session must hand playback back: the local player prepares the same live URL
        // again and plays it.
        sessions.endCurrentSession(true);
        AppDriver.waitUntil(() -> localPlayer(player).getPlaybackState() == Player.STATE_READY);
        assertEquals(live, localPlayer(player).getMediaSource().getUri().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.localPlayerView).getVisibility());
        assertTrue(localPlayer(player).getPlayWhenReady());
    }

    @Test
    public void guidePlayButtonCastsTheProgrammeDuringASession() {
        login();
        ChannelActivity screen = openChannel(row(101));
        awaitStream(screen, null);
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_item).getActionView().performClick();
        RemoteMediaClient receiver = CastContext.getSharedInstance(screen).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        AppDriver.waitUntil(() -> receiver.getMediaInfo() != null);
        assertStream(101, receiver.getMediaInfo().getContentId());

        ListView guide = screen.findViewById(R.id.epgListView);
        int row = pastRow(screen, guide);
        EpgProgramme programme = (EpgProgramme) guide.getAdapter().getItem(row);
        String live = receiver.getMediaInfo().getContentId();
        // During a session, a guide row's play button recasts a time-shifted URL instead of
        // opening another activity, which the empty started-activity queue at the end confirms.
        guide.getAdapter().getView(row, null, guide).findViewById(R.id.epgPlayButton).performClick();
        AppDriver.waitUntil(() -> !receiver.getMediaInfo().getContentId().equals(live));
        assertEquals((System.currentTimeMillis() - programme.getStartTime().getTime()) / 1000,
                delaySeconds(receiver.getMediaInfo().getContentId()), 5);
        assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void castSessionBegunWhileTheStreamLoadsTakesOver() {
        login();
        ChannelActivity screen = openWhileLoading(s -> ((Toolbar) s.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.media_route_item).getActionView().performClick());
        assertStream(101, awaitCast(screen));
    }

    @Test
    public void landscapeCastSessionBegunWhileTheStreamLoadsHidesPlayPause() {
        login();
        // The landscape layout has its own route button in the screen's views, so it is tapped
        // there rather than in the toolbar menu.
        RuntimeEnvironment.setQualifiers("+land");
        ChannelActivity screen = openWhileLoading(s -> s.findViewById(R.id.mediaRouteButton).performClick());
        assertStream(101, awaitCast(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.playPauseButton).getVisibility());
    }

    @Test
    public void channelScreenTurnedWhileTheStreamLoadsPlaysOn() {
        login();
        // Recreated while the first request is still unanswered; the stream is then read from the
        // new instance that the controller holds.
        ChannelActivity screen = openWhileLoading(s -> {
            RuntimeEnvironment.setQualifiers("+land");
            driver.controller(s).recreate();
        });
        assertStream(101, awaitStream(driver.controller(screen).get(), null));
    }

    @Test
    public void channelScreenLeftWhileTheStreamLoadsPlaysOnItsReturn() {
        login();
        ChannelActivity screen = openWhileLoading(s -> driver.controller(s).pause().stop());
        // Waits until the loading dialog is gone while the screen is stopped, then brings the
        // screen back, where the stream must still be played.
        AppDriver.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("loadUrlDialog") == null);
        driver.controller(screen).restart().resume();
        assertStream(101, awaitStream(screen, null));
    }

    @Test
    public void playerLeftWhileTheStreamLoadsPlaysOnItsReturn() {
        login();
        final Channel channel = channel(row(101));
        AppDriver.waitUntil(() -> CachedData.getInstance().getEpgProgramme().containsKey(channel));
        PlayerActivity player;
        // The guide is awaited before the lock is taken, so openPlayer's own wait for it is
        // already met while the lock is held.
        synchronized (driver.server) {
            player = openPlayer();
            driver.controller(player).pause().stop();
        }
        AppDriver.waitUntil(() -> player.getSupportFragmentManager().findFragmentByTag("loadUrlDialog") == null);
        driver.controller(player).restart().resume();
        assertStream(101, awaitStream(player, null));
    }

    /** Opens channel 101's screen and takes the step on it before the stand-in answers its first request. */
    private ChannelActivity openWhileLoading(Consumer<ChannelActivity> step) {
        final Channel channel = channel(row(101));
        // Same order as in the player test above: the guide is loaded first, since openChannel
        // waits for it inside the lock.
        AppDriver.waitUntil(() -> CachedData.getInstance().getEpgProgramme().containsKey(channel));
        synchronized (driver.server) {
            ChannelActivity screen = openChannel(row(101));
            step.accept(screen);
            return screen;
        }
    }

    private static String awaitCast(Activity activity) {
        // Reads the current session once, so a session must already exist when this is called.
        RemoteMediaClient receiver = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        AppDriver.waitUntil(() -> receiver.getMediaInfo() != null);
        return receiver.getMediaInfo().getContentId();
    }

    /**
     * Rows index the adapter of the group currently shown, not the full channel set.
     */
    private Channel channel(int row) {
        return (Channel) ((ListView) main.findViewById(R.id.channelListView)).getAdapter().getItem(row);
    }

    /** The row of the channel in the list of the group shown. */
    private int row(int id) {
        return row(((ListView) main.findViewById(R.id.channelListView)).getAdapter(), id);
    }

    private static int row(ListAdapter channels, int id) {
        for (int i = 0; i < channels.getCount(); i++) {
            if (((Channel) channels.getItem(i)).getId() == id) {
                return i;
            }
        }
        // Fails the test if the shown group lacks the channel, rather than returning a bad row.
        throw new AssertionError("no row for channel " + id);
    }

    /** Taps the channel's row in the player's side list. */
    private static void zapTo(PlayerActivity player, int channel) {
        ListView side = player.findViewById(R.id.channelListView);
        // The side list has its own adapter, so the row is looked up there and not in
        // MainActivity's list.
        int row = row(side.getAdapter(), channel);
        side.performItemClick(side.getAdapter().getView(row, null, side), row, 0);
    }

    /** Taps a row of the channel list once its programme guide has arrived. */
    private ChannelActivity openChannel(int row) {
        final Channel channel = channel(row);
        AppDriver.waitUntil(() -> CachedData.getInstance().getEpgProgramme().containsKey(channel));
        ListView list = main.findViewById(R.id.channelListView);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        return driver.follow(ChannelActivity.class);
    }

    /** Presses the play button of the first row of the channel list. */
    private PlayerActivity openPlayer() {
        // Uses channel 101's row and taps that row's own play button, which goes straight to the
        // player instead of the channel screen.
        final int row = row(101);
        final Channel channel = channel(row);
        AppDriver.waitUntil(() -> CachedData.getInstance().getEpgProgramme().containsKey(channel));
        ListView list = main.findViewById(R.id.channelListView);
        list.getAdapter().getView(row, null, list).findViewById(R.id.playButton).performClick();
        return driver.follow(PlayerActivity.class);
    }

    private static void assertStream(int channel, String url) {
        // Checks only the fixed prefix through the token parameter, so live and time-shifted URLs
        // of the channel both pass.
        assertTrue(url, url.startsWith("http://ott.provider.example/live/" + channel + ".m3u8?token="));
    }

    private static SimpleExoPlayer localPlayer(Activity activity) {
        return (SimpleExoPlayer) ((PlayerView) activity.findViewById(R.id.localPlayerView)).getPlayer();
    }

    /** Waits until the local player is prepared with a stream other than the one given, and answers it. */
    private static String awaitStream(final Activity activity, final String other) {
        final String[] uri = new String[1];
        AppDriver.waitUntil(() -> {
            SimpleExoPlayer player = localPlayer(activity);
            // A missing player or media source counts as not ready yet; other is null to take the
            // first URL, or a previous URL to wait for a new one.
            uri[0] = player == null || player.getMediaSource() == null ? null : player.getMediaSource().getUri().toString();
            return uri[0] != null && !uri[0].equals(other);
        });
        return uri[0];
    }

    /** The delay that a stream URL was asked for, in seconds (the app sends the minutes plus one). */
    private static long delaySeconds(String url) {
        Matcher matcher = DELAY.matcher(url);
        assertTrue(url, matcher.find());
        // The minutes field carries one extra, so delay=6&seconds=30 gives (6 - 1) * 60 + 30 = 330
        // seconds.
        return (Long.parseLong(matcher.group(1)) - 1) * 60 + Long.parseLong(matcher.group(2));
    }

    private static String day(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(date);
    }

    /** The one start day of all the programmes listed. */
    private static String onlyDay(ListAdapter adapter) {
        // Needs at least one row; the loop fails the test if any programme starts on another day.
        String day = day(((EpgProgramme) adapter.getItem(0)).getStartTime());
        for (int i = 1; i < adapter.getCount(); i++) {
            assertEquals(day, day(((EpgProgramme) adapter.getItem(i)).getStartTime()));
        }
        return day;
    }

    /** A programme that started over two minutes ago and can be caught up: today's or else yesterday's. */
    private static int pastRow(Activity screen, ListView guide) {
        int row = pastRow(guide);
        // -1 means no row of today qualifies, so the guide is stepped back once; the result may
        // still be -1.
        if (row < 0) {
            screen.findViewById(R.id.prevEpgDateButton).performClick();
            row = pastRow(guide);
        }
        return row;
    }

    private static int pastRow(ListView guide) {
        for (int i = 0; i < guide.getAdapter().getCount(); i++) {
            View row = guide.getAdapter().getView(i, null, guide);
            EpgProgramme programme = (EpgProgramme) guide.getAdapter().getItem(i);
            // The holder's clickable flag set by the adapter decides which rows can be caught up;
            // 120000 ms is the two-minute margin.
            if (((EpgListAdapter.ViewHolder) row.getTag()).clickable
                    && programme.getStartTime().getTime() < System.currentTimeMillis() - 120000) {
                return i;
            }
        }
        return -1;
    }
}
