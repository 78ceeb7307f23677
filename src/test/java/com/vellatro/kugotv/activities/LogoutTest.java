/*
 * Checks two ways out of a session: the drawer's Logout item, and the positive button of the
 * session-expired dialog that appears when playback starts after the server has already ended the
 * session. Each test logs in through AppDriver, triggers the logout, follows the LoaderActivity
 * that starts and then resolves the next started intent to LoginActivity. The first test also asks
 * the account-info URL with the old session after logout and expects code 6 in the answer. The
 * second test ends the session by calling the logout URL directly, so the app still holds a sid
 * that the server no longer serves.
 */
package com.vellatro.kugotv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.vellatro.kugotv.AppDriver;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.settings.ApplicationSettings;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logging out from the drawer or the session-expired dialog ends the session at the middleware and asks for a login again. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        AppDriver.firstRunDone();
    }

    @After
    public void tearDown() throws Exception {
        driver.close();
    }

    @Test
    public void logoutEndsTheSessionAndShowsLogin() throws Exception {
        MainActivity main = driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
        VellatroApplication app = (VellatroApplication) main.getApplication();
        // Built before logging out, while getSidName and getSid still return the live session. The
        // settings URL is a format string that takes the sid name first and then the sid.
        String session = String.format(ApplicationSettings.getSettings().getAccountInfoUrl(), app.getSidName(), app.getSid());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuItemLogout, 0);
        driver.follow(LoaderActivity.class);
        // The main screen must be finishing after logout, not just covered by the loader.
        assertTrue(main.isFinishing());
        // awaitStarted returns the next started Intent. Resolving it through the package manager
        // yields the concrete class even when the intent names only an action.
        assertEquals(LoginActivity.class.getName(), driver.awaitStarted().resolveActivity(app.getPackageManager()).getClassName());

        // Fetched outside the app and decoded as UTF-8, so the answer reflects the server's view
        // of the old session.
        String answer = new String(ByteStreams.toByteArray(new URL(session).openStream()), "UTF-8");
        assertTrue(answer, answer.contains("<code>6</code>"));
    }

    @Test
    public void playAfterTheSessionEndedOffersLogoutThatShowsLogin() throws Exception {
        AppDriver.onWifi();
        MainActivity main = driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
        VellatroApplication app = (VellatroApplication) main.getApplication();
        // Ends the session at the server only, bypassing the app, so the app's next request is
        // made with a sid the server has already dropped.
        new URL(String.format(ApplicationSettings.getSettings().getLogoutUrl(), app.getSidName(), app.getSid())).openStream().close();

        ListView list = main.findViewById(R.id.channelListView);
        // Row 0 is built from the adapter, and its play button is clicked to start the request
        // that meets the ended session.
        list.getAdapter().getView(0, null, list).findViewById(R.id.playButton).performClick();
        PlayerActivity player = driver.follow(PlayerActivity.class);
        String message = player.getString(R.string.session_expired_message);
        // On each poll the latest dialog may be missing or may lack a message view, so both cases
        // count as not yet shown.
        AppDriver.waitUntil(() -> {
            TextView shown = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return shown != null && message.contentEquals(shown.getText());
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button leads through the loader to the login screen, just as the
        // drawer item does.
        driver.follow(LoaderActivity.class);
        assertEquals(LoginActivity.class.getName(), driver.awaitStarted().resolveActivity(app.getPackageManager()).getClassName());
    }
}
