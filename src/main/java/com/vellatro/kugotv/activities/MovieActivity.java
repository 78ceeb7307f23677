/*
 * Shows one movie received in the launching Intent under the key "movie", and lets the user play
 * it, toggle it as a favorite and browse related movies. onCreate fills the detail views, wires
 * the play button and starts an asynchronous load of recommended movies, whose callbacks show the
 * related list and clear the task field that onDestroy checks before cancelling. The play button
 * checks connectivity, asks for confirmation on mobile data, then doPlay picks either the local
 * player screen or the cast play URL dialog depending on whether a cast session is available.
 * Favorite state is read from ChannelsDatabase when the menu is built, and is flipped on a
 * background thread that posts the icon change back to the UI thread.
 */
package com.vellatro.kugotv.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.vellatro.kugotv.ApplicationConstants;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.activities.base.CastAwareActivity;
import com.vellatro.kugotv.activities.base.VodCastAwareActivity;
import com.vellatro.kugotv.adapters.VodCompactMoviesListAdapter;
import com.vellatro.kugotv.common.MovieItemSelectedListener;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.data.dbstore.MovieRepo;
import com.vellatro.kugotv.data.models.vod.Movie;
import com.vellatro.kugotv.data.tasks.LoadRecommendedVodListTask;
import com.vellatro.kugotv.data.tasks.LoadVodListBaseTask;
import com.vellatro.kugotv.data.tasks.PlayableUrlTask;
import com.vellatro.kugotv.dialogs.LoadPlayUrlDialogFragment;
import com.vellatro.kugotv.utils.Utils;
import com.vellatro.kugotv.views.MovieCompactListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements MovieItemSelectedListener so the related-movies adapter built in onCreate can report
 * taps back through onMovieItemSelected.
 */
public class MovieActivity extends VodCastAwareActivity implements MovieItemSelectedListener {
    /**
     * The action is the class's canonical name followed by ".DISPLAY"; onMovieItemSelected uses it
     * to open another detail screen for a different movie.
     */
    public static final String INTENT_FILTER_ACTION = MovieActivity.class.getCanonicalName()+".DISPLAY";

    /**
     * Kept so onDestroy can cancel a load still in flight; the callbacks set it to null once the
     * load ends, except a success with a null or empty list, which leaves it set.
     */
    private LoadRecommendedVodListTask loadRecommendedVodListTask;

    /**
     * Receives the result of the play URL load that doPlay starts when the movie goes to a cast
     * device instead of the local player.
     */
    private final PlayableUrlTask.LoadPlayableUrlTaskListener loadPlayableUrlTaskListener =
            new CastAwareActivity.LoadPlayableUrlAndStartCastPlaybackListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // playableItem is inherited from the base activity; every later step here reads the movie
        // from it.
        playableItem = (Movie) getIntent().getExtras().getSerializable("movie");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the toolbar title because the movie title is shown in titleText instead.
        setTitle("");

        ((TextView)findViewById(R.id.titleText)).setText(playableItem.getTitle());
        TextView yearText = (TextView)findViewById(R.id.yearText);
        // A null or zero year leaves yearText with whatever the layout gives it; a year of 2010
        // shows as "2010".
        if(playableItem.getYear() != null && playableItem.getYear() != 0) {
            yearText.setText(String.valueOf(playableItem.getYear()));
        }
        TextView lengthText = (TextView)findViewById(R.id.lengthText);
        if(playableItem.getLength() != null && playableItem.getLength() != 0) {
            // The length is passed as the argument of the length_in_minutes format string; null or
            // zero skips it.
            lengthText.setText(getString(R.string.length_in_minutes, playableItem.getLength()));
        }

        TextView directorText = (TextView)findViewById(R.id.directorText);
        // The trimmed check means a director made only of spaces is treated as absent.
        if(playableItem.getDirector() != null && !playableItem.getDirector().trim().isEmpty()) {
            directorText.setText(playableItem.getDirector());
        }

