/*
 * Tests the radio screen opened from the TV screen's drawer: switching groups with the next-group
 * button, playing and stopping a station, the stream title shown in the playing row, and which
 * group a new login starts on. Station names are read from the ListView's laid-out children. The
 * ExoPlayer is reached by reflection through the activity's private player field. The group
 * switcher keeps its current index in a static that outlives a test, so tearDown sets it back to 0
 * after closing the driver, and every test starts on the first group.
 */
package com.vellatro.kugotv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.vellatro.kugotv.AppDriver;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.fragments.SwitchRadioGroupFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The radio screen from the drawer of the TV screen. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        AppDriver.firstRunDone();
    }

    @After
    public void tearDown() throws Exception {
        driver.close();
        // The group switcher keeps its place in a static, which a new app process starts afresh.
        Field data = SwitchRadioGroupFragment.class.getDeclaredField("DATA");
        data.setAccessible(true);
        // DATA is static, so get(null) reads it without an instance; its int field
        // currentGroupIndex is the one reset below.
        Field index = data.getType().getDeclaredField("currentGroupIndex");
        index.setAccessible(true);
        index.setInt(data.get(null), 0);
    }

    @Test
    public void groupsListStationsAndAStationPlaysAndPauses() throws Exception {
        RadioListActivity radio = openRadio();
        final ListView list = (ListView) radio.findViewById(R.id.radioListView);
        // The first group opens first, listing its two stations in this order.
        assertEquals("POP", text(radio.findViewById(R.id.radioGroupName)));
        assertEquals(Arrays.asList("Kugo Hits", "Kugo Dance"), stations(list));

        // The next group's rows arrive asynchronously, so the test waits for the row count to drop
        // to one.
        radio.findViewById(R.id.nextGroupButton).performClick();
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() {
                return stations(list).size() == 1;
            }
        });
        assertEquals("TALK", text(radio.findViewById(R.id.radioGroupName)));
        assertEquals(Collections.singletonList("Kugo Talk"), stations(list));

        // The row is kept because the same view shows the stream title and holds the button that
        // both plays and stops.
        final View row = list.getChildAt(0);
        row.findViewById(R.id.playButton).performClick();
        // Read after the click, so the checks see the media source that the click prepared.
        SimpleExoPlayer player = player(radio);
        assertEquals("http://ott.provider.example/radio/303.mp3", player.getMediaSource().getUri().toString());
        assertTrue(player.getPlayWhenReady());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        awaitStreamTitle(row, "Kugo Talk - Morning Show");

        // A second click on the playing row's button returns the player to STATE_IDLE.
        row.findViewById(R.id.playButton).performClick();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void stationOfAnotherGroupPlaysAfterTheFirstGroupsStation() throws Exception {
        // Row 1 does not exist in the next group, which has one station, so the station playing
        // before the switch sits in a row that disappears.
        playNextGroupsStationAfter(1, "Kugo Dance - Night Mix");
    }

    @Test
    public void stationOfTheNextGroupPlaysFromTheRowOfThePlayingStation() throws Exception {
        // Row 0 is also the next group's only row, so this covers a row that changes from one
        // group's playing station to another's.
        playNextGroupsStationAfter(0, "Kugo Hits - Summer Song");
    }

    /** Plays the first group's station in the row, then the next group's only station from the first row. */
    private void playNextGroupsStationAfter(int row, String streamTitle) throws Exception {
        RadioListActivity radio = openRadio();
        ListView list = (ListView) radio.findViewById(R.id.radioListView);
        list.getChildAt(row).findViewById(R.id.playButton).performClick();
        awaitStreamTitle(list.getChildAt(row), streamTitle);

        radio.findViewById(R.id.nextGroupButton).performClick();
        // Runs the main looper's queued work so the next group's row is in place before row 0 is
        // clicked, without a waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.playButton).performClick();
        // Whichever station played before, the player must now hold the next group's station.
        assertEquals("http://ott.provider.example/radio/303.mp3", player(radio).getMediaSource().getUri().toString());
        awaitStreamTitle(list.getChildAt(0), "Kugo Talk - Morning Show");
    }

    @Test
    public void nextLoginWithFewerGroupsStartsAtItsFirstGroup() throws Exception {
        openRadio().findViewById(R.id.nextGroupButton).performClick();
        // Logs out by sending MainActivity.LOGOUT_ACTION through the local broadcast manager
        // instead of using the drawer. It then lets the loader and its next activity start before
        // the second login.
        LocalBroadcastManager.getInstance(AppDriver.app()).sendBroadcast(new Intent(MainActivity.LOGOUT_ACTION));
        driver.follow(LoaderActivity.class);
        driver.awaitStarted();
        RadioListActivity radio = openRadio("basic", "basic1234");
        // After the other user's login the switcher shows the first group again, although the
        // previous session had moved to the second.
        assertEquals("POP", text(radio.findViewById(R.id.radioGroupName)));
    }

    private RadioListActivity openRadio() {
        return openRadio(AppDriver.USER, AppDriver.PASSWORD);
    }

    private RadioListActivity openRadio(String user, String password) {
        MainActivity main = driver.loginAndSync(user, password, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuItemRadio, 0);
        return driver.follow(RadioListActivity.class);
    }

    private static void awaitStreamTitle(final View row, final String title) {
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() {
                View streamTitle = row.findViewById(R.id.streamTitle);
                // The view must be shown as well as hold the text, since a hidden view can still
                // carry a title.
                return streamTitle.isShown() && text(streamTitle).equals(title);
            }
        });
    }

    private static SimpleExoPlayer player(RadioListActivity radio) throws Exception {
        Field field = RadioListActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        // Throws if the field does not exist; returns null while the activity has not set it.
        return (SimpleExoPlayer) field.get(radio);
    }

    /**
     * Counts only laid-out children, so stations outside the laid-out rows are not included.
     */
    private static List<String> stations(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i).findViewById(R.id.radioChannelText)));
        }
        return names;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
