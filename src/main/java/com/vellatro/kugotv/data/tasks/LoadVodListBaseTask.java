/*
 * Runs a GET for a grouped movie list on a background thread and reports it to a listener on the
 * UI thread. Subclasses supply the request through two hooks that doInBackground calls in order:
 * setupParameters receives the execute arguments, then getUrl builds the URL from the fields set
 * there. The JSON answer is an array of groups, each holding a movie array at index 1. It is
 * flattened into one list of Movie objects, and the group data is dropped. A null result means
 * failure and goes to the bad-response callback with the saved status.
 */
package com.vellatro.kugotv.data.tasks;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.models.vod.Movie;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class LoadVodListBaseTask extends AsyncTask<String, Void, List<Movie>> {

    public interface LoadVodListBaseTaskListener {
        void onLoadVodListSuccess(List<Movie> response, LoadVodListBaseTask task);
        void onLoadVodListFailed(ErrorResponse response);
        void onLoadVodListPreExecute();
        void onLoadVodListBadResponse(int code);
    }

    protected LoadVodListBaseTaskListener listener;
    // The status of a non-200 answer, reported on the UI thread; -1 when no answer came.
    private int responseCode = -1;
    /**
     * One mapper is shared by every instance and task subclass; here it is used only to read the
     * tree.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    LoadVodListBaseTask(LoadVodListBaseTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<Movie> doInBackground(String... params) {
        HttpURLConnection connection = null;
        // Should be overriden by derived classes
        setupParameters(params);
        try {
            // getUrl depends on the fields that setupParameters just set, so the two calls must
            // stay in this order.
            URL url = getUrl();

            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestProperty("Accept", "application/json");

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                responseCode = connection.getResponseCode();
                return null;
            }
            InputStream inputStream = connection.getInputStream();

            List<Movie> movies = new ArrayList<>();
            JsonNode node = objectMapper.readTree(inputStream);

            // A top-level value that is not an array yields an empty list, which still reaches the
            // success callback.
            if (node.isArray()) {
                Iterator<JsonNode> groupNodeIterator = node.iterator();
                while (groupNodeIterator.hasNext()) {
                    JsonNode groupNode = groupNodeIterator.next();
                    // Each group must be an array with its movie list at index 1, or the iteration
                    // below has nothing to work on.
                    JsonNode movieListNode = groupNode.get(1);
                    Iterator<JsonNode> nodeIterator = movieListNode.iterator();
                    while (nodeIterator.hasNext()) {
                        // Fields are read by position, not by name: indexes 0 to 12, then 19, with
                        // 3, 7 and 8 read as ints and 13 to 18 skipped. Each row therefore needs
                        // at least 20 elements.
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
                        movie.setGenre(movieNode.get(19).asText());
                        movies.add(movie);

                    }
                }
            }


            return movies;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after an IOException, with responseCode still -1.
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
    protected void onPostExecute(List<Movie> movies) {
        super.onPostExecute(movies);
        if (listener != null && movies == null) {
            listener.onLoadVodListBadResponse(responseCode);
        } else if (listener != null) {
            // An empty list counts as success too; passing this lets one listener that serves
            // several tasks tell which one finished.
            listener.onLoadVodListSuccess(movies, this);
        }
    }

    protected abstract void setupParameters(String[] params);
    protected abstract URL getUrl() throws UnsupportedEncodingException, MalformedURLException;
}