        TextView castMembersText = (TextView)findViewById(R.id.castMembersText);
        if(playableItem.getCastMembers() != null && !playableItem.getCastMembers().trim().isEmpty()) {
            castMembersText.setText(playableItem.getCastMembers());
        }
        ((TextView)findViewById(R.id.descriptionText)).setText(playableItem.getDescription());
        ((TextView)findViewById(R.id.genreText)).setText(playableItem.getGenre());
        ImageView posterImageView = (ImageView) findViewById(R.id.posterImageView);
        // A null or blank poster URL hides the image view instead of loading.
        if(playableItem.getPosterUrl() != null && playableItem.getPosterUrl().trim().length() > 0) {
            ImageLoader.getInstance().displayImage(playableItem.getPosterUrl(), posterImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    ((ImageView)view).setImageBitmap(Utils.roundCorners(bitmap, 8));
                    view.invalidate();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            posterImageView.setVisibility(View.GONE);
        }

        ImageButton playButton = (ImageButton)findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // No active network, or one that is not connected, ends in an error notification
                // and nothing plays.
                if (info != null && info.isConnected()) {
                // On mobile data the user must confirm; the close button has no listener, so
                // dismissing simply does nothing.
                if (info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MovieActivity.this, R.style.AlertDialog);
                    builder.setMessage(R.string.info_mobile_network_connection)
                            .setCancelable(false)
                            .setPositiveButton(R.string.button_play_text, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // When no cast session is available, doPlay receives true and
                                    // starts local playback.
                                    doPlay(isCastSessionUnavailable());
                                }
                            })
                            .setNegativeButton(R.string.label_close, null);
                    builder.show();
                } else {
                    doPlay(isCastSessionUnavailable());
                }
                } else {
                    Utils.showErrorNotification(MovieActivity.this, getString(R.string.error_no_internet_connection));
                }
            }
        });

        // Declared final so the task callbacks below can fill it and make it visible.
        final MovieCompactListView relatedMoviesView = (MovieCompactListView) findViewById(R.id.relatedMoviesView);
        relatedMoviesView.setViewAllButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full list screen in RELATED mode, passing the current movie so that
                // screen knows which movie the list relates to.
                Intent intent = new Intent(VodListActivity.INTENT_FILTER_ACTION);
                Bundle bundle = new Bundle();
                bundle.putSerializable("listType",
                        VodListActivity.ListType.RELATED);
                bundle.putSerializable("movie", playableItem);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Stays hidden unless the recommended load returns at least one movie.
        relatedMoviesView.setVisibility(View.GONE);

        VellatroApplication application = (VellatroApplication) getApplication();
        loadRecommendedVodListTask = new LoadRecommendedVodListTask(new LoadVodListBaseTask.LoadVodListBaseTaskListener() {
            @Override
            public void onLoadVodListPreExecute() {
            }

            @Override
            public void onLoadVodListSuccess(List<Movie> result, LoadVodListBaseTask task) {
                if(result != null && !result.isEmpty()) {
                    VodCompactMoviesListAdapter moviesListAdapter = new VodCompactMoviesListAdapter(MovieActivity.this, MovieActivity.this);
                    moviesListAdapter.initWithMovies(result);
                    // The adapter holds the whole result but is limited to
                    // COMPACT_VOD_LIST_ITEMS_LIMIT items for this compact row.
                    moviesListAdapter.setDataCountLimit(ApplicationConstants.COMPACT_VOD_LIST_ITEMS_LIMIT);
                    relatedMoviesView.setRecyclerViewAdapter(moviesListAdapter);
                    relatedMoviesView.setVisibility(View.VISIBLE);
                    loadRecommendedVodListTask = null;
                }
            }

            @Override
            public void onLoadVodListFailed(ErrorResponse errorResponse) {
                loadRecommendedVodListTask = null;
            }

            @Override
            public void onLoadVodListBadResponse(int statusCode) {
                loadRecommendedVodListTask = null;
            }
        });
        // Arguments are the session name, session id, the lowercased user language and the movie
        // id as a string, in that order.
        loadRecommendedVodListTask.execute(application.getSidName(), application.getSid(),
                mUserLocale.getLanguage().toLowerCase(), String.valueOf(playableItem.getId()));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the worker if the load is still running.
        if (loadRecommendedVodListTask != null) {
            loadRecommendedVodListTask.cancel(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu and configure the media router action provider.
        getMenuInflater().inflate(R.menu.menu_movie, menu);
        // Forces the first item of menu_movie to stay in the action bar rather than the overflow.
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Adds the cast button for media_route_item and keeps it in the inherited
        // mediaRouteMenuItem field.
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(
                getApplicationContext(), menu, R.id.media_route_item);

        final MenuItem item = menu.findItem(R.id.action_favorite);
        ChannelsDatabase db = ChannelsDatabase.getInstance(this);
        // This lookup runs on the UI thread each time the menu is built and decides whether the
        // item offers add or remove.
        if (db.getMovieRepo().findOneFavorite(playableItem.getId()) != null) {
            item.setIcon(R.drawable.fav_remove);
            item.setTitle(R.string.action_favorite_remove);
        } else {
            item.setIcon(R.drawable.fav_add);
            item.setTitle(R.string.action_favorite_add);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite:
                final MovieRepo movieRepo = ChannelsDatabase.getInstance(this).getMovieRepo();
                // A new single-thread executor per tap keeps the database read and write off the
                // UI thread.
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The player may have stored a newer last play time since this screen opened.
                        playableItem.setLastPlayTime(movieRepo.findOne(playableItem.getPlayUrl()).getLastPlayTime());
                        //check if favorite is present
                        if (movieRepo.findOneFavorite(playableItem.getId()) != null) {
                            // Update writes the whole item, including the last play time refreshed
                            // just above.
                            playableItem.setFavorite(false);
                            movieRepo.update(playableItem);
                            // Menu items are changed from the UI thread because this runnable runs
                            // on the executor thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setIcon(R.drawable.fav_add);
                                    item.setTitle(R.string.action_favorite_add);
                                }
                            });
                        } else {
                            playableItem.setFavorite(true);
                            movieRepo.update(playableItem);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setIcon(R.drawable.fav_remove);
                                    item.setTitle(R.string.action_favorite_remove);
                                }
                            });
                        }
                    }
                });
                // shutdown lets the submitted runnable finish and then stops the thread, since
                // nothing else is queued.
                service.shutdown();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true reports that the favorite selection was handled here.
        return true;
    }

    @Override
    public void onMovieItemSelected(Movie movie) {
        // Uses the DISPLAY action, so selecting a related movie starts a new instance of this
        // screen above the current one.
        Intent intent = new Intent();
        intent.setAction(MovieActivity.INTENT_FILTER_ACTION);
        Bundle bundle = new Bundle();
        bundle.putSerializable("movie", movie);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * startLocalPlayback is true when no cast session is available.
     */
    private void doPlay(boolean startLocalPlayback) {
        // Start the player activity, or load the play URL for casting.
        if(startLocalPlayback) {
            Intent intent = new Intent(VodPlayerActivity.INTENT_FILTER_ACTION);
            Bundle bundle = new Bundle();
            bundle.putSerializable("movie", playableItem);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // For casting, the dialog fragment loads the play URL, and the shared listener
            // receives the result.
            LoadPlayUrlDialogFragment.newInstance(playableItem.getPlayUrl(), loadPlayableUrlTaskListener).show(getSupportFragmentManager(), "loadUrlDialog");
        }
    }
}
