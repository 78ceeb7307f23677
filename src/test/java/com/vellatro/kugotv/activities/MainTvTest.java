/*
 * Exercises the TV main screen against the JSON data served by driver.server: group tabs with
 * Favorites first, channel rows that show the programme running now, search filtering and a
 * PIN-guarded group. Tests either edit that JSON before logging in or edit the channel database
 * after syncing. They then poll with AppDriver.waitUntil, because current programmes, search
 * results and the PIN dialog appear asynchronously. Helpers build rows straight from the adapter,
 * type a PIN into the dialog, and list the programme titles that the served data makes current at
 * this minute.
 */
package com.vellatro.kugotv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vellatro.kugotv.AppDriver;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.dbstore.ChannelRepo;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.data.models.Channel;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TV screen: group tabs with Favorites first, channels with their current programme, search, the PIN. */
@RunWith(RobolectricTestRunner.class)
public class MainTvTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        AppDriver.firstRunDone();
    }

    @After
    public void tearDown() throws Exception {
        driver.close();
    }

    @Test
    public void showsGroupsWithFavoritesFirstAndSearches() {
        driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
        // Channel 104 is marked as a favourite in the database after syncing.
        ChannelRepo channels = ChannelsDatabase.getInstance(AppDriver.app()).getChannelRepo();
        Channel sport = channels.findOne(104);
        sport.setFavorite(true);
        channels.update(sport);
        // Clearing the in-memory cache makes the restarted MainActivity read the favourite from
        // the database instead of lists cached before the update.
        CachedData.getInstance().clearAllData();
        // Starts MainActivity anew by its intent action, so its tabs are built after the favourite
        // has been stored.
        MainActivity main = (MainActivity) driver.start(new Intent(MainActivity.INTENT_FILTER_ACTION));

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        String[] names = {"Favorites", "News", "Sport", "Late Night"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabText)).getText().toString());
        }
        final ListView list = main.findViewById(R.id.channelListView);
        // Favorites is the tab selected first, and it holds only the one channel marked above.
        assertEquals(1, list.getAdapter().getCount());
        AppDriver.waitUntil(() -> row(list, 0, R.id.currentProgrammeText).length() > 0);
        assertEquals("Kugo Sport", row(list, 0, R.id.channelNameText));
        // substring(6) drops a six-character prefix of the shown text. The rest must be one of the
        // titles current now; at a handover titlesNow may return two titles, so contains is used.
        assertTrue(titlesNow(104).contains(row(list, 0, R.id.currentProgrammeText).substring(6)));

        tabs.getTabAt(1).select();
        // Tab 1 lists three channels before any search.
        assertEquals(3, list.getAdapter().getCount());
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menuItemSearch).getActionView();
        search.setQuery("info", false);
        // The query filters the open tab asynchronously; "info" must leave exactly one row.
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Kugo Info", row(list, 0, R.id.channelNameText));
    }

    @Test
    public void programmeBegunYesterdayIsStillCurrent() {
        // Minutes since local midnight; for example, 13:45 gives 13*60+45 = 825.
        int minute = LocalTime.now().toSecondOfDay() / 60;
        // Gives every channel one programme that starts at -60, an hour before midnight, and stops
        // an hour after now. The only current programme therefore began on the previous day.
        for (JsonNode channel : driver.server.data().get("channels")) {
            ((ObjectNode) channel).putArray("programmes").addObject().put("title", "Overnight").put("start", -60).put("stop", minute + 60);
        }
        ListView list = driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false).findViewById(R.id.channelListView);
        // endsWith, because the row shows the title after a prefix.
        AppDriver.waitUntil(() -> row(list, 0, R.id.currentProgrammeText).endsWith("Overnight"));
    }

    @Test
    public void adultGroupOpensOnlyWithThePin() {
        MainActivity main = driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ListView list = main.findViewById(R.id.channelListView);

        // Selecting tab 2 asks for the PIN in a dialog fragment tagged "dialog".
        tabs.getTabAt(2).select();
        AlertDialog dialog = pinDialog(main, "0000");
        // With the wrong PIN, the list stays at its three rows and the dialog stays up, which is
        // why its negative button can be clicked next.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(3, list.getAdapter().getCount());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dismissal happens asynchronously; after it, the selection must be back on tab 0 rather
        // than on the guarded tab.
        AppDriver.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        assertEquals(0, tabs.getSelectedTabPosition());

        tabs.getTabAt(2).select();
        // The right PIN opens the group, whose single channel is checked by name through the
        // adapter's item.
        pinDialog(main, "12345").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Late Club", ((Channel) list.getAdapter().getItem(0)).getName());
    }

    private static AlertDialog pinDialog(MainActivity main, String pin) {
        // The fragment is added after the tab selection, so the helper waits until the fragment
        // manager finds it under the tag "dialog".
        AppDriver.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog dialog = (AlertDialog) ((AppCompatDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.switchGroupPassword)).setText(pin);
        // Returns the dialog with the PIN typed in but not confirmed, so the caller chooses which
        // button to press.
        return dialog;
    }

    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row, independent of the ListView's
        // own children.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The stand-in's programmes of the channel that run now (minutes from local midnight; both ends, for a handover). */
    private List<String> titlesNow(int channelId) {
        List<String> titles = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        // Uses the same minute-of-day scale as the programme start and stop values; for example,
        // 07:05 gives 425.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (JsonNode channel : driver.server.data().get("channels")) {
            // Only the channel with the given id contributes; an id that matches no channel gives
            // an empty list.
            if (channel.get("id").asInt() == channelId) {
                for (JsonNode p : channel.get("programmes")) {
                    // Both bounds are inclusive, so when one programme stops at 600 and the next
                    // starts at 600, the minute 600 (10:00) returns both titles.
                    if (p.get("start").asInt() <= minute && minute <= p.get("stop").asInt()) {
                        titles.add(p.get("title").asText());
                    }
                }
            }
        }
        return titles;
    }
}
