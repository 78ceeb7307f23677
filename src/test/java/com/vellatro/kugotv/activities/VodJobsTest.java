/*
 * Robolectric tests of the video club, reached from the drawer of MainActivity. They cover home
 * screen rows, a group grid with search, screens left while loading, movie and series details,
 * favourites, playback through ExoPlayer, resuming from a position, a failing stream address and
 * casting. Each test logs in and syncs through AppDriver, opens the home screen and walks screens
 * with driver.follow. Helpers find rows by their visible titleText views and climb to the row to
 * click it. Going Back is modelled by moving both activities' lifecycles by hand. Loading is
 * asynchronous, so results are awaited with AppDriver.waitUntil polling a condition instead of
 * fixed delays. The class config fixes the screen qualifiers for every test.
 */
package com.vellatro.kugotv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.vellatro.kugotv.AppDriver;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.fragments.SwitchVodGroupFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The video club and casting a movie, from the drawer of the TV screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class VodJobsTest {
    /**
     * A new driver for each test, closed in tearDown.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        AppDriver.firstRunDone();
        AppDriver.onWifi();
    }

    @After
    public void tearDown() throws Exception {
        driver.close();
    }

    @Test
    public void homeShowsCatalogueRowsAndRecent() {
        VodHomeActivity home = openHome();
        final View recent = home.findViewById(R.id.recentlyAddedView);
        // The recent row loads on its own and stays hidden until then, so its titles are read only
        // once it is visible.
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() {
                return recent.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(Arrays.asList("Storm Front", "Harbour Lights", "Night Shift", "The Long Road"), titles(recent));
        // All movies lists both groups in group order: the three titles of the first group, then
        // those of the second, as the compact lists below show.
        assertEquals(Arrays.asList("The Long Road", "Night Shift", "Laugh Track", "Storm Front", "Little Fox", "Harbour Lights"),
                titles(home.findViewById(R.id.allMoviesView)));
        // With nothing marked favourite and nothing played yet, both rows stay gone.
        assertEquals(View.GONE, home.findViewById(R.id.favoriteMoviesView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.watchAgainLayout).getVisibility());
        ViewGroup groups = (ViewGroup) home.findViewById(R.id.compactListsLayout);
        // One compact list per video group, and the server data has two groups.
        assertEquals(2, groups.getChildCount());
        assertEquals("Movies", text(groups.getChildAt(0), R.id.compactListTitle));
        assertEquals(Arrays.asList("The Long Road", "Night Shift", "Laugh Track"), titles(groups.getChildAt(0)));
        assertEquals("Series & Family", text(groups.getChildAt(1), R.id.compactListTitle));
        assertEquals(Arrays.asList("Storm Front", "Little Fox", "Harbour Lights"), titles(groups.getChildAt(1)));
    }

    @Test
    public void viewAllOfGroupShowsGridAndSearchNarrowsIt() {
        VodHomeActivity home = openHome();
        ((ViewGroup) home.findViewById(R.id.compactListsLayout)).getChildAt(1).findViewById(R.id.viewAllButton).performClick();
        // The view-all button of the second compact list opens that group as a grid.
        VodListActivity list = driver.follow(VodListActivity.class);
        final View grid = list.findViewById(R.id.vodListView);
        // The grid fills after the activity starts, so the test waits for all three titles.
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() {
                return titles(grid).size() == 3;
            }
        });
        assertEquals(Arrays.asList("Storm Front", "Little Fox", "Harbour Lights"), titles(grid));

        MenuItem search = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuItemSearch);
        // The action view is expanded first so the SearchView is attached; setQuery without submit
        // filters as typed.
        search.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("fox", false);
        // The lowercase query "fox" must still match "Little Fox", so the filter has to ignore
        // case.
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() {
                return titles(grid).equals(Collections.singletonList("Little Fox"));
            }
        });
    }

    @Test
    public void recentListsLeftWhileLoadingFillOnReturn() {
        MainActivity main = driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
        VodHomeActivity home;
        // The stand-in answers nothing while each screen is left.
        synchronized (driver.server) {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuItemVideoClub, 0);
            home = driver.follow(VodHomeActivity.class);
            driver.controller(home).pause();
        }
        // Once resumed, the screen must still show rows whose loading finished while it was in the
        // background.
        driver.controller(home).resume();
        View recent = home.findViewById(R.id.recentlyAddedView);
        AppDriver.waitUntil(() -> recent.getVisibility() == View.VISIBLE);
        VodListActivity list;
        synchronized (driver.server) {
            recent.findViewById(R.id.viewAllButton).performClick();
            list = driver.follow(VodListActivity.class);
            driver.controller(list).pause();
        }
        driver.controller(list).resume();
        // The recent view-all grid must reach the same four titles the recent row shows on the
        // home screen.
        AppDriver.waitUntil(() -> titles(list.findViewById(R.id.vodListView)).size() == 4);
    }

    @Test
    public void movieShowsDetailsRelatedAndTogglesFavourite() {
        VodHomeActivity home = openHome();
        MovieActivity movie = openMovie(home, "The Long Road");
        assertEquals("The Long Road", text(movie.getWindow().getDecorView(), R.id.titleText));
        assertEquals("2019", text(movie.getWindow().getDecorView(), R.id.yearText));
        assertEquals("A. Berisha", text(movie.getWindow().getDecorView(), R.id.directorText));
        final View related = movie.findViewById(R.id.relatedMoviesView);
        // Related movies load after the details; the three expected titles leave out the movie
        // itself.
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() {
                return related.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(Arrays.asList("Night Shift", "Storm Front", "Harbour Lights"), titles(related));

        // Waiting for the menu title to read "remove" means the movie has become a favourite.
        toggleFavourite(movie, R.string.action_favorite_remove);
        backTo(movie, home);
        View favourites = home.findViewById(R.id.favoriteMoviesView);
        assertEquals(Collections.singletonList("The Long Road"), titles(favourites));

        movie = openMovie(home, "The Long Road");
        toggleFavourite(movie, R.string.action_favorite_add);
        backTo(movie, home);
        // With the only favourite removed, the row is hidden again, which the titles helper could
        // not tell from an empty row.
        assertEquals(View.GONE, favourites.getVisibility());
    }

    @Test
    public void seriesShowsEpisodesAndAnEpisodePlays() {
        VodHomeActivity home = openHome();
        // Harbour Lights is a series, so its row opens SeriesActivity instead of MovieActivity.
        clickRow(home.findViewById(R.id.allMoviesView), "Harbour Lights");
        SeriesActivity series = driver.follow(SeriesActivity.class);
        ViewGroup episodes = (ViewGroup) series.findViewById(R.id.episodes_list);
        assertEquals(3, episodes.getChildCount());
        // The second and third episodes cross from season 1 into season 2, so the labels come from
        // each episode's own season and number.
        assertEquals("Season 1, episode 2", text(episodes.getChildAt(1), R.id.episodeNumberText));
        assertEquals("Season 2, episode 1", text(episodes.getChildAt(2), R.id.episodeNumberText));
        episodes.getChildAt(1).performClick();
        VodPlayerActivity player = driver.follow(VodPlayerActivity.class);
        // The second episode plays as 702, and the address carries a token query parameter.
        assertTrue(awaitStream(player).contains("/vod/702.mp4?token="));
    }

    @Test
    public void movieWhoseAddressFailsShowsTheErrorAndCloses() {
        MovieActivity movie = openMovie(openHome(), "The Long Road");
        // The failure is set only after the movie screen opened, so only the play request for the
        // stream address fails.
        driver.server.fail("/vods/get_url");
        movie.findViewById(R.id.playButton).performClick();
        VodPlayerActivity player = driver.follow(VodPlayerActivity.class);
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Polls isFinishing because the player closes asynchronously after the dialog.
        AppDriver.waitUntil(player::isFinishing);
    }

    @Test
    public void seriesWithoutEpisodesSaysSoOnPlay() {
        ArrayNode items = (ArrayNode) driver.server.data().at("/vod_groups/1/items");
        // Removing 5, 4 and then 3 from the top down keeps each index pointing at the original
        // item. The three titles at 0 to 2 stay, so Harbour Lights still lists.
        items.remove(5);
        items.remove(4);
        items.remove(3);
        clickRow(openHome().findViewById(R.id.allMoviesView), "Harbour Lights");
        SeriesActivity series = driver.follow(SeriesActivity.class);
        series.findViewById(R.id.playButton).performClick();
        // The dialog is read at once, without waiting.
        assertEquals(series.getString(R.string.error_loading_movie), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void movieLeftAtAPositionResumesFromWatchAgain() {
        VodHomeActivity home = openHome();
        MovieActivity movie = openMovie(home, "The Long Road");
        movie.findViewById(R.id.playButton).performClick();
        VodPlayerActivity player = driver.follow(VodPlayerActivity.class);
        assertTrue(awaitStream(player).contains("/vod/501.mp4?token="));
        // 600000 ms is ten minutes into the movie.
        player(player).seekTo(600000);
        // The position is expected to be taken when the player is left with Back, before the home
        // screen comes back.
        backTo(player, movie);
        backTo(movie, home);

        View watchAgain = home.findViewById(R.id.continueWatchingRecyclerView);
        assertEquals(Collections.singletonList("The Long Road"), titles(watchAgain));
        watchAgain.findViewById(R.id.playButton).performClick();
        player = driver.follow(VodPlayerActivity.class);
        assertTrue(awaitStream(player).contains("/vod/501.mp4?token="));
        // An exact 600000 proves playback resumed from the kept position, not from the start.
        assertEquals(600000, player(player).getCurrentPosition());
    }

    @Test
    public void favouriteToggleAfterPlayingKeepsTheMovieInWatchAgain() {
        VodHomeActivity home = openHome();
        MovieActivity movie = openMovie(home, "The Long Road");
        movie.findViewById(R.id.playButton).performClick();
        VodPlayerActivity player = driver.follow(VodPlayerActivity.class);
        awaitStream(player);
        player(player).seekTo(600000);
        backTo(player, movie);
        toggleFavourite(movie, R.string.action_favorite_remove);
        backTo(movie, home);
        // Marking the movie favourite after playing must not drop it from the watch-again row; it
        // must show in both.
        assertEquals(Collections.singletonList("The Long Road"), titles(home.findViewById(R.id.continueWatchingRecyclerView)));
        assertEquals(Collections.singletonList("The Long Road"), titles(home.findViewById(R.id.favoriteMoviesView)));
    }

    @Test
    public void castSessionPlaysTheMovieOnTheReceiver() {
        MovieActivity movie = openMovie(openHome(), "Night Shift");
        MenuItem cast = ((Toolbar) movie.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_item);
        // Clicking the route button is expected to open a cast session, so getCurrentCastSession
        // below is not null.
        MenuItemCompat.getActionView(cast).performClick();
        movie.findViewById(R.id.playButton).performClick();
        final RemoteMediaClient client = CastContext.getSharedInstance(movie).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() {
                return client.getMediaInfo() != null;
            }
        });
        // Night Shift is 502, and the receiver gets its tokenised stream address instead of local
        // playback.
        assertTrue(client.getMediaInfo().getContentId().contains("/vod/502.mp4?token="));
    }

    private static SimpleExoPlayer player(VodPlayerActivity activity) {
        return (SimpleExoPlayer) ((PlayerView) activity.findViewById(R.id.vodPlayerView)).getPlayer();
    }

    /** Waits until the player plays the stream the stand-in answered and tells its address. */
    private static String awaitStream(final VodPlayerActivity activity) {
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() {
                return player(activity).getMediaSource() != null;
            }
        });
        // playWhenReady true means playback starts without a further tap.
        assertTrue(player(activity).getPlayWhenReady());
        return player(activity).getMediaSource().getUri().toString();
    }

    @Test
    public void groupSwitcherAddedToTheHomeScreenShowsTheFirstGroup() {
        VodHomeActivity home = openHome();
        // commitNow adds the fragment synchronously, so its views can be read on the next line.
        home.getSupportFragmentManager().beginTransaction().add(R.id.compactListsLayout, new SwitchVodGroupFragment()).commitNow();
        // The first group, "Movies", is shown upper-cased.
        assertEquals("MOVIES", ((TextView) home.findViewById(R.id.vodGroupName)).getText().toString());
    }

    private VodHomeActivity openHome() {
        MainActivity main = driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuItemVideoClub, 0);
        return driver.follow(VodHomeActivity.class);
    }

    private MovieActivity openMovie(VodHomeActivity home, String title) {
        clickRow(home.findViewById(R.id.allMoviesView), title);
        return driver.follow(MovieActivity.class);
    }

    private static void toggleFavourite(final MovieActivity movie, final int expectedTitle) {
        final MenuItem item = ((Toolbar) movie.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favorite);
        ((Toolbar) movie.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() {
                return item.getTitle().toString().equals(movie.getString(expectedTitle));
            }
        });
    }

    /** Leaves a screen with Back; the one below it comes to the front again. */
    private void backTo(Activity from, Activity to) {
        // onBackPressed only asks the activity to finish. The controllers then pause, stop and
        // destroy it and bring the one below through pause and resume, and idling the main looper
        // runs the work they post.
        from.onBackPressed();
        driver.controller(from).pause().stop().destroy();
        driver.controller(to).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(View list, String title) {
        View view = find(list, title);
        // Climbs from the matching title to the view that is a direct child of a RecyclerView, the
        // row itself, and clicks that.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String title) {
        // Depth-first search that returns the first titleText with exactly this text, or null when
        // none matches.
        if (view.getId() == R.id.titleText && ((TextView) view).getText().toString().equals(title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The titles the rows of a list show, in order. */
    private static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        collect(root, titles);
        return titles;
    }

    private static void collect(View view, List<String> titles) {
        // isShown leaves out titles inside hidden views, so a gone list gives an empty list. A
        // matching title is not searched further.
        if (view.getId() == R.id.titleText && view.isShown()) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}
