/*
 * Runs the TV channel home screen: one tab per cached TV group, a list of the chosen group's
 * channels, and a background EPG task for each shown channel whose programme is not yet cached. A
 * tab change goes through onGroupChanged. A protected group first asks for a password, and a
 * rejected password selects the earlier tab again. Tapping a row opens the channel screen, while
 * the play button starts the local player or, when a cast session exists, loads a cast URL. Logout
 * is a local broadcast this activity sends and receives itself. Notification messages are received
 * only between onResume and onPause, and pending EPG tasks are cancelled on pause.
 */
package com.vellatro.kugotv.activities;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.activities.base.CastAwareActivity;
import com.vellatro.kugotv.activities.base.TvCastAwareActivity;
import com.vellatro.kugotv.adapters.AdapterFactory;
import com.vellatro.kugotv.adapters.ChannelListAdapter;
import com.vellatro.kugotv.broadcast.NotificationServiceReceiver;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.client.EpgResponse;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.Delay;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.data.services.NotificationService;
import com.vellatro.kugotv.data.tasks.LoadEpgTask;
import com.vellatro.kugotv.data.tasks.PlayableUrlTask;
import com.vellatro.kugotv.dialogs.LoadPlayUrlDialogFragment;
import com.vellatro.kugotv.fragments.SwitchGroupPasswordDialogFragment;
import com.vellatro.kugotv.locale.GroupTranslations;
import com.vellatro.kugotv.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends TvCastAwareActivity implements
        AdapterFactory<Channel>, AdapterView.OnItemClickListener,
        LoadEpgTask.LoadEpgTaskListener, NotificationServiceReceiver.NotificationServiceReceiverListener,
        ChannelListAdapter.PlayButtonListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Actions come from the class name, e.g. "com.vellatro.kugotv.activities.MainActivity.DISPLAY"
     * and "...MainActivity.LOGOUT".
     */
    public static final String INTENT_FILTER_ACTION = MainActivity.class.getCanonicalName() + ".DISPLAY";
    /**
     * Both actions travel through LocalBroadcastManager, so only broadcasts sent inside this
     * process reach logoutReceiver.
     */
    public static final String LOGOUT_ACTION = MainActivity.class.getCanonicalName() + ".LOGOUT";

    /**
     * The group whose channels are shown. It is first set to the first TV group in onCreate,
     * replaced only after a switch is accepted, and passed on as the "group" extra when playing.
     */
    private Group group;
    private ListView listView;
    private NavigationView navigationView;
    private AdapterFactory.UiArrayAdapter<Channel> adapter;
    /**
     * Holds the EPG tasks started by onGroupChanged. An entry leaves the list on success or in
     * onPause, so tasks that fail stay here until the next pause.
     */
    private List<LoadEpgTask> loadEpgTaskList = new ArrayList<>();
    private NotificationServiceReceiver notificationServiceReceiver;
    /**
     * selectedTab follows every tab selection, while previousSelectedTab is the last tab whose
     * group was really shown. For example, with tab 0 shown, tapping protected tab 3 sets
     * selectedTab to 3, and a rejected password selects tab 0 again.
     */
    private int selectedTab = 0;
    private int previousSelectedTab = 0;

    /**
     * Starts the loader in LOGOUT mode and finishes this activity. It stays registered from
     * onCreate to onDestroy, so logout still works while other activities are on top.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent loaderIntent = new Intent(LoaderActivity.INTENT_FILTER_ACTION);
            // CLEAR_TASK together with NEW_TASK empties the current task, so no earlier screen
            // remains below the loader.
            loaderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("loaderMode", LoaderActivity.LoaderMode.LOGOUT);
            loaderIntent.putExtras(bundle);
            startActivity(loaderIntent);
            finish();
        }
    };

    /**
     * Given to LoadPlayUrlDialogFragment by doPlayButton when isCastSessionUnavailable() returns
     * false.
     */
    private final PlayableUrlTask.LoadPlayableUrlTaskListener loadPlayableUrlTaskListener =
            new CastAwareActivity.LoadPlayableUrlAndStartCastPlaybackListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.title_activity_main));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Without cached VOD groups the drawer hides the Video Club entry; the options menu still
        // handles the same id.
        if (CachedData.getInstance().getVodGroups(this).isEmpty()) {
            //noinspection ConstantConditions
            navigationView.getMenu().findItem(R.id.menuItemVideoClub).setVisible(false);
        }

        // Created once but registered only in onResume and unregistered in onPause, so
        // notification messages are shown only while this screen is in front.
        notificationServiceReceiver = new NotificationServiceReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter(LOGOUT_ACTION));

        listView = (ListView) findViewById(R.id.channelListView);
        listView.setOnItemClickListener(this);
        adapter = makeAdapter(this);
        listView.setAdapter(adapter);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Each group becomes a tab tagged with its Group object, which onTabSelected reads back.
        // Only the first group becomes this.group and gets a coloured label, using grey "808080"
        // when it has no colour; a colour "FF0000" is parsed as "#FF0000".
        for (Group group : CachedData.getInstance().getTvGroups(this)) {
            View newTabView = LayoutInflater.from(this).inflate(R.layout.group_tab_layout, null);
            TextView tabText = (TextView) newTabView.findViewById(R.id.tabText);
            tabText.setText(GroupTranslations.translateGroupName(group.getName(), mUserLocale));
            if (this.group == null) {
                this.group = group;
                tabText.setTextColor(Color.parseColor("#" + (group.getColorHex() != null ? group.getColorHex() : "808080")));
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(newTabView).setTag(group));
        }
        // TabLayout selects the first tab it is given, so this is 0 whenever at least one group
        // exists.
        selectedTab = tabLayout.getSelectedTabPosition();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The listener is added after the tabs so that adding them does not call onGroupChanged.
        // The first load comes from the explicit call below with fromTabInit true, which skips the
        // password even when the first group is protected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Must be updated before onGroupChanged, which looks up the tab at selectedTab.
                selectedTab = tabLayout.getSelectedTabPosition();
                Group newGroup = (Group) tab.getTag();
                onGroupChanged(newGroup, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Resets the label of the tab being left to the default colour; the new tab is
                // coloured in onGroupChanged.
                TextView tabText =
                        ((TextView)tab.getCustomView().findViewById(R.id.tabText));
                tabText.setTextColor(getResources().getColor(R.color.foreground));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // do nothing
            }
        });
        onGroupChanged(group, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Deletes the "isUpToDate" key from this preferences file; apply writes to disk in the
        // background.
        SharedPreferences.Editor editor =
                getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE).edit();
        editor.remove("isUpToDate");
        editor.apply();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationView.setCheckedItem(R.id.menuItemTv);
        if (notificationServiceReceiver != null) {
            IntentFilter localBroadcastIntentFilter =  new IntentFilter(NotificationService.ACTION);
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationServiceReceiver,
                    localBroadcastIntentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (notificationServiceReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationServiceReceiver);
        }

        // The iterator's remove drops entries during the loop without a
        // ConcurrentModificationException. Unfinished tasks are cancelled with interruption, and
        // every entry is removed, so the list is empty after a pause. Channels still lacking EPG
        // get new tasks only on the next onGroupChanged.
        for (Iterator<LoadEpgTask> iterator = loadEpgTaskList.iterator(); iterator.hasNext();){
            LoadEpgTask loadEpgTask = iterator.next();
            if(loadEpgTask.getStatus() != AsyncTask.Status.FINISHED){
                loadEpgTask.cancel(true);
            }
            iterator.remove();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // mediaRouteMenuItem is an inherited field; CastButtonFactory binds the cast button to the
        // media_route_item entry.
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu, R.id.media_route_item);

        final SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.menuItemSearch);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        ImageView searchButton = ((ImageView) searchView.findViewById(R.id.search_button));
        searchButton.setImageResource(R.drawable.ic_search);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setIconifiedByDefault(true);

        // Expanding opens the search field at once; collapsing only drops focus and leaves the
        // filter text in place.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.setIconified(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchView.clearFocus();
                return true;
            }
        });

        // Clicking the search icon hides every other menu item, and onClose shows them again.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setItemsVisibility(menu, searchItem, false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchView.clearFocus();
                MenuItemCompat.collapseActionView(searchItem);
                searchView.onActionViewCollapsed();
                setItemsVisibility(menu, searchItem, true);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Filters the channel list on every keystroke through the adapter's filter.
            @Override
            public boolean onQueryTextChange(final String query) {
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Returning false leaves a submitted query to SearchView's default handling, based
                // on the searchable info set above.
                return false;
            }
        });

        EditText editText = (EditText)searchView.findViewById(R.id.search_src_text);
        editText.setHintTextColor(getResources().getColor(android.R.color.white));

        MenuItemCompat.setActionView(searchItem, searchView);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same targets as the drawer except TV; unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.menuItemRadio:
                startActivity(new Intent(RadioListActivity.INTENT_FILTER_ACTION));
                return true;
            case R.id.menuItemVideoClub:
                startActivity(new Intent(VodHomeActivity.INTENT_FILTER_ACTION));
                return true;
            case R.id.menuItemLogout:
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(LOGOUT_ACTION));
                return true;
            case R.id.menuItemSettings:
                startActivity(new Intent(SettingsActivity.INTENT_FILTER_ACTION));
                return true;
            case R.id.menuItemInfo:
                startActivity(new Intent(InfoActivity.INTENT_FILTER_ACTION));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The TV entry stays checked whatever is picked, because every other entry opens a
        // separate activity. The default case still returns true, so unknown items count as
        // handled.
        navigationView.setCheckedItem(R.id.menuItemTv);
        ((DrawerLayout) this.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.menuItemTv:
                return true;
            case R.id.menuItemRadio:
                startActivity(new Intent(RadioListActivity.INTENT_FILTER_ACTION));
                return true;
            case R.id.menuItemVideoClub:
                startActivity(new Intent(VodHomeActivity.INTENT_FILTER_ACTION));
                return true;
            case R.id.menuItemLogout:
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(LOGOUT_ACTION));
                return true;
            case R.id.menuItemSettings:
                startActivity(new Intent(SettingsActivity.INTENT_FILTER_ACTION));
                return true;
            case R.id.menuItemInfo:
                startActivity(new Intent(InfoActivity.INTENT_FILTER_ACTION));
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // With the drawer closed, Back sends the whole task to the background instead of
            // finishing, so this activity and its loaded list stay alive.
            moveTaskToBack(true);
        }
    }

    /**
     * Switches the shown group. fromTabInit true skips the password check; it is used for the
     * first load and again after a password is accepted.
     */
    public void onGroupChanged(final Group group, boolean fromTabInit) {
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        final TabLayout.Tab previousTab = tabLayout.getTabAt(this.selectedTab);

        // For a protected group, the list and this.group are left unchanged and the method returns
        // at once; the switch happens only in the dialog callback.
        if ((!fromTabInit) && group.getType().isProtected()) {
            SwitchGroupPasswordDialogFragment switchGroupPasswordDialogFragment = new SwitchGroupPasswordDialogFragment();
            switchGroupPasswordDialogFragment.setListener(new SwitchGroupPasswordDialogFragment.SwitchGroupPasswordDialogListener() {
                @Override
                public void onSwitchGroupPasswordDialogCompleted(boolean isPasswordAccepted) {
                    if (isPasswordAccepted) {
                        // Calls again with fromTabInit true, so the dialog is not shown a second
                        // time.
                        onGroupChanged(group, true);
                    } else {
                        // Selecting the earlier tab fires onTabSelected again, which calls
                        // onGroupChanged for that group with fromTabInit false.
                        TabLayout.Tab selectedTabToCheck = tabLayout.getTabAt(previousSelectedTab);
                        selectedTabToCheck.select();

                        // this.group still holds the shown group here, because it is only replaced
                        // after the password check, so its colour goes back on the restored tab.
                        if (MainActivity.this.group.getColorHex() != null) {
                           ((TextView) selectedTabToCheck.getCustomView().findViewById(R.id.tabText))
                            .setTextColor(Color.parseColor("#" + MainActivity.this.group.getColorHex()));
                        }
                    }
                }
            });
            switchGroupPasswordDialogFragment.show(getSupportFragmentManager(), "dialog");
            return;
        }

        // The list fades out while the adapter contents are replaced and fades in again below.
        setListShownAnimated(false);
        this.group = group;
        // previousTab is the tab at selectedTab, which onTabSelected has already moved to the new
        // position, so this colours the newly selected tab's label.
        if (this.group.getColorHex() != null) {
            ((TextView) previousTab.getCustomView().findViewById(R.id.tabText))
                    .setTextColor(Color.parseColor("#" + this.group.getColorHex()));
        }
        ((ChannelListAdapter) adapter).setGroup(group);

        // Channels come from the cached group equal to the given one. If none is equal, the
        // adapter is not cleared and keeps its earlier rows.
        for (Group curGroup : CachedData.getInstance().getTvGroups(this)) {
            if (curGroup.equals(group)) {
                adapter.clear();
                listView.removeAllViewsInLayout();
                adapter.updateDataSet(curGroup.getChannels());
                adapter.notifyDataSetChanged();

                VellatroApplication application = (VellatroApplication) getApplication();
                String sidName = application.getSidName();
                String sid = application.getSid();
                for (final Channel channel : curGroup.getChannels()) {
                    // The EPG cache is keyed by Channel, so Channel equality decides whether a
                    // task starts. Only the cache is checked, so a channel whose earlier task is
                    // still running can get a second one.
                    if (!CachedData.getInstance().getEpgProgramme().containsKey(channel)) {
                        LoadEpgTask loadEpgTask = new LoadEpgTask(channel, this);
                        loadEpgTaskList.add(loadEpgTask);
                        // The application's sid name and sid are passed to the task as its execute
                        // parameters.
                        loadEpgTask.execute(sidName, sid);
                    }
                }
                break;
            }
        }

        setListShownAnimated(true);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        if (group.getColorHex() != null) {
            appBarLayout.setBackgroundColor(Color.parseColor("#" + group.getColorHex()));
            // The status bar colour is set only on API 21 and up. Clearing the translucent flag
            // and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are needed for setStatusBarColor to
            // take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Utils.makeStatusBarColor(Color.parseColor("#" + group.getColorHex())));
            }
        }
        // Reached only after a real switch, since the protected path returns early; that keeps
        // previousSelectedTab on the last shown tab for rollback.
        previousSelectedTab = tabLayout.getSelectedTabPosition();
    }

    @Override
    public AdapterFactory.UiArrayAdapter<Channel> makeAdapter(Context context) {
        return new ChannelListAdapter(context, this);
    }

    /**
     * Starts a fade animation and sets visibility at the same time; GONE also removes the list
     * from layout while it is hidden.
     */
    private void setListShownAnimated(boolean shown){
        if(shown){
            listView.startAnimation(
                    AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_in));
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.startAnimation(
                    AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_out));
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // playableItem is an inherited field. It is set before the network check, so it changes
        // even when nothing is played.
        final Channel channel = (Channel) parent.getItemAtPosition(position);
        this.playableItem = channel;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connection = connectivityManager.getActiveNetworkInfo();
        if (connection != null && connection.isConnected()) {
            // Only TYPE_MOBILE and TYPE_MOBILE_DUN ask for confirmation first; other connected
            // types play at once. The dialog cannot be cancelled, and Close only dismisses it.
            if (connection.getType() == ConnectivityManager.TYPE_MOBILE
                    || connection.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                builder.setMessage(R.string.info_mobile_network_connection).setCancelable(false).
                        setPositiveButton(R.string.button_play_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                doPlayItem(isCastSessionUnavailable(), channel);
                            }
                        }).
                        setNegativeButton(R.string.label_close, null);
                builder.show();
            } else {
                doPlayItem(isCastSessionUnavailable(), channel);
            }
        } else {
            // No active or no connected network shows an error instead of opening anything.
            Utils.showErrorNotification(this, getString(R.string.error_no_internet_connection));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNotificationMessageReceived(Intent intent) {
        // Shows the "message" extra as a toast; intents without it are ignored.
        if (intent != null && intent.getStringExtra("message") != null) {
            Toast.makeText(this, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadEpgSuccess(Channel channel, EpgResponse epgResponse, LoadEpgTask loadEpgTask) {
        // Stores the programme in the shared cache keyed by channel and refreshes the adapter to
        // show it. The task then leaves the list, so onPause will not touch it.
        CachedData.EpgCacheEntry epgCacheEntry = new CachedData.EpgCacheEntry(epgResponse.getProgramme());
        CachedData.getInstance().getEpgProgramme().put(channel, epgCacheEntry);
        adapter.notifyDataSetChanged();
        loadEpgTaskList.remove(loadEpgTask);
    }

    @Override
    public void onLoadEpgBadResponse(int responseCode) {
        // do nothing
    }

    @Override
    public void onLoadEpgFailed(ErrorResponse errorResponse) {
        // do nothing
    }

    @Override
    public void onLoadEpgPreExecute() {
        // do nothing
    }

    @Override
    public void onPlayButtonClicked(final Channel channel) {
        this.playableItem = channel;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connection = connectivityManager.getActiveNetworkInfo();
        if (connection != null && connection.isConnected()) {
            if (connection.getType() == ConnectivityManager.TYPE_MOBILE
                    || connection.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                builder.setMessage(R.string.info_mobile_network_connection).setCancelable(false).
                        setPositiveButton(R.string.button_play_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                doPlayButton(isCastSessionUnavailable(), channel);
                            }
                        }).
                        setNegativeButton(R.string.label_close, null);

                builder.show();
            } else {
                doPlayButton(isCastSessionUnavailable(), channel);
            }
        } else {
            Utils.showErrorNotification(this, getString(R.string.error_no_internet_connection));
        }
    }

    /**
     * When isCastSessionUnavailable is true, the local player opens with the channel and current
     * group as serializable extras. Otherwise a load dialog gets the channel's cast URL, a new
     * Delay and the cast listener.
     */
    private void doPlayButton(boolean isCastSessionUnavailable, Channel channel) {
        if (isCastSessionUnavailable) {
            Intent playerIntent = new Intent(PlayerActivity.INTENT_FILTER_ACTION);
            Bundle bundle = new Bundle();
            bundle.putSerializable("channel", channel);
            bundle.putSerializable("group", group);
            playerIntent.putExtras(bundle);
            startActivity(playerIntent);
        } else {
            Delay delay = new Delay();
            LoadPlayUrlDialogFragment loadUrlDialogFragment =
                    LoadPlayUrlDialogFragment.newInstance(channel.getChannelCastUrl(), delay, loadPlayableUrlTaskListener);
            loadUrlDialogFragment.show(getSupportFragmentManager(), "loadUrlDialog");
        }
    }

    /**
     * Opens the channel screen with the channel and the current group; the cast flag does not
     * change what opens.
     */
    private void doPlayItem(boolean isCastSessionUnavailable, Channel channel) {
        Intent newIntent = new Intent();
        newIntent.setAction(ChannelActivity.INTENT_FILTER_ACTION);
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel", channel);
        bundle.putSerializable("group", group);
        newIntent.putExtras(bundle);
        startActivity(newIntent);
    }

    /**
     * Items are compared to exception by reference, so only that exact search item keeps its
     * visibility. Restoring calls invalidateOptionsMenu, which rebuilds the menu through
     * onCreateOptionsMenu.
     */
    private void setItemsVisibility(final Menu menu, final MenuItem exception, final boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            final MenuItem item = menu.getItem(i);

            if (item != exception) {
                item.setVisible(visible);
            }
        }
        if (visible) {
            invalidateOptionsMenu();
        }
    }
}
