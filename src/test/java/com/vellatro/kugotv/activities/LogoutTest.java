package com.vellatro.kugotv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;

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

/** Logging out from the drawer ends the session at the middleware and asks for a login again. */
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
        String session = String.format(ApplicationSettings.getSettings().getAccountInfoUrl(), app.getSidName(), app.getSid());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuItemLogout, 0);
        driver.follow(LoaderActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), driver.awaitStarted().resolveActivity(app.getPackageManager()).getClassName());

        String answer = new String(ByteStreams.toByteArray(new URL(session).openStream()), "UTF-8");
        assertTrue(answer, answer.contains("<code>6</code>"));
    }
}
