/*
 * Robolectric tests that drive the app's start-up path through AppDriver. They cover the language
 * choice, the terms, login with its database sync, a wrong password, the password reminder, a
 * re-sync of changed server data, a failed video sync and the advertisement screen. Each step
 * hands driver.follow the class of the screen it expects next, so the screen order is part of what
 * every test checks. Server content is edited through driver.server.data() before the next start.
 * The rows helper reads the database back as id-sorted strings, so results compare as plain text.
 */
package com.vellatro.kugotv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vellatro.kugotv.AppDriver;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.data.models.Radio;
import com.vellatro.kugotv.data.models.vod.Movie;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start from the launcher LoaderActivity with the middleware stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * A new driver for each test, closed again in tearDown.
     */
    private AppDriver driver;
    /**
     * The default locale from before the test; tearDown restores it so a language picked in one
     * test does not carry into the next.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        driver = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        driver.close();
        Locale.setDefault(locale);
    }

    @Test
    public void firstStartAsksForTheLanguageAndSavesIt() {
        // With no locale stored yet, the first screen after launch is expected to be
        // SetupActivity.
        driver.launch();
        SetupActivity setup = driver.follow(SetupActivity.class);
        setup.findViewById(R.id.sqRadioButton).performClick();
        // Both AppDriver.prefs() and the default shared preferences must hold the choice; checking
        // both catches a write that reaches only one of them.
        assertEquals("sq_AL", AppDriver.prefs().getString("APP_LOCALE", null));
        assertEquals("sq_AL", PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getString("APP_LOCALE", null));
        // After the choice the loader runs again and, with the terms not yet accepted, goes on to
        // TermsActivity.
        driver.follow(LoaderActivity.class);
        driver.follow(TermsActivity.class);
    }

    @Test
    public void acceptingTheTermsSavesItAndGoesOn() {
        // commit writes synchronously, so the locale is stored before launch reads it and the
        // language screen is skipped.
        AppDriver.prefs().edit().putString("APP_LOCALE", "en").commit();
        driver.launch();
        TermsActivity terms = driver.follow(TermsActivity.class);
        shadowOf(terms).clickMenuItem(R.id.acceptMenuItem);
        assertTrue(AppDriver.prefs().getBoolean("TC_ACCEPTED", false));
        // With TC_ACCEPTED now true, the restarted loader sends the not yet logged-in user to
        // LoginActivity.
        driver.follow(LoaderActivity.class);
        driver.follow(LoginActivity.class);
    }

    @Test
    public void loginSyncsTheUsersGroupsAndIsRemembered() {
        AppDriver.firstRunDone();
        driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, true);
        // TreeMap ordering keeps this string stable whatever order the rows come out of the
        // database.
        assertEquals("{10=News, 11=Sport, 12=Late Night}", rows().get("groups"));

        // The next start is a new process: with "remember me" it restores the session and syncs at once.
        VellatroApplication app = (VellatroApplication) AppDriver.app();
        // Clearing the sid and its name and running onCreate again imitates a new process with no
        // session in memory, so the session can only come from what was remembered.
        app.setSid(null);
        app.setSidName(null);
        app.onCreate();
        driver.launch();
        // Any first activity other than the login screen shows the remembered credentials were
        // used without asking again.
        assertNotEquals(LoginActivity.INTENT_FILTER_ACTION, driver.awaitStarted().getAction());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndTheLoginAgain() {
        AppDriver.firstRunDone();
        submitLogin("wrong");
        // The login error arrives asynchronously in a dialog, so the test polls until dialogText
        // finds a message on screen.
        AppDriver.waitUntil(() -> dialogText() != null);
        assertTrue(((VellatroApplication) AppDriver.app()).isLoginNeeded());
        // Dismissing the error with the negative button must lead back to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        driver.follow(LoginActivity.class);
    }

    @Test
    public void forgottenPasswordReportsTheMailSent() {
        AppDriver.firstRunDone();
        driver.launch();
        LoginActivity login = driver.follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginText)).setText(AppDriver.USER);
        // Only the user name is filled in; the reminder answer is expected as the text of
        // R.string.message_code_10 in a dialog.
        login.findViewById(R.id.forgottenPasswordButton).performClick();
        AppDriver.waitUntil(() -> login.getString(R.string.message_code_10).equals(dialogText()));
    }

    @Test
    public void secondSyncUpdatesAddsAndRemovesRows() {
        AppDriver.firstRunDone();
        driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
        // data() is the JSON tree the server answers from, so these edits take effect on the next
        // sync. Channel index 1 is 102 (renamed), index 2's copy becomes 107 and joins the first
        // group, and the user's third channel group and second radio group are dropped. The first
        // video group loses its third item.
        ObjectNode data = driver.server.data();
        ((ObjectNode) data.at("/channels/1")).put("name", "Kugo Info HD");
        ((ArrayNode) data.get("channels")).add(((ObjectNode) data.at("/channels/2")).deepCopy().put("id", 107).put("name", "City TV 2"));
        ((ArrayNode) data.at("/channel_groups/0/channels")).add(107);
        ((ArrayNode) data.at("/users/0/channel_groups")).remove(2);
        ((ObjectNode) data.at("/radio_groups/0")).put("name", "Pop Hits");
        ((ObjectNode) data.at("/radio_groups/0/stations/1")).put("name", "Kugo Dance FM");
        ((ArrayNode) data.at("/users/0/radio_groups")).remove(1);
        ((ObjectNode) data.at("/vod_groups/0/items/0")).put("title", "The Long Road 2");
        ((ArrayNode) data.at("/vod_groups/0/items")).remove(2);

        launchToMain();
        Map<String, String> rows = rows();
        // Group 12 is gone and 107 is added. 102, 302 and 501 carry their new names, and 503 is
        // missing because it was removed from the first video group.
        assertEquals("{10=News, 11=Sport}", rows.get("groups"));
        assertEquals("{101=Kugo News, 102=Kugo Info HD, 103=City TV, 104=Kugo Sport, 105=Kugo Sport 2, 107=City TV 2}",
                rows.get("channels"));
        assertEquals("{301=Kugo Hits, 302=Kugo Dance FM}", rows.get("radios"));
        assertEquals("{501=The Long Road 2, 502=Night Shift, 504=Storm Front, 505=Little Fox, 601=Harbour Lights}",
                rows.get("movies"));
    }

    @Test
    public void failedVodSyncKeepsTheStoredVodAndGoesOn() {
        AppDriver.firstRunDone();
        driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
        // The movie rows stored by the first sync, kept to compare after the failing one.
        String movies = rows().get("movies");
        driver.server.fail("/vods/get_list2/vod.json");

        launchToMain();
        // An equal string means the failed video step neither cleared nor changed the stored
        // movies, while launchToMain still reaching MainActivity shows the start went on.
        assertEquals(movies, rows().get("movies"));
    }

    @Test
    public void advertisementOpensAndItsCloseGoesToMain() {
        AppDriver.firstRunDone();
        submitLogin(AppDriver.PASSWORD);
        // With the correct password, the advertisement screen is expected right after login.
        AdvertisementActivity advertisement = driver.follow(AdvertisementActivity.class);
        advertisement.findViewById(R.id.close).performClick();
        driver.follow(MainActivity.class);
    }

    /** Launches the app with its session kept and follows the sync to MainActivity. */
    private void launchToMain() {
        driver.launch();
        // The advertisement may or may not come first, so both paths are accepted; its close
        // button leads to the next started activity.
        Activity next = driver.start(driver.awaitStarted());
        if (next instanceof AdvertisementActivity) {
            next.findViewById(R.id.close).performClick();
            next = driver.start(driver.awaitStarted());
        }
        assertEquals(MainActivity.class, next.getClass());
    }

    /** Launches the app and logs in as the stand-in's user with the password; the loader has the result. */
    private LoginActivity submitLogin(String password) {
        Activity loader = driver.launch();
        // The intent is kept so deliverResult can answer the same request that started the login
        // screen.
        Intent request = driver.awaitStarted();
        LoginActivity login = (LoginActivity) driver.start(request);
        AppDriver.submitLogin(login, AppDriver.USER, password, false);
        driver.deliverResult(loader, request, login);
        return login;
    }

    /** The message of the dialog on screen, if any. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, it is already dismissed or hidden, or it has no standard
        // message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Id to name of the groups, channels, radios and movies in the database. */
    private static Map<String, String> rows() {
        // Reads the same database instance the app writes during sync.
        ChannelsDatabase db = ChannelsDatabase.getInstance(AppDriver.app());
        Map<Integer, String> groups = new TreeMap<>();
        Map<Integer, String> channels = new TreeMap<>();
        Map<Integer, String> radios = new TreeMap<>();
        Map<Integer, String> movies = new TreeMap<>();
        for (Group g : db.getGroupRepo().getAllGroups()) {
            groups.put(g.getId(), g.getName());
        }
        for (Channel c : db.getChannelRepo().getAllChannels()) {
            channels.put(c.getId(), c.getName());
        }
        for (Radio r : db.getRadioChannelRepo().getAllChannels()) {
            radios.put(r.getId(), r.getName());
        }
        for (Movie m : db.getMovieRepo().getAllMovies()) {
            movies.put(m.getId(), m.getTitle());
        }
        // Each value is the toString of an id-sorted map, e.g. "{10=News, 11=Sport}".
        Map<String, String> rows = new TreeMap<>();
        rows.put("groups", groups.toString());
        rows.put("channels", channels.toString());
        rows.put("radios", radios.toString());
        rows.put("movies", movies.toString());
        return rows;
    }
}
