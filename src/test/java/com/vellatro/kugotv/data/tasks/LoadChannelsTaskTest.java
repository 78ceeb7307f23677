/*
 * Runs the channel-list task against a local server that is started before each test and stopped
 * after it. Results reach the asserts through listener callbacks that store them in fields. A real
 * login supplies the session name and id for the success case, and an unknown session id gives an
 * error with code 6. A path made to fail gives status 500 through the bad-response callback. Each
 * load waits on the task and then idles the main looper, so the callbacks posted there run before
 * the asserts.
 */
package com.vellatro.kugotv.data.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vellatro.kugotv.data.client.ChannelListResponse;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.LoginResponse;
import com.vellatro.kugotv.data.client.ResponseBase;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.settings.ApplicationSettings;
import com.vellatro.kugotv.settings.VellatroApplicationSettings;
import com.vellatro.kugotv.stub.MiddlewareStub;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** LoadChannelsTask against the middleware stand-in: the user's groups for a session, code 6 without one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadChannelsTaskTest {

    private MiddlewareStub server;
    /**
     * Holds the success or error response, whichever callback ran.
     */
    private ResponseBase delivered;
    /**
     * Status given to onLoadChannelsBadResponse; stays 0 unless that callback runs.
     */
    private int badResponse;

    @Before
    public void start() throws Exception {
        // Settings are initialised before the server starts and before any task runs.
        ApplicationSettings.initWithWrapper(VellatroApplicationSettings.class);
        server = MiddlewareStub.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void sessionGetsTheUsersGroups() throws Exception {
        // LoginTask gets a null listener here; its result is taken from get instead, waiting at
        // most 10 seconds.
        LoginResponse login = (LoginResponse) new LoginTask(null).execute("basic", "basic1234").get(10, TimeUnit.SECONDS);

        loadChannels(login.getSidName(), login.getSid());

        List<Group> groups = ((ChannelListResponse) delivered).getGroups();
        assertEquals(1, groups.size());
        assertEquals("News", groups.get(0).getName());
        assertEquals(3, groups.get(0).getChannels().size());
        assertEquals(101, groups.get(0).getChannels().get(0).getId());
    }

    @Test
    public void unknownSessionAnswersSessionExpired() throws Exception {
        loadChannels("ottsid", "no-such-session");

        assertEquals(6, ((ErrorResponse) delivered).getError().getCode().toInt());
    }

    @Test
    public void serverErrorReachesBadResponse() throws Exception {
        // fail makes the server answer an error status for this path, so the task must report the
        // status code instead of a list or an error response.
        server.fail("/channels/get_list");
        loadChannels("ottsid", "any");

        assertEquals(500, badResponse);
    }

    private void loadChannels(String sidName, String sid) throws Exception {
        LoadChannelsTask task = new LoadChannelsTask(new LoadChannelsTask.LoadChannelsTaskListener() {
            public void onLoadChannelsPreExecute() { }
            public void onLoadChannelsFailed(ErrorResponse error) { delivered = error; }
            public void onLoadChannelsBadResponse(int responseCode) { badResponse = responseCode; }
            public void onLoadChannelsSuccess(ChannelListResponse result) { delivered = result; }
        });
        task.execute(sidName, sid, "en");
        // get waits for the background work, at most 10 seconds, and throws TimeoutException after
        // that; the listener callbacks are still queued on the main looper at this point.
        task.get(10, TimeUnit.SECONDS);
        // Idling the paused main looper runs the queued callbacks; without it, delivered and
        // badResponse would still be unset.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
