/*
 * Drives the settings screen, which is opened from the main screen's options menu after a login.
 * It covers the remember-me box, password changes with their local checks and server refusals, and
 * the language switch that restarts the app. Password outcomes are observed through the dialog
 * message, the stored REMEMBER_ME_PASSWORD preference and the user data in driver.server, which
 * one test edits to make the server refuse. The default Locale is saved in setUp and restored in
 * tearDown, so a locale change made during a test does not carry into the next one.
 */
package com.vellatro.kugotv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vellatro.kugotv.AppDriver;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.VellatroApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, from the menu of the main screen after a login at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private AppDriver driver;
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        driver = new AppDriver();
        AppDriver.firstRunDone();
    }

    @After
    public void tearDown() throws Exception {
        driver.close();
        Locale.setDefault(locale);
    }

    @Test
    public void untickingRememberMeMakesTheNextStartAskForALogin() {
        SettingsActivity settings = openSettings(true);
        CheckBox rememberMe = (CheckBox) settings.findViewById(R.id.rememberMeCheckBox);
        assertTrue(rememberMe.isChecked());
        rememberMe.performClick();
        // Unticking writes false at once; the default true makes the assertion fail if the key is
        // missing.
        assertFalse(AppDriver.prefs().getBoolean("REMEMBER_ME_FLAG", true));

        // The next start is a new process: the application has only what it restores from the preferences.
        VellatroApplication app = (VellatroApplication) AppDriver.app();
        // Clearing the sid and the sid name and then rerunning onCreate leaves the app only what
        // onCreate restores. Without remember-me, the launch must end at login.
        app.setSid(null);
        app.setSidName(null);
        app.onCreate();
        driver.launch();
        // The next started intent must carry LoginActivity's action rather than go on to the main
        // screen.
        assertEquals(LoginActivity.INTENT_FILTER_ACTION, driver.awaitStarted().getAction());
    }

    @Test
    public void changedPasswordLogsInAtTheServer() throws Exception {
        SettingsActivity settings = openSettings(false);
        changePassword(settings, AppDriver.PASSWORD, "new5678", "new5678");
        // dialogText returns null while no dialog is showing, so equals is called on the expected
        // string to avoid a null dereference.
        AppDriver.waitUntil(() -> settings.getString(R.string.message_code_9).equals(dialogText()));
        assertEquals("new5678", AppDriver.prefs().getString("REMEMBER_ME_PASSWORD", null));
        // Logs in at the server directly with the new password. An answer containing a sid element
        // means the server stored the change.
        URL login = new URL("http://ott.provider.example/login?login=demo&password=new5678&type=mobile");
        try (InputStream in = login.openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<sid>"));
        }
    }

    @Test
    public void passwordChangeErrors() {
        SettingsActivity settings = openSettings(false);
        // Refused before any request: an empty old password or confirmation, a mismatched confirmation, an old
        // password other than the login's.
        changePassword(settings, "", "new5678", "new5678");
        assertError(settings, R.id.oldPasswordTextLayout, R.string.error_old_password_is_required);
        changePassword(settings, AppDriver.PASSWORD, "new5678", "");
        assertError(settings, R.id.confirmPasswordTextLayout, R.string.error_new_password_is_required);
        changePassword(settings, AppDriver.PASSWORD, "new5678", "new0000");
        assertError(settings, R.id.confirmPasswordTextLayout, R.string.error_new_password_not_confirmed);
        changePassword(settings, "wrong", "new5678", "new5678");
        assertError(settings, R.id.oldPasswordTextLayout, R.string.error_old_password_not_match);
        // No dialog at all: none of the four refusals sent a request.
        assertNull(ShadowDialog.getLatestDialog());
        // The server still holds the original password after the four refusals.
        assertEquals(AppDriver.PASSWORD, driver.server.data().at("/users/0/password").asText());

        // The server refuses an old password that no longer holds there.
        ((ObjectNode) driver.server.data().at("/users/0")).put("password", "changedElsewhere");
        changePassword(settings, AppDriver.PASSWORD, "new5678", "new5678");
        AppDriver.waitUntil(() -> settings.getString(R.string.message_code_1).equals(dialogText()));
        // A refused change leaves the stored password as it was.
        assertEquals(AppDriver.PASSWORD, AppDriver.prefs().getString("REMEMBER_ME_PASSWORD", null));
    }

    @Test
    public void passwordChangeAnsweredAfterSettingsClosedIsStored() {
        SettingsActivity settings = openSettings(false);
        // The click and the destruction both run while this thread holds the server object's
        // monitor. Any server code synchronized on that object must therefore wait until the
        // settings screen is gone.
        synchronized (driver.server) {
            changePassword(settings, AppDriver.PASSWORD, "new5678", "new5678");
            driver.controller(settings).pause().stop().destroy();
        }
        // The answer that comes after the screen is destroyed must still update the stored
        // password.
        AppDriver.waitUntil(() -> "new5678".equals(AppDriver.prefs().getString("REMEMBER_ME_PASSWORD", null)));
    }

    @Test
    public void otherLanguageIsSavedAndTheRestartedAppShowsIt() {
        // The loader shows one of its sync steps, in Albanian.
        Configuration albanian = new Configuration(AppDriver.app().getResources().getConfiguration());
        albanian.setLocale(new Locale("sq", "AL"));
        Set<String> expected = new HashSet<>();
        for (int step : new int[]{R.string.loader_channels_text, R.string.loader_ratios_text, R.string.loader_vod,
                R.string.loader_advertisement_text}) {
            expected.add(AppDriver.app().createConfigurationContext(albanian).getString(step));
            // Each Albanian sync text must differ from the current-locale text. Otherwise the
            // loader check below could pass without any language switch.
            assertFalse(expected.contains(AppDriver.app().getString(step)));
        }

        SettingsActivity settings = openSettings(false);
        settings.findViewById(R.id.sqButton).performClick();
        // The choice is saved as "sq_AL" at once, before the restart dialog is answered.
        assertEquals("sq_AL", AppDriver.prefs().getString("APP_LOCALE", null));
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restart runs through the loader, whose progress text must be one of the Albanian
        // sync steps collected above.
        LoaderActivity loader = driver.follow(LoaderActivity.class);
        assertTrue(expected.contains(((TextView) loader.findViewById(R.id.progressText)).getText().toString()));
        // Waits for the loader's next activity to start before the test ends.
        driver.awaitStarted();
    }

    private SettingsActivity openSettings(boolean rememberMe) {
        MainActivity main = driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, rememberMe);
        // Clicks the options-menu item through Robolectric's activity shadow.
        shadowOf(main).clickMenuItem(R.id.menuItemSettings);
        return driver.follow(SettingsActivity.class);
    }

    /**
     * Fills all three fields and presses the button; the caller checks the outcome.
     */
    private static void changePassword(SettingsActivity settings, String old, String password, String confirmation) {
        ((EditText) settings.findViewById(R.id.oldPasswordText)).setText(old);
        ((EditText) settings.findViewById(R.id.newPasswordText)).setText(password);
        ((EditText) settings.findViewById(R.id.confirmPasswordText)).setText(confirmation);
        settings.findViewById(R.id.passwordButton).performClick();
    }

    private static void assertError(SettingsActivity settings, int layout, int message) {
        // getError may be null; String.valueOf turns it into "null", so a missing error fails the
        // comparison instead of throwing.
        assertEquals(settings.getString(message), String.valueOf(((TextInputLayout) settings.findViewById(layout)).getError()));
    }

    /** The message of the dialog on screen, if any. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that exists but is no longer showing counts as no dialog, and so does one
        // without a message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
