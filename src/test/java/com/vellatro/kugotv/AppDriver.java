package com.vellatro.kugotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.vellatro.kugotv.activities.AdvertisementActivity;
import com.vellatro.kugotv.activities.LoaderActivity;
import com.vellatro.kugotv.activities.LoginActivity;
import com.vellatro.kugotv.activities.MainActivity;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.stub.MiddlewareStub;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;

/**
 * Runs the app under Robolectric the way its users do: the middleware stand-in answers, each
 * activity that the app starts is resolved through the manifest and started, and AsyncTasks run on
 * their own threads while the main looper is idled.
 */
public final class AppDriver {

    public static final String PREFS = "com.gss_media.iptv.preferences";
    public static final String USER = "demo";
    public static final String PASSWORD = "demo1234";

    public final MiddlewareStub server;
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    public AppDriver() throws Exception {
        // The loader's logo animation restarts itself for ever; real view animations advance only with
        // the clock, which the tests keep still, instead of running to completion inside one idle().
        ShadowView.setUseRealViewAnimations(true);
        server = MiddlewareStub.start();
    }

    /**
     * Lets the AsyncTasks that the app still runs (such as the guide loads of every channel) finish
     * against the stand-in, stops it and forgets the process-wide state that the next test's app must
     * not see. A task cut off by the stopped stand-in would fail on its worker thread, where ACRA's
     * handler ends the whole test JVM.
     */
    public void close() throws Exception {
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Quiet at two checks in a row: a serial task hands on to the next one as it ends.
        final int[] quiet = {0};
        waitUntil(() -> (tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() ? ++quiet[0] : (quiet[0] = 0)) >= 2);
        server.stop();
        CachedData.getInstance().clearAllData();
        Field instance = ChannelsDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        ChannelsDatabase db = (ChannelsDatabase) instance.get(null);
        if (db != null) {
            db.close();
        }
        instance.set(null, null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The first-run choices made: English, terms accepted. */
    public static void firstRunDone() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("APP_LOCALE", "en").commit();
        prefs().edit().putString("APP_LOCALE", "en").putBoolean("TC_ACCEPTED", true).commit();
    }

    /** On Wi-Fi: on mobile data the app asks before it plays. */
    public static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the launcher activity as the home screen does. */
    public Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Creates, starts and resumes the activity that the manifest resolves the intent to. */
    public Activity start(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertTrue("no activity for " + intent, info != null);
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent)).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public ActivityController<? extends Activity> controller(Activity activity) {
        return controllers.get(activity);
    }

    /** Waits for the next activity that the app starts and starts it. */
    public <T extends Activity> T follow(Class<T> expected) {
        Activity activity = start(awaitStarted());
        assertEquals(expected, activity.getClass());
        return expected.cast(activity);
    }

    public Intent awaitStarted() {
        final Intent[] next = new Intent[1];
        waitUntil(new Condition() {
            public boolean holds() {
                next[0] = shadowOf(app()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** From a launch with the first-run choices made: logs in and follows the sync to MainActivity. */
    public MainActivity loginAndSync(String user, String password, boolean rememberMe) {
        LoaderActivity loader = (LoaderActivity) launch();
        Intent loginIntent = awaitStarted();
        LoginActivity login = (LoginActivity) start(loginIntent);
        submitLogin(login, user, password, rememberMe);
        deliverResult(loader, loginIntent, login);
        Activity next = start(awaitStarted());
        if (next instanceof AdvertisementActivity) {
            next.findViewById(R.id.close).performClick();
            next = start(awaitStarted());
        }
        assertEquals(MainActivity.class, next.getClass());
        return (MainActivity) next;
    }

    public static void submitLogin(LoginActivity login, String user, String password, boolean rememberMe) {
        ((EditText) login.findViewById(R.id.loginText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        if (rememberMe) {
            login.findViewById(R.id.rememberMeCheckBox).performClick();
        }
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Hands what a finished activity set as its result back to the one that started it, which resumes. */
    public void deliverResult(Activity caller, Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        ActivityController<? extends Activity> controller = controllers.get(caller);
        controller.pause();
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controller.resume();
    }

    public interface Condition {
        boolean holds();
    }

    /** Idles the main looper until the condition holds; background tasks go on meanwhile. */
    public static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
