/*
 * Shows one series' details, taken from the Movie in the launching intent's "movie" extra. It
 * lists the series' episodes, read from the local episode repository by series title, and fills a
 * related-titles strip from a background recommendation task. The play button and episode taps
 * both go through doPlay, which either starts playback on the device or, when a cast session
 * exists, resolves a playable URL in a dialog. The recommendation task is kept in a field so that
 * onDestroy can cancel it while it may still be running.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.kugotv.ApplicationConstants;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.activities.base.CastAwareActivity;
import com.vellatro.kugotv.activities.base.VodCastAwareActivity;
import com.vellatro.kugotv.adapters.EpisodeAdapter;
import com.vellatro.kugotv.adapters.VodCompactMoviesListAdapter;
import com.vellatro.kugotv.common.MovieItemSelectedListener;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.data.models.vod.Episode;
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

import java.util.ArrayList;
import java.util.List;

public class SeriesActivity
    extends VodCastAwareActivity
    implements MovieItemSelectedListener, EpisodeAdapter.OnItemClickListener {

    /**
     * Built from the canonical class name plus ".DISPLAY", so an Intent carrying this action can
     * address this screen.
     */
    public static final String INTENT_FILTER_ACTION = SeriesActivity.class.getCanonicalName() + ".DISPLAY";

    /**
     * Holds the recommendation request; the success-with-content, failure and bad-response
     * callbacks set it to null so onDestroy skips cancelling a finished task.
     */
    private LoadRecommendedVodListTask loadRecommendedVodListTask;

    /**
     * Replaced in onCreate by the repository's episodes for this series; the play button checks it
     * is non-empty before getEpisode reads index 0.
     */
    private List<Episode> episodes = new ArrayList<>();

    /**
     * Used by every cast-bound doPlay call and handed to LoadPlayUrlDialogFragment, so the
     * resolved URL reaches this CastAwareActivity listener.
     */
    private final PlayableUrlTask.LoadPlayableUrlTaskListener loadPlayableUrlTaskListener =
        new CastAwareActivity.LoadPlayableUrlAndStartCastPlaybackListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        // playableItem is an inherited field. The caller must put a Serializable Movie under
        // "movie", because every later step in onCreate reads from it.
        playableItem = (Movie) intent.getExtras().getSerializable("movie");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty title keeps the toolbar blank; the series title is shown in titleText instead.
        setTitle("");

        VellatroApplication application = (VellatroApplication) getApplication();
        // The lookup key is the series title. The returned list is shared by the adapter, the play
        // button and getEpisode.
        episodes = ChannelsDatabase.getInstance(SeriesActivity.this)
            .getEpisodeRepo()
            .findEpisodesForSeries(playableItem.getTitle());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.episodes_list);
        // The activity serves as both context and click listener, so episode taps arrive in
        // onItemClick.
        final EpisodeAdapter adapter = new EpisodeAdapter(SeriesActivity.this, episodes, SeriesActivity.this);
        recyclerView.setAdapter(adapter);

        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(playableItem.getTitle());

        TextView yearText = (TextView) findViewById(R.id.yearText);
        // A null or zero year leaves the view at its layout default; the null check also keeps a
        // null year away from String.valueOf.
        if (playableItem.getYear() != null && playableItem.getYear() != 0) {
            yearText.setText(String.valueOf(playableItem.getYear()));
        }

        TextView lengthText = (TextView) findViewById(R.id.lengthText);
        if (playableItem.getLength() != null && playableItem.getLength() != 0) {
            // The length is formatted through the length_in_minutes template; for example, a
            // length of 45 fills that template with 45.
            lengthText.setText(getString(R.string.length_in_minutes, playableItem.getLength()));
        }

        TextView directorText = (TextView) findViewById(R.id.directorText);
        // Blank or whitespace-only text is skipped in the same way as null.
        if (playableItem.getDirector() != null && !playableItem.getDirector().trim().isEmpty()) {
            directorText.setText(playableItem.getDirector());
        }

        TextView castMembersText = (TextView) findViewById(R.id.castMembersText);
        if (playableItem.getCastMembers() != null && !playableItem.getCastMembers().trim().isEmpty()) {
            castMembersText.setText(playableItem.getCastMembers());
        }

        TextView descriptionText = (TextView) findViewById(R.id.descriptionText);
        descriptionText.setText(playableItem.getDescription());

        TextView genreText = (TextView) findViewById(R.id.genreText);
        genreText.setText(playableItem.getGenre());

        final ImageView posterImageView = (ImageView) findViewById(R.id.posterImageView);
        // Only a non-blank URL is loaded; otherwise the poster is removed from the layout with
        // GONE.
        if (playableItem.getPosterUrl() != null && playableItem.getPosterUrl().trim().length() > 0) {
            ImageLoader
                .getInstance()
                .displayImage(playableItem.getPosterUrl(), posterImageView,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // The bitmap from Utils.roundCorners is shown in place of the loaded
                            // one, and the view is invalidated so it redraws.
                            posterImageView
                                .setImageBitmap(Utils.roundCorners(bitmap, 8));
                            view.invalidate();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
        } else {
            posterImageView.setVisibility(View.GONE);
        }

        ImageButton playButton = (ImageButton) findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no episode stored there is nothing to play; a message says so.
                if (episodes.isEmpty()) {
                    Utils.showErrorNotification(SeriesActivity.this, getString(R.string.error_loading_movie));
                    return;
                }

                ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // With no active network, or one that is not connected, the no-internet error is
                // shown and nothing plays.
                if (networkInfo != null && networkInfo.isConnected()) {
                    // On mobile data the user must confirm in a dialog that cannot be dismissed by
                    // back or outside touch; Close leaves without playing.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                        networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(SeriesActivity.this, R.style.AlertDialog);
                        adb.setMessage(R.string.info_mobile_network_connection)
                            .setCancelable(false).setPositiveButton(R.string.button_play_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // getEpisode takes the first stored episode.
                                doPlay(isCastSessionUnavailable(), getEpisode());
                            }
                        }).setNegativeButton(R.string.label_close, null);
                        adb.show();
                    } else {
                        // Other connection types play at once, with no prompt.
                        doPlay(isCastSessionUnavailable(), getEpisode());
                    }
                } else {
                    Utils.showErrorNotification(SeriesActivity.this,
                            getString(R.string.error_no_internet_connection));
                }
            }
        });

        final MovieCompactListView relatedMoviesView = (MovieCompactListView) findViewById(R.id.relatedMoviesView);
        relatedMoviesView.setViewAllButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // View all opens VodListActivity in RELATED mode, with this series as the
                // reference movie.
                Intent intent = new Intent(VodListActivity.INTENT_FILTER_ACTION);
                Bundle bundle = new Bundle();
                bundle.putSerializable("listType", VodListActivity.ListType.RELATED);
                bundle.putSerializable("movie", playableItem);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The strip stays hidden until the recommendation task returns at least one title.
        relatedMoviesView.setVisibility(View.GONE);
        loadRecommendedVodListTask =
            new LoadRecommendedVodListTask(new LoadVodListBaseTask.LoadVodListBaseTaskListener() {
                @Override
                public void onLoadVodListPreExecute() {

                }

                @Override
                public void onLoadVodListSuccess(List<Movie> content,
                                                 LoadVodListBaseTask task) {

                    // A null or empty result keeps the strip hidden.
                    if (content == null || content.isEmpty()) {
                        return;
                    }
                    VodCompactMoviesListAdapter adapter = new VodCompactMoviesListAdapter(SeriesActivity.this, SeriesActivity.this);
                    adapter.initWithMovies(content);
                    // Caps the titles shown at COMPACT_VOD_LIST_ITEMS_LIMIT.
                    adapter.setDataCountLimit(ApplicationConstants.COMPACT_VOD_LIST_ITEMS_LIMIT);

                    relatedMoviesView.setRecyclerViewAdapter(adapter);
                    relatedMoviesView.setVisibility(View.VISIBLE);
                    // Clearing the field tells onDestroy there is nothing left to cancel.
                    SeriesActivity.this.loadRecommendedVodListTask = null;
                }

                @Override
                public void onLoadVodListFailed(ErrorResponse errorResponse) {
                    SeriesActivity.this.loadRecommendedVodListTask = null;
                }

                @Override
                public void onLoadVodListBadResponse(int responseCode) {
                    SeriesActivity.this.loadRecommendedVodListTask = null;
                }
            });

        // Arguments, in order: the session name, the session id, mUserLocale's language in lower
        // case, and the series id as text. For example, a locale of en_US sends "en".
        loadRecommendedVodListTask.execute(application.getSidName(), application.getSid(),
            mUserLocale.getLanguage().toLowerCase(), String.valueOf(playableItem.getId()));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadRecommendedVodListTask != null) {
            // Stops a request that may still be running; passing true allows its worker to be
            // interrupted.
            loadRecommendedVodListTask.cancel(true);
        }
    }

    private Movie getEpisode() {
        // Precondition: episodes is non-empty, which the play button checks first. Converts the
        // first episode into a Movie for doPlay.
        return this.episodes.get(0).convertToMovie();
    }

    private void doPlay(boolean startLocalPlayback, Movie movie) {
        // Callers pass isCastSessionUnavailable(), so true means there is no cast session: the
        // movie plays on the device through VodPlayerActivity, under the "movie" extra.
        if (startLocalPlayback) {
            Intent intent = new Intent(VodPlayerActivity.INTENT_FILTER_ACTION);
            Bundle bundle = new Bundle();
            bundle.putSerializable("movie", movie);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // With a cast session, the dialog resolves movie.getPlayUrl() and reports to
            // loadPlayableUrlTaskListener; "loadUrlDialog" is the fragment's tag in the manager.
            LoadPlayUrlDialogFragment dialogFragment =
                    LoadPlayUrlDialogFragment.newInstance(
                            movie.getPlayUrl(), loadPlayableUrlTaskListener);
            dialogFragment.show(getSupportFragmentManager(), "loadUrlDialog");
        }
    }

    @Override
    public void onMovieItemSelected(Movie movie) {
        // A related title opens MovieActivity, not this screen, with the chosen movie under
        // "movie".
        Intent intent = new Intent();
        intent.setAction(MovieActivity.INTENT_FILTER_ACTION);
        Bundle bundle = new Bundle();
        bundle.putSerializable("movie", movie);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemClick(Episode item, int position) {
        // A tapped episode plays directly, without the connectivity or mobile-data checks that the
        // play button makes.
        doPlay(isCastSessionUnavailable(), item.convertToMovie());
    }
}
