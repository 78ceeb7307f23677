/*
 * Shows a three-column grid of video-on-demand titles, chosen by the ListType that the starting
 * intent carries under "listType". onCreate reads that type, sets the title and calls one of five
 * init methods. Each init method ends by putting a VodCompactMoviesListAdapter on the
 * RecyclerView. Recent and related titles come from background tasks kept in fields; onPause
 * cancels those tasks and onResume starts them again. The search box filters whichever adapter is
 * in place, and the drawer and options menu start other screens by intent action.
 */
package com.vellatro.kugotv.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.adapters.VodCompactMoviesListAdapter;
import com.vellatro.kugotv.common.MovieItemSelectedListener;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.data.dbstore.MovieRepo;
import com.vellatro.kugotv.data.models.vod.Movie;
import com.vellatro.kugotv.data.models.vod.VodGroup;
import com.vellatro.kugotv.data.tasks.LoadRecentVodListTask;
import com.vellatro.kugotv.data.tasks.LoadRecommendedVodListTask;
import com.vellatro.kugotv.data.tasks.LoadVodListBaseTask;
import com.vellatro.kugotv.utils.Utils;

import java.util.List;

public class VodListActivity extends AppBaseActivity implements AdapterView.OnItemClickListener, MovieItemSelectedListener,
        NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Other screens start this activity with this action, which is the class's canonical name plus
     * ".DISPLAY", giving "com.vellatro.kugotv.activities.VodListActivity.DISPLAY".
     */
    public static final String INTENT_FILTER_ACTION = VodListActivity.class.getCanonicalName() + ".DISPLAY";

    private RecyclerView listView;
    /**
     * Stays non-null while a recent-movies load is running or has been cancelled. The listener
     * sets it to null after a non-empty success, a failure or a bad response, so onResume can tell
     * a cancelled load from a finished one.
     */
    private LoadRecentVodListTask loadRecentVodListTask;
    private NavigationView navigationView;
    private VodGroup group;
    /**
     * Follows the same life cycle as loadRecentVodListTask, but for the related-movies load.
     */
    private LoadRecommendedVodListTask loadRecommendedVodListTask;

    /**
     * The switch in onCreate handles every one of these five values.
     */
    public static enum ListType { ALL, GROUP, FAVORITES, RECENT, RELATED }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_list);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            getWindow().setStatusBarColor(Utils.makeStatusBarColor(getResources().getColor(R.color.colorPrimary)));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        // The extras must hold "listType", because a switch on a null enum throws
        // NullPointerException. GROUP also needs a VodGroup under "group", and RELATED needs a
        // Movie under "movie".
        ListType listType = (ListType) bundle.getSerializable("listType");

        listView = (RecyclerView) findViewById(R.id.vodListView);
        // The second argument is the span count, so titles fill rows of three.
        listView.setLayoutManager(new GridLayoutManager(this, 3));

        // ALL, GROUP and FAVORITES set their adapter before onCreate returns. RECENT and RELATED
        // set it only when their task reports a non-empty list, and until then the grid stays
        // empty.
        switch(listType)
        {
            case ALL:
                this.setTitle(getString(R.string.all_movies).toUpperCase());
                this.initListWithAllMovies();
                break;
            case GROUP:
                // This local variable is read from the extras and passed straight on; the field of
                // the same name is not assigned here.
                VodGroup group = (VodGroup)bundle.getSerializable("group");
                this.setTitle(group.getName().toUpperCase());
                this.initListWithGroupMovies(group);
                break;
            case RECENT:
                this.setTitle(getString(R.string.recently_added_movies).toUpperCase());
                this.initListWithRecentMovies();
                break;
            case FAVORITES:
                this.setTitle(getString(R.string.favorite_movies).toUpperCase());
                this.initListWithFavoriteMovies();
                break;
            case RELATED:
                // onResume reads this same extra again if it has to restart the related load.
                Movie movie = (Movie)bundle.getSerializable("movie");
                this.setTitle(getString(R.string.related_movies).toUpperCase());
                this.initListWithRelatedMovies(movie);
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer, and syncState draws the icon
        // for the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(getResources().getColor(R.color.vod_appbar_bg));

        // This block runs after the earlier one and replaces its status bar color, so the color
        // that stays is the one derived from vod_appbar_bg.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Utils.makeStatusBarColor(getResources().getColor(R.color.vod_appbar_bg)));
        }

        // Marks the video club entry in the drawer as the current screen. onResume and
        // onNavigationItemSelected set it again.
        navigationView.setCheckedItem(R.id.menuItemVideoClub);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // The menu is inflated first, because menuItemSearch and its SearchView action view only
        // exist after this call.
        getMenuInflater().inflate(R.menu.menu_vod, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem =  menu.findItem(R.id.menuItemSearch);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.ic_search);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The SearchView starts as an icon. Expanding the menu item calls setIconified(false) to
        // open the text field.
        searchView.setIconifiedByDefault(true);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem)
            {
                searchView.setIconified(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem)
            {
                searchView.clearFocus();

                return true;
            }
        });

        // Tapping the search icon hides every other menu item so the text field has room. onClose
        // brings them back.
        searchView.setOnSearchClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setItemsVisibility(menu, searchItem, false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                searchView.clearFocus();
                // Collapsing the action view together with onActionViewCollapsed returns the
                // search item to its icon before the other items are shown again.
                MenuItemCompat.collapseActionView(searchItem);
                searchView.onActionViewCollapsed();
                setItemsVisibility(menu, searchItem, true);

                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                // Returning false lets SearchView perform its default submit action. Filtering
                // already happens as each character is typed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // the adapter is only set once the list has been loaded
                VodCompactMoviesListAdapter adapter = (VodCompactMoviesListAdapter)listView.getAdapter();
                // Filtering works on the adapter currently set, so typing "ab" narrows whichever
                // list this screen shows.
                if(adapter != null)
                    adapter.getFilter().filter(newText);
                return true;
            }
        });

        EditText searchTextField = (EditText) searchView.findViewById(R.id.search_src_text);
        searchTextField.setHintTextColor(getResources().getColor(android.R.color.white));
        // Sets the customised SearchView back on the menu item, with its icon, hint color and
        // listeners.
        MenuItemCompat.setActionView(searchItem, searchView);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        navigationView.setCheckedItem(R.id.menuItemVideoClub);
        // A load that onPause cancelled starts again.
        if(loadRecentVodListTask != null && loadRecentVodListTask.isCancelled())
            initListWithRecentMovies();
        // Restarting builds a new task with the movie id taken from the intent again. A task that
        // finished normally, or one that succeeded with an empty list, is not cancelled, so
        // nothing restarts.
        if(loadRecommendedVodListTask != null && loadRecommendedVodListTask.isCancelled())
            initListWithRelatedMovies((Movie) getIntent().getExtras().getSerializable("movie"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // A load cancelled here keeps its task, so onResume starts it again.
        if(loadRecentVodListTask != null && loadRecentVodListTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            loadRecentVodListTask.cancel(true);
        }

        // Only a running or pending task is cancelled. A finished one is left alone, so onResume
        // does not load it a second time.
        if(loadRecommendedVodListTask != null && loadRecommendedVodListTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            loadRecommendedVodListTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if(drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.menuItemTv:
                startActivity(new Intent(MainActivity.INTENT_FILTER_ACTION));
                break;
            case R.id.menuItemRadio:
                startActivity(new Intent(RadioListActivity.INTENT_FILTER_ACTION));
                break;
            case R.id.menuItemInfo:
                startActivity(new Intent(InfoActivity.INTENT_FILTER_ACTION));
                break;
            case R.id.menuItemSettings:
                startActivity(new Intent(SettingsActivity.INTENT_FILTER_ACTION));
                break;
            case R.id.menuItemLogout:
                // Logout is sent as a local broadcast with MainActivity's logout action. This
                // activity only sends it and does not close itself here.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MainActivity.LOGOUT_ACTION));
                break;
            default:
                // Items not listed above, including the drawer toggle's home button, go to the
                // superclass and its return value is used.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem)
    {
        // The check mark is put back on the video club entry, so the tapped entry never stays
        // highlighted on this screen.
        navigationView.setCheckedItem(R.id.menuItemVideoClub);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Routes the same items as onOptionsItemSelected, but unknown ids do nothing and the
        // method returns true for every item.
        switch(menuItem.getItemId())
        {
            case R.id.menuItemTv:
                startActivity(new Intent(MainActivity.INTENT_FILTER_ACTION));
                break;
            case R.id.menuItemRadio:
                startActivity(new Intent(RadioListActivity.INTENT_FILTER_ACTION));
                break;
            case R.id.menuItemInfo:
                startActivity(new Intent(InfoActivity.INTENT_FILTER_ACTION));
                break;
            case R.id.menuItemSettings:
                startActivity(new Intent(SettingsActivity.INTENT_FILTER_ACTION));
                break;
            case R.id.menuItemLogout:
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MainActivity.LOGOUT_ACTION));
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // The item at the clicked position is cast to Movie and handled in the same way as a
        // selection reported by the adapter.
        Movie movie = (Movie) adapterView.getItemAtPosition(i);
        onMovieItemSelected(movie);
    }

    @Override
    public void onMovieItemSelected(Movie movie)
    {
        // VOD type 1 is a series
        if(movie.getVodType() == 1)
        {
            Intent intent = new Intent();
            intent.setAction(SeriesActivity.INTENT_FILTER_ACTION);

            Bundle bundle = new Bundle();
            bundle.putSerializable("movie", movie);
            intent.putExtras(bundle);

            startActivity(intent);
        }
        else
        {
            // Any VOD type other than 1, for example 0 or 2, opens the single-movie screen. Both
            // branches pass the Movie serialized under "movie".
            Intent intent = new Intent();
            intent.setAction(MovieActivity.INTENT_FILTER_ACTION);

            Bundle bundle = new Bundle();
            bundle.putSerializable("movie", movie);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible)
    {
        // Compares items by identity, so only the exact item passed as the exception keeps its
        // state. With search, a and b, hiding leaves search visible while a and b disappear.
        for(int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);

            if(item != exception)
                item.setVisible(visible);
        }

        if(visible)
        {
            // Showing the items again also calls invalidateOptionsMenu, which makes the system
            // rebuild the menu through onCreateOptionsMenu and so resets the SearchView and its
            // listeners.
            invalidateOptionsMenu();
        }
    }

    private void initListWithRecentMovies()
    {
        final VellatroApplication app = (VellatroApplication) getApplication();
        // A new task is built on every call, because an AsyncTask can only be executed once. That
        // is why onResume calls this method again instead of re-running the cancelled task.
        loadRecentVodListTask = new LoadRecentVodListTask(new LoadVodListBaseTask.LoadVodListBaseTaskListener()
        {
            @Override
            public void onLoadVodListPreExecute()
            {

            }

            @Override
            public void onLoadVodListSuccess(List<Movie> moviesList, LoadVodListBaseTask task)
            {
                // A null or empty result leaves the grid without an adapter, so search typing does
                // nothing. The field is not cleared in that case.
                if(moviesList != null && !moviesList.isEmpty())
                {
                    VodCompactMoviesListAdapter adapter = new VodCompactMoviesListAdapter(VodListActivity.this, VodListActivity.this);
                    adapter.initWithMovies(moviesList);
                    adapter.setLayoutId(R.layout.list_item_vod_list);
                    listView.setAdapter(adapter);
                    // Clearing the field after a successful load tells onPause there is nothing
                    // left to cancel and tells onResume there is nothing to restart.
                    loadRecentVodListTask = null;
                }
            }

            @Override
            public void onLoadVodListFailed(ErrorResponse vodError)
            {
                // A failed load is not retried. With the field cleared, onResume does not start
                // the load again.
                loadRecentVodListTask = null;
            }

            @Override
            public void onLoadVodListBadResponse(int responseCode)
            {
                loadRecentVodListTask = null;
            }
        });

        // The parameters are the application's session name, the session id and the lower-case
        // language of mUserLocale, in that order.
        loadRecentVodListTask.execute(app.getSidName(), app.getSid(), mUserLocale.getLanguage().toLowerCase());
    }

    private void initListWithFavoriteMovies()
    {
        VodCompactMoviesListAdapter adapter = new VodCompactMoviesListAdapter(VodListActivity.this, VodListActivity.this);
        adapter.setLayoutId(R.layout.list_item_vod_list);
        // The adapter is set before this method returns and no task field is touched, so pausing
        // and resuming never reload this list.
        adapter.initWithFavoriteMovies();
        listView.setAdapter(adapter);
    }

    private void initListWithAllMovies()
    {
        VodCompactMoviesListAdapter adapter = new VodCompactMoviesListAdapter(VodListActivity.this, VodListActivity.this);
        adapter.setLayoutId(R.layout.list_item_vod_list);
        // Like the favourites list, this is built in place without a background task, so onPause
        // and onResume leave it alone.
        adapter.initWithAllMovies();
        listView.setAdapter(adapter);
    }

    private void initListWithGroupMovies(VodGroup group)
    {
        // The group's movies are read from the database inside onCreate, on the same thread as the
        // rest of the setup, before the grid is shown.
        ChannelsDatabase database = ChannelsDatabase.getInstance(this);
        MovieRepo movieRepo = database.getMovieRepo();
        VodCompactMoviesListAdapter adapter = new VodCompactMoviesListAdapter(VodListActivity.this, VodListActivity.this);
        adapter.setLayoutId(R.layout.list_item_vod_list);
        adapter.initWithMovies(movieRepo.findMoviesForGroup(group.getId()));
        listView.setAdapter(adapter);
    }

    private void initListWithRelatedMovies(Movie movie)
    {
        final VellatroApplication app = (VellatroApplication) getApplication();
        loadRecommendedVodListTask = new LoadRecommendedVodListTask(new LoadVodListBaseTask.LoadVodListBaseTaskListener()
        {
            @Override
            public void onLoadVodListPreExecute()
            {

            }

            @Override
            public void onLoadVodListSuccess(List<Movie> moviesList, LoadVodListBaseTask task)
            {
                // The handling matches the recent-movies load: an empty or null result shows
                // nothing and keeps the task field.
                if(moviesList != null && !moviesList.isEmpty())
                {
                    VodCompactMoviesListAdapter adapter = new VodCompactMoviesListAdapter(VodListActivity.this, VodListActivity.this);
                    adapter.setLayoutId(R.layout.list_item_vod_list);
                    adapter.initWithMovies(moviesList);
                    listView.setAdapter(adapter);
                    loadRecommendedVodListTask = null;
                }
            }

            @Override
            public void onLoadVodListFailed(ErrorResponse vodError)
            {
                loadRecommendedVodListTask = null;
            }

            @Override
            public void onLoadVodListBadResponse(int responseCode)
            {
                loadRecommendedVodListTask = null;
            }
        });

        // The movie id is sent as text after the same three session and language values, so a
        // movie with id 42 adds "42" as the fourth parameter.
        loadRecommendedVodListTask.execute(app.getSidName(), app.getSid(), mUserLocale.getLanguage().toLowerCase(), String.valueOf(movie.getId()));
    }
}
