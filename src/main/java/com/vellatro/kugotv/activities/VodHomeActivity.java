/*
 * Builds the video-on-demand home screen, a navigation drawer over stacked horizontal movie rows,
 * and starts playback or detail screens from them. onCreate sets up parts that do not change while
 * the screen lives: the drawer, the continue-watching list, one row per local database group, and
 * a background load of recently added titles that reveals its row only when results arrive.
 * onResume rebuilds the continue-watching, favourites and all-movies rows from the database each
 * time the screen returns to the front. Pressing play checks connectivity, may ask for
 * confirmation on mobile data, then either opens the local player or resolves a URL for casting.
 * The chosen movie and its resume time pass through the inherited fields playableItem and
 * playbackTime.
 */
package com.vellatro.kugotv.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.vellatro.kugotv.ApplicationConstants;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.activities.base.CastAwareActivity;
import com.vellatro.kugotv.activities.base.VodCastAwareActivity;
import com.vellatro.kugotv.adapters.VodCompactMoviesListAdapter;
import com.vellatro.kugotv.adapters.VodWatchAgainListAdapter;
import com.vellatro.kugotv.common.MovieItemSelectedListener;
import com.vellatro.kugotv.common.PlayMovieButtonListener;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.data.dbstore.MovieRepo;
import com.vellatro.kugotv.data.dbstore.VodGroupRepo;
import com.vellatro.kugotv.data.models.vod.Movie;
import com.vellatro.kugotv.data.models.vod.VodGroup;
import com.vellatro.kugotv.data.tasks.LoadRecentVodListTask;
import com.vellatro.kugotv.data.tasks.LoadVodListBaseTask;
import com.vellatro.kugotv.data.tasks.PlayableUrlTask;
import com.vellatro.kugotv.dialogs.LoadPlayUrlDialogFragment;
import com.vellatro.kugotv.views.MovieCompactListView;

import java.util.List;
import java.util.Objects;

/**
 * Serves as its own listener for drawer items, play buttons and movie taps, so every adapter built
 * here gets this activity for both callback roles.
 */
