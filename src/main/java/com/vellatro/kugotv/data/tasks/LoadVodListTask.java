/*
 * Downloads the full VOD catalogue and turns it into VodGroup objects for a listener on the UI
 * thread. doInBackground fills a settings URL template with token, sid and lang, asks for JSON,
 * and walks an array of groups. Each group row holds, by position, a name, a movie array, a type
 * code and an id. Every movie row is sorted by its type code at index 14 into the group's movie
 * list or episode list, and rows with other codes are dropped. On a network error or a non-200
 * status, null is returned and onPostExecute reports the saved status code.
 */
package com.vellatro.kugotv.data.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.data.models.vod.Episode;
import com.vellatro.kugotv.data.models.vod.Movie;
import com.vellatro.kugotv.data.models.vod.VodGroup;
import com.vellatro.kugotv.settings.ApplicationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoadVodListTask extends AsyncTask<String, Void, List<VodGroup>> {

    public interface LoadVodListTaskListener {
        void onLoadVodListSuccess(List<VodGroup> response, LoadVodListTask task);
        void onLoadVodListFailed(ErrorResponse response);
        void onLoadVodListPreExecute();
        void onLoadVodListBadResponse(int code);
    }

    private LoadVodListTaskListener listener;
    // The status of a non-200 answer, reported on the UI thread; -1 when no answer came.
    private int responseCode = -1;
    /**
     * Used only to reach ChannelsDatabase in doInBackground.
     */
    private Context context;
    /**
     * Shared by all instances; here it is used only to read the response into a tree.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Not callable from outside, so any task built elsewhere goes through the two-argument
     * constructor.
     */
    private LoadVodListTask() {}

    public LoadVodListTask(LoadVodListTaskListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected List<VodGroup> doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // params needs at least three entries, in the order token, sid, lang.
            String token = params[0];
            String sid = params[1];
            String lang = params[2];

            ApplicationSettings.ApplicationSettingsBase settings = ApplicationSettings.getSettings();

            // The returned repository is discarded; the call runs on the background thread before
            // the network request.
            ChannelsDatabase.getInstance(this.context).getEpisodeRepo();

            // Each value is URL-encoded as UTF-8 before it fills the template in the order token,
            // sid, lang.
            URL url = new URL(String.format(settings.getVodListUrl(),
                    URLEncoder.encode(token, "utf-8"),
                    URLEncoder.encode(sid, "utf-8"),
                    URLEncoder.encode(lang, "utf-8")));


            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestProperty("Accept", "application/json");

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                responseCode = connection.getResponseCode();
                return null;
            }
            InputStream inputStream = connection.getInputStream();

            List<VodGroup> vodGroups = new ArrayList<>();
            JsonNode node = objectMapper.readTree(inputStream);

            // A top-level value that is not an array yields an empty list, which onPostExecute
            // still treats as success.
            if (node.isArray()) {
                Iterator<JsonNode> groupNodeIterator = node.iterator();
                while (groupNodeIterator.hasNext()) {
                    JsonNode groupNode = groupNodeIterator.next();
                    // Group rows are read by position: 0 is the name, 1 the movie array, 2 the
                    // type code passed to Group.GroupType.valueOf, and 3 the id.
                    JsonNode movieListNode = groupNode.get(1);
                    VodGroup group = new VodGroup();
                    group.setName(groupNode.get(0).asText());
                    group.setType(Group.GroupType.valueOf(groupNode.get(2).asInt()));
                    group.setId(groupNode.get(3).asInt());
                    List<Movie> movies = new ArrayList<>();
                    List<Episode> episodes = new ArrayList<>();
                    // Every row must reach index 19. A Movie is built for each row first, even
                    // when the row ends up as an episode or is dropped.
                    Iterator<JsonNode> nodeIterator = movieListNode.iterator();
                    while (nodeIterator.hasNext()) {
                        JsonNode movieNode = nodeIterator.next();
                        Movie movie = new Movie();
                        movie.setTitle(movieNode.get(0).asText());
                        movie.setOriginalTitle(movieNode.get(1).asText());
                        movie.setPlayUrl(movieNode.get(2).asText());
                        movie.setId(movieNode.get(3).asInt());
                        movie.setDescription(movieNode.get(4).asText());
                        movie.setDirector((movieNode.get(5).asText()));
                        movie.setCastMembers((movieNode.get(6).asText()));
                        movie.setYear(movieNode.get(7).asInt());
                        movie.setLength(movieNode.get(8).asInt());
                        movie.setRating(movieNode.get(9).asText());
                        movie.setTrailerUrl(movieNode.get(10).asText());
                        movie.setPosterUrl(movieNode.get(11).asText());
                        movie.setSmallPosterUrl(movieNode.get(12).asText());
                        movie.setVodType(movieNode.get(14).asInt());
                        movie.setGenre(movieNode.get(19).asText());
                        // VOD type 0 and 1 are movies, 3 is a series episode
                        if (movieNode.get(14).asInt() == 0 || movieNode.get(14).asInt() == 1) {
                           movies.add(movie);
                        } else if (movieNode.get(14).asInt() == 3) {
                            // The Episode repeats the movie fields and adds series data from
                            // indexes 13 to 18. For example, a row with 500 at 13, 2 at 17 and 5
                            // at 18 gives season 2, episode 5 of parent 500.
                            Episode episode = new Episode();
                            episode.setTitle(movieNode.get(0).asText());
                            episode.setOriginalTitle(movieNode.get(1).asText());
                            episode.setPlayUrl(movieNode.get(2).asText());
                            episode.setId(movieNode.get(3).asInt());
                            episode.setDescription(movieNode.get(4).asText());
                            episode.setDirector((movieNode.get(5).asText()));
                            episode.setCastMembers((movieNode.get(6).asText()));
                            episode.setYear(movieNode.get(7).asInt());
                            episode.setLength(movieNode.get(8).asInt());
                            episode.setRating(movieNode.get(9).asText());
                            episode.setTrailerUrl(movieNode.get(10).asText());
                            episode.setPosterUrl(movieNode.get(11).asText());
                            episode.setSmallPosterUrl(movieNode.get(12).asText());
                            episode.setParentId(movieNode.get(13).asInt());
                            episode.setVodType(movieNode.get(14).asInt());
                            episode.setSeasonsCount(movieNode.get(15).asInt());
                            episode.setEpisodesCount(movieNode.get(16).asInt());
                            episode.setSeasonNumber(movieNode.get(17).asInt());
                            episode.setEpisodeNumber(movieNode.get(18).asInt());
                            episode.setGenre(movieNode.get(19).asText());
                            episodes.add(episode);
                        }


                    }

                    // Both lists are set even when empty, so a group with no episodes still
                    // receives an empty list.
                    group.setMovies(movies);
                    group.setEpisodes(episodes);
                    vodGroups.add(group);
                }
            }

            return vodGroups;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after an IOException, so the listener sees responseCode -1.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onLoadVodListPreExecute();
        }
    }

    @Override
    protected void onPostExecute(List<VodGroup> vodGroups) {
        super.onPostExecute(vodGroups);
        // Only null means failure; any list, even an empty one, reaches onLoadVodListSuccess.
        if (listener != null && vodGroups == null) {
            listener.onLoadVodListBadResponse(responseCode);
        } else if (listener != null) {
            listener.onLoadVodListSuccess(vodGroups, this);
        }
    }
}
