/*
 * Runs the login task against a local server and records whatever the listener receives. A
 * matching password yields a session whose name is "ottsid", with a non-empty id and a positive
 * server time; a wrong one yields an error with code 1. The last test makes the login path fail
 * and expects status 500, delivered on the main thread. It then stops the server and expects -1,
 * the code reported when no HTTP answer arrives at all.
 */
package com.vellatro.kugotv.data.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.LoginResponse;
import com.vellatro.kugotv.data.client.ResponseBase;
import com.vellatro.kugotv.settings.ApplicationSettings;
import com.vellatro.kugotv.settings.VellatroApplicationSettings;
import com.vellatro.kugotv.stub.MiddlewareStub;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** LoginTask against the middleware stand-in: a good password opens a session, a bad one answers code 1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTaskTest {

    private MiddlewareStub server;
    private ResponseBase delivered;
    private int badResponse;
    /**
     * Records whether onLoginBadResponse ran on the main looper's thread.
     */
    private boolean onMainThread;

    @Before
    public void start() throws Exception {
        ApplicationSettings.initWithWrapper(VellatroApplicationSettings.class);
        server = MiddlewareStub.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void goodPasswordOpensSession() throws Exception {
        login("demo", "demo1234");

        LoginResponse response = (LoginResponse) delivered;
        assertEquals("ottsid", response.getSidName());
        // Only non-emptiness is checked, since the server chooses the session id.
        assertFalse(response.getSid().isEmpty());
        assertTrue(response.getServerTime() > 0);
    }

    @Test
    public void badPasswordAnswersIncorrectLogin() throws Exception {
        login("demo", "wrong");

        assertEquals(1, ((ErrorResponse) delivered).getError().getCode().toInt());
    }

    @Test
    public void serverErrorAndNoServerReachBadResponseOnTheMainThread() throws Exception {
        server.fail("/login");
        login("demo", "demo1234");
        // badResponse can be read here because the callback is delivered on the main looper, which
        // the idle in login drains; the next assert checks that thread.
        assertEquals(500, badResponse);
        assertTrue(onMainThread);

        // With no server listening, the task gets no HTTP status, which is reported as -1 below.
        server.stop();
        login("demo", "demo1234");
        assertEquals(-1, badResponse);
    }

    private void login(String username, String password) throws Exception {
        LoginTask task = new LoginTask(new LoginTask.LoginTaskListener() {
            public void onLoginSuccess(LoginResponse response) { delivered = response; }
            public void onLoginFailed(ErrorResponse response) { delivered = response; }
            public void onLoginPreExecute() { }
            public void onLoginBadResponse(int code) {
                badResponse = code;
                // Compares loopers rather than threads: true only when the callback runs on the
                // main looper.
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        task.execute(username, password);
        // Waits up to 10 seconds for the background work; the listener calls stay queued on the
        // main looper until the idle below.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