public class VodHomeActivity extends VodCastAwareActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        PlayMovieButtonListener,
        MovieItemSelectedListener,
        AdapterView.OnItemClickListener {

    /**
     * Callers open this screen with an implicit intent whose action is the canonical class name
     * plus ".DISPLAY", e.g. "com.vellatro.kugotv.activities.VodHomeActivity.DISPLAY".
     */
    public static final String INTENT_FILTER_ACTION = VodHomeActivity.class.getCanonicalName() + ".DISPLAY";

    /**
     * Kept so onResume and onNavigationItemSelected can re-mark the video club entry as checked.
     */
    private NavigationView navigationView;

    /**
     * Non-null only while the recently-added load may still be running; every completion callback
     * that reaches the end sets it to null.
     */
    private LoadRecentVodListTask loadRecentVodListTask;

    /**
     * Handed to LoadPlayUrlDialogFragment in doPlay when a cast session is present; the base class
     * implementation starts cast playback once the URL is resolved.
     */
    private final PlayableUrlTask.LoadPlayableUrlTaskListener loadPlayableUrlTaskListener
        = new CastAwareActivity.LoadPlayableUrlAndStartCastPlaybackListener();

    /**
     * Sets up the parts of the screen that are built once per activity instance. The rows that
     * change with user actions are left to onResume, which always runs after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_home);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(getString(R.string.title_activity_generic));

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's home icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        final AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(getResources().getColor(R.color.vod_appbar_bg));

        // Status bar colouring is only available from API 21, so older devices keep the theme's
        // default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            getWindow().setStatusBarColor(com.vellatro.kugotv.utils.Utils.makeStatusBarColor(getResources().getColor(android.R.color.black)));
        }

        final RecyclerView continueWatchingView = findViewById(R.id.continueWatchingRecyclerView);
        continueWatchingView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The adapter starts with no data. onResume fills it, and its requireNonNull cast depends
        // on this adapter being set here first.
        continueWatchingView.setAdapter(new VodWatchAgainListAdapter(this, this));

        final MovieCompactListView recentlyAddedView = findViewById(R.id.recentlyAddedView);
        recentlyAddedView.setViewAllButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VodListActivity.INTENT_FILTER_ACTION);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("listType", VodListActivity.ListType.RECENT);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The recently-added row stays hidden unless the background load returns at least one
        // movie. On failure, a bad response, or an empty result, it is never shown.
        recentlyAddedView.setVisibility(View.GONE);


        VellatroApplication application = (VellatroApplication) getApplication();
        loadRecentVodListTask = new LoadRecentVodListTask(new LoadVodListBaseTask.LoadVodListBaseTaskListener() {
            @Override
            public void onLoadVodListPreExecute() {

            }

            @Override
            public void onLoadVodListSuccess(List<Movie> movies, LoadVodListBaseTask task) {
                // A null or empty result returns early, leaving the row hidden. This path does not
                // clear loadRecentVodListTask, so onDestroy falls back to its status check.
                if (movies == null || movies.isEmpty()) {
                    return;
                }

                VodCompactMoviesListAdapter recentlyAddedAdapter = new VodCompactMoviesListAdapter(VodHomeActivity.this, VodHomeActivity.this);
                recentlyAddedAdapter.initWithMovies(movies);
                // Caps how many of the returned movies the compact row shows; the View All button
                // opens the full list.
                recentlyAddedAdapter.setDataCountLimit(ApplicationConstants.COMPACT_VOD_LIST_ITEMS_LIMIT);

                recentlyAddedView.setRecyclerViewAdapter(recentlyAddedAdapter);
                recentlyAddedView.setVisibility(View.VISIBLE);

                // Clearing the reference tells onDestroy there is nothing left to cancel.
                loadRecentVodListTask = null;
            }

            @Override
            public void onLoadVodListFailed(ErrorResponse errorResponse) {
                loadRecentVodListTask = null;
            }

            @Override
            public void onLoadVodListBadResponse(int responseCode) {
                loadRecentVodListTask = null;
            }
        });
        // Arguments are the session name, the session id and the lower-cased language code of
        // mUserLocale, for example "en".
        loadRecentVodListTask.execute(application.getSidName(), application.getSid(), mUserLocale.getLanguage().toLowerCase());


        MovieCompactListView favoriteMoviesView = findViewById(R.id.favoriteMoviesView);
        favoriteMoviesView.setViewAllButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VodListActivity.INTENT_FILTER_ACTION);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("listType", VodListActivity.ListType.FAVORITES);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        MovieCompactListView allMoviesView = findViewById(R.id.allMoviesView);
        allMoviesView.setViewAllButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VodListActivity.INTENT_FILTER_ACTION);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("listType", VodListActivity.ListType.ALL);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // add movie compact lists
        final VodGroupRepo groupRepo = ChannelsDatabase.getInstance(this).getVodGroupRepo();
        final MovieRepo movieRepo = ChannelsDatabase.getInstance(this).getMovieRepo();
        final List<VodGroup> allGroups = groupRepo.getAllGroups();

        final LinearLayout compactListRoot = findViewById(R.id.compactListsLayout);

        // Converts a 250 dp row height to pixels for this screen's density; at a density of 2.0
        // each group row is 500 px tall.
        int itemHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                250,
                getResources().getDisplayMetrics()
        );

        for (final VodGroup group: allGroups) {
            final List<Movie> movies = movieRepo.findMoviesForGroup(group.getId());
            // A group with no movies gets no row, so empty categories never appear.
            if (movies == null || movies.isEmpty()) {
                continue;
            }

            final VodCompactMoviesListAdapter adapter = new VodCompactMoviesListAdapter(this, this);
            adapter.initWithMovies(movies);
            adapter.setDataCountLimit(ApplicationConstants.COMPACT_VOD_LIST_ITEMS_LIMIT);
            // Each group row is created in code rather than inflated, so its size must be set here
            // to match the fixed rows in the layout.
            final MovieCompactListView tempMovieListView = new MovieCompactListView(this);
            tempMovieListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            tempMovieListView.setTitle(group.getName());
            tempMovieListView.setRecyclerViewAdapter(adapter);
            tempMovieListView.setViewAllButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VodListActivity.INTENT_FILTER_ACTION);
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("listType", VodListActivity.ListType.GROUP);
                    // Each listener captures its own final loop variable, so every View All button
                    // opens the list for its own group.
                    bundle.putSerializable("group", group);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            compactListRoot.addView(tempMovieListView);
        }
    }

    /**
     * Rebuilds the rows whose content can change while the screen is in the background:
     * in-progress movies, favourites and the full catalogue.
     */
    @Override
    protected void onResume() {
        super.onResume();

        final View watchAgainLayout = findViewById(R.id.watchAgainLayout);
        final RecyclerView continueWatchingView = findViewById(R.id.continueWatchingRecyclerView);

        final ChannelsDatabase channelsDatabase = ChannelsDatabase.getInstance(this);
        final MovieRepo movieRepo = channelsDatabase.getMovieRepo();
        final List<Movie> moviesInWatch = movieRepo.findMoviesInWatch();

        // The watch-again section shows only when at least one movie is in progress; otherwise the
        // whole block, title included, is hidden.
        if (moviesInWatch != null && moviesInWatch.size() > 0) {
            watchAgainLayout.setVisibility(View.VISIBLE);

            final VodWatchAgainListAdapter adapter = (VodWatchAgainListAdapter) Objects.requireNonNull(continueWatchingView.getAdapter());

            // Swaps in the fresh list, and the following notify call makes the RecyclerView redraw
            // all its items from it.
            adapter.replaceDataSet(moviesInWatch);
            continueWatchingView.getAdapter().notifyDataSetChanged();
        } else {
            watchAgainLayout.setVisibility(View.GONE);
        }


        // A new adapter is built on every resume instead of updating the old one, so favourites
        // added or removed elsewhere appear when the user returns.
        VodCompactMoviesListAdapter favoriteMoviesAdapter = new VodCompactMoviesListAdapter(this, this);
        favoriteMoviesAdapter.initWithFavoriteMovies();
        favoriteMoviesAdapter.setDataCountLimit(ApplicationConstants.COMPACT_VOD_LIST_ITEMS_LIMIT);

        MovieCompactListView favoriteMoviesView = findViewById(R.id.favoriteMoviesView);
        favoriteMoviesView.setViewAllButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VodListActivity.INTENT_FILTER_ACTION);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("listType", VodListActivity.ListType.FAVORITES);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // isEmpty reflects the data loaded by initWithFavoriteMovies, so the row is hidden when
        // there are no favourites.
        if (!favoriteMoviesAdapter.isEmpty()) {
            favoriteMoviesView.setRecyclerViewAdapter(favoriteMoviesAdapter);
            favoriteMoviesView.setVisibility(View.VISIBLE);
        } else {
            favoriteMoviesView.setVisibility(View.GONE);
        }


        VodCompactMoviesListAdapter allMoviesAdapter = new VodCompactMoviesListAdapter(this, this);
        allMoviesAdapter.initWithAllMovies();
        allMoviesAdapter.setDataCountLimit(ApplicationConstants.COMPACT_VOD_LIST_ITEMS_LIMIT);

        MovieCompactListView allMoviesView = findViewById(R.id.allMoviesView);
        allMoviesView.setViewAllButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VodListActivity.INTENT_FILTER_ACTION);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("listType", VodListActivity.ListType.ALL);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        if (!allMoviesAdapter.isEmpty()) {
            allMoviesView.setRecyclerViewAdapter(allMoviesAdapter);
            allMoviesView.setVisibility(View.VISIBLE);
        } else {
            allMoviesView.setVisibility(View.GONE);
        }

        // Re-marks the video club entry, because a drawer tap that opened another screen may have
        // left another item checked.
        navigationView.setCheckedItem(R.id.menuItemVideoClub);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only an unfinished task is cancelled, with interruption. The task is created only in
        // onCreate, so it is cancelled when the screen goes, not when it is left for a while.
        if (loadRecentVodListTask != null && loadRecentVodListTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadRecentVodListTask.cancel(true);
            loadRecentVodListTask = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vod_home, menu);

        // Forces the first item of the inflated menu to show on the toolbar instead of in the
        // overflow.
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The cast button is kept in the inherited mediaRouteMenuItem field so the cast-aware base
        // class can manage it.
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu, R.id.media_route_item);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back first closes an open drawer; only a second press with the drawer closed leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Keeps the video club item checked whichever entry was tapped, since this screen is the
        // video club.
        navigationView.setCheckedItem(R.id.menuItemVideoClub);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.menuItemTv:
                startActivity(new Intent(MainActivity.INTENT_FILTER_ACTION));
                break;
            case R.id.menuItemRadio:
                startActivity(new Intent(RadioListActivity.INTENT_FILTER_ACTION));
                break;
            case R.id.menuItemSettings:
                startActivity(new Intent(SettingsActivity.INTENT_FILTER_ACTION));
                break;
            // Logout only sends a local broadcast; whatever receives MainActivity.LOGOUT_ACTION
            // does the actual sign-out.
            case R.id.menuItemLogout:
                LocalBroadcastManager
                    .getInstance(this)
                    .sendBroadcast(new Intent(MainActivity.LOGOUT_ACTION));
                break;
            case R.id.menuItemInfo:
                startActivity(new Intent(InfoActivity.INTENT_FILTER_ACTION));
                break;
        }
        // Returning true for any item, even an unmatched id, marks the tap as handled.
        return true;
    }


    @Override
    public void onPlayMovieButtonClicked(Movie movie) {
        // Stores the movie first, so doPlay and the dialog's button callback, which run later, can
        // read it.
        playableItem = movie;

        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // With no active connection, an error notice is shown and nothing plays.
        if (networkInfo == null || !networkInfo.isConnected()) {
            com.vellatro.kugotv.utils.Utils.showErrorNotification(this, getString(R.string.error_no_internet_connection));
            return;
        }

        // On mobile data the user must confirm. The dialog cannot be dismissed by tapping outside
        // or pressing back, and Close simply dismisses it.
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
            AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this, R.style.AlertDialog);
            alertDialogBuilder.setMessage(R.string.info_mobile_network_connection)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_play_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cast availability is checked when Play is pressed, not when the
                            // dialog opened, so a session started meanwhile is honoured.
                            doPlay(isCastSessionUnavailable());
                        }
                    }).setNegativeButton(R.string.label_close, null);
            alertDialogBuilder.show();
        } else {
            doPlay(isCastSessionUnavailable());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // Assumes every item in the clicked adapter is a Movie; the cast fails for any other item
        // type.
        final Movie vodItem = (Movie) adapterView.getItemAtPosition(position);
        onMovieItemSelected(vodItem);
    }

    @Override
    public void onMovieItemSelected(Movie movie) {
        // A vodType of 1 opens the series screen; any other value opens the single-movie screen.
        // Both receive the movie under the "movie" key.
        if (movie.getVodType() == 1) {
            Intent intent = new Intent();
            intent.setAction(SeriesActivity.INTENT_FILTER_ACTION);
            final Bundle bundle = new Bundle();
            bundle.putSerializable("movie", movie);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(MovieActivity.INTENT_FILTER_ACTION);
            final Bundle bundle = new Bundle();
            bundle.putSerializable("movie", movie);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Without a cast session, the local player gets the movie and its saved position in the
     * intent. With one, the position goes into the inherited playbackTime field and a dialog
     * resolves the play URL before the cast listener starts playback.
     */
    private void doPlay(boolean castSessionUnavailable) {
        if (castSessionUnavailable) {
            Intent intent = new Intent(VodPlayerActivity.INTENT_FILTER_ACTION);
            final Bundle bundle = new Bundle();
            bundle.putSerializable("movie", playableItem);
            bundle.putLong("playbackTime", getTimeForMovieUrl(playableItem));
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            playbackTime = getTimeForMovieUrl(playableItem);
            final DialogFragment progressDialogFragment = LoadPlayUrlDialogFragment.newInstance(playableItem.getPlayUrl(), loadPlayableUrlTaskListener);
            progressDialogFragment.show(getSupportFragmentManager(), "loadUrlDialog");
        }
    }

    /**
     * Looks up the stored movie by its play URL and returns the last playback position saved for
     * it, so playback can resume from there.
     */
    private long getTimeForMovieUrl(Movie movie) {
        final ChannelsDatabase channelsDatabase = ChannelsDatabase.getInstance(this);
        final MovieRepo movieRepo = channelsDatabase.getMovieRepo();
        final Movie item = movieRepo.findOne(movie.getPlayUrl());
        return item.getLastPlayTime();
    }
}
