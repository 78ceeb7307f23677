/*
 * Runs the startup screen. It first checks stored preferences to see whether setup, terms or login
 * must come first. It then runs a chain of background tasks that log in, fetch the channel, radio
 * and VOD catalogs and the advertisement messages, and finally opens the advertisement or main
 * screen. The field mode is set in onCreate or onActivityResult and acted on in onPostResume
 * through performActionForMode, and each success callback starts the next task in the order login,
 * channels, radios, VOD, advertisement. Each catalog callback matches server items to stored rows
 * by id, inserting new ones, updating changed ones and deleting ones the server no longer sends.
 * The session pair sid and sidName is shared with the application object and passed to the logout
 * and catalog tasks.
 */
package com.vellatro.kugotv.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.vellatro.kugotv.ApplicationConstants;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.client.ChannelListResponse;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.LoginResponse;
import com.vellatro.kugotv.data.client.NotificationResponse;
import com.vellatro.kugotv.data.client.RadioListResponse;
import com.vellatro.kugotv.data.dbstore.ChannelGroupRepo;
import com.vellatro.kugotv.data.dbstore.ChannelRepo;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.data.dbstore.EpisodeRepo;
import com.vellatro.kugotv.data.dbstore.GroupRepo;
import com.vellatro.kugotv.data.dbstore.MovieRepo;
import com.vellatro.kugotv.data.dbstore.RadioChannelRepo;
import com.vellatro.kugotv.data.dbstore.RadioGroupRepo;
import com.vellatro.kugotv.data.dbstore.VodGroupRepo;
import com.vellatro.kugotv.data.listeners.OnLoadErrorListener;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.ChannelGroup;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.data.models.Radio;
import com.vellatro.kugotv.data.models.RadioGroup;
import com.vellatro.kugotv.data.models.RequestError;
import com.vellatro.kugotv.data.models.vod.Episode;
import com.vellatro.kugotv.data.models.vod.Movie;
import com.vellatro.kugotv.data.models.vod.VodGroup;
import com.vellatro.kugotv.data.tasks.LoadAdvertisementTask;
import com.vellatro.kugotv.data.tasks.LoadChannelsTask;
import com.vellatro.kugotv.data.tasks.LoadRadiosTask;
import com.vellatro.kugotv.data.tasks.LoadVodListTask;
import com.vellatro.kugotv.data.tasks.LoginTask;
import com.vellatro.kugotv.data.tasks.LogoutTask;
import com.vellatro.kugotv.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class LoaderActivity extends AppBaseActivity implements LoginTask.LoginTaskListener,
        OnLoadErrorListener, LoadChannelsTask.LoadChannelsTaskListener, LoadRadiosTask.LoadRadiosTaskListener,
        LogoutTask.LogoutTaskListener,
        LoadAdvertisementTask.LoadAdvertisementTaskListener, LoadVodListTask.LoadVodListTaskListener {
    /**
     * Action string built from the class name, so it reads
     * "com.vellatro.kugotv.activities.LoaderActivity.DISPLAY"; the other screens here are started
     * through their own INTENT_FILTER_ACTION in the same way.
     */
    public static final String INTENT_FILTER_ACTION = LoaderActivity.class.getCanonicalName() + ".DISPLAY";

    /**
     * In performActionForMode, LOGIN runs LoginTask, LOGOUT runs LogoutTask and SYNC runs
     * LoadChannelsTask. STARTED matches no case, so it waits for a login result. OPEN is handled
     * earlier in onPostResume by jumping straight to the main screen.
     */
    public enum LoaderMode {STARTED, LOGIN, LOGOUT, SYNC, OPEN}

    public enum LoaderStatus {SUCCESS, FAILED}
    /**
     * Session name and id from the last login. They start from the application object and are
     * replaced by onLoginSuccess, then passed as the first two arguments to the logout, channel,
     * radio and VOD tasks.
     */
    private String sidName;
    private String sid;

    /**
     * Credentials come from the remember-me preferences or from the login screen's result, and
     * LoginTask receives them in LOGIN mode.
     */
    private String username;
    private String password;
    /**
     * Language code sent with the channel and VOD requests; it is set once in onCreate.
     */
    private String language;

    /**
     * Decides in onLoginSuccess whether the session pair is kept in preferences. It is not read
     * from preferences in LOGOUT mode, so it keeps its default of false there.
     */
    private boolean rememberMe;
    private boolean loginNeeded = true;
    /**
     * Current step of the loader. Lifecycle callbacks and task callbacks change it, and
     * onPostResume acts on it.
     */
    private LoaderMode mode = LoaderMode.STARTED;
    /**
     * Time in seconds since the epoch, sent to LoadAdvertisementTask. Without a login in this run
     * it keeps the constructor's value of seven days ago.
     */
    private long lastLoginTimestamp;

    /**
     * The constructor sets the default timestamp to the current moment one week back, in the CET
     * zone. Calendar is lenient, so subtracting seven days rolls across a year boundary: day 3
     * becomes day -4, which normalizes to a late-December day of the previous year.
     */
    public LoaderActivity() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 7);
        // Milliseconds are divided by 1000, so the value is in seconds, the same unit as the
        // server time stored on login.
        this.lastLoginTimestamp = calendar.getTimeInMillis() / 1000;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);
        // Every preference read and write in this class uses this same file name, so the keys
        // below are shared with the setup, terms and login flow.
        SharedPreferences preferences = getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);
        String appLocale = preferences.getString("APP_LOCALE", null);
        // With no locale saved, setup has not been done. The setup screen is started as a new task
        // that clears the back stack, this screen finishes, and the return skips the rest of
        // onCreate.
        if (appLocale == null) {
            Intent displayIntent = new Intent(SetupActivity.INTENT_FILTER_ACTION);
            displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(displayIntent);
            finish();
            return;
        }
        // The terms check runs only after the locale check passes, so setup always comes before
        // terms.
        boolean tcAccepted = preferences.getBoolean("TC_ACCEPTED", false);
        if (!tcAccepted) {
            Intent displayIntent = new Intent(TermsActivity.INTENT_FILTER_ACTION);
            displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(displayIntent);
            finish();
            return;
        }
        this.username = preferences.getString("REMEMBER_ME_USERNAME", null);
        this.password = preferences.getString("REMEMBER_ME_PASSWORD", null);

        // A caller can force a mode, such as LOGOUT, through the "loaderMode" extra. Once read,
        // the extra is removed from the intent, so the mode is taken from it only once.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("loaderMode")) {
            mode = (LoaderMode) bundle.getSerializable("loaderMode");
            getIntent().removeExtra("loaderMode");
        }
        // The session pair is taken from the application object rather than from preferences, so
        // it reflects the session already running in this process.
        this.sid = ((VellatroApplication) getApplication()).getSid();
        this.sidName = ((VellatroApplication) getApplication()).getSidName();
        if (mode != LoaderMode.LOGOUT) {
            this.rememberMe = preferences.getBoolean("REMEMBER_ME_FLAG", false);
        }
        loginNeeded = ((VellatroApplication) getApplication()).isLoginNeeded();

        Configuration configuration = this.getBaseContext().getResources().getConfiguration();
        // English is passed through; any other locale falls back to XK.
        this.language = configuration.locale.getLanguage().equalsIgnoreCase("en") ? configuration.locale.getLanguage() : "XK";
        // When a login is needed, the login screen's result comes back through onActivityResult,
        // which sets LOGIN mode before onPostResume runs. Otherwise a plain start becomes a sync
        // of the existing session, while a mode passed in extras is kept.
        if (loginNeeded) {
            //START LOGIN ACTIVITY
            Intent loginIntent = new Intent(LoginActivity.INTENT_FILTER_ACTION);
            startActivityForResult(loginIntent, ApplicationConstants.REQUEST_LOGIN_ACT);
        } else {
            if (mode == LoaderMode.STARTED)
                mode = LoaderMode.SYNC;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress text is reset on every resume, because the task callbacks overwrite it with
        // the current step.
        TextView progressText = (TextView) findViewById(R.id.progressText);
        progressText.setText(R.string.loader_prepare_text);
        // Fade-out runs from 100 ms to 1100 ms and fade-in from 1200 ms to 2200 ms, which gives
        // one pulse of the logo about 2.2 seconds long. The set is built with false, so each
        // animation keeps its own linear interpolator.
        Animation fadeout = new AlphaAnimation(1.0f, 0.2f);
        fadeout.setInterpolator(new LinearInterpolator());
        fadeout.setStartOffset(100);
        fadeout.setDuration(DateUtils.SECOND_IN_MILLIS);
        Animation fadein = new AlphaAnimation(0.2f, 1.0f);
        fadein.setInterpolator(new LinearInterpolator());
        fadein.setStartOffset(1200);
        fadein.setDuration(DateUtils.SECOND_IN_MILLIS);
        AnimationSet loadingAnimator = new AnimationSet(false);
        loadingAnimator.addAnimation(fadeout);
        loadingAnimator.addAnimation(fadein);
        loadingAnimator.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            // Restarting the set when it ends makes the pulse loop for as long as the screen is
            // shown. onPause clears it so it does not keep running in the background.
            public void onAnimationEnd(Animation animation) {
                animation.reset();
                animation.start();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        ImageView logoView = (ImageView) findViewById(R.id.logoImage);
        logoView.startAnimation(loadingAnimator);
    }

    /**
     * onPostResume acts on the mode, so a mode set in onActivityResult, which runs before resume,
     * takes effect here. OPEN goes straight to the main screen, clearing the task, and skips the
     * task chain.
     */
    protected void onPostResume() {
        super.onPostResume();
        if (mode == LoaderMode.OPEN) {
            Intent intent = new Intent(MainActivity.INTENT_FILTER_ACTION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        performActionForMode(mode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing and detaching the animation stops the restart loop in onAnimationEnd from
        // running while the screen is paused.
        ImageView logoView = (ImageView) findViewById(R.id.logoImage);
        logoView.clearAnimation();
        logoView.setAnimation(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A successful login result supplies fresh credentials and switches to LOGIN mode, which
        // onPostResume then runs. Any other login result leaves the mode and credentials as they
        // were.
        if (requestCode == ApplicationConstants.REQUEST_LOGIN_ACT && resultCode == RESULT_OK) {
            this.username = intent.getExtras().getString("username");
            this.password = intent.getExtras().getString("password");
            this.rememberMe = intent.getExtras().getBoolean("rememberMe", false);
            loginNeeded = false;
            mode = LoaderMode.LOGIN;
        } else if (requestCode == ApplicationConstants.REQUEST_APP_OPEN) {
            mode = LoaderMode.OPEN;
        }
    }


    private void startDataSync() {
    }

    /**
     * Called as LoginTask starts; it only updates the progress text.
     */
    public void onLoginPreExecute() {
        TextView progressText = (TextView) findViewById(R.id.progressText);
        progressText.setText(R.string.loader_auth_text);
    }

    /**
     * Saves the credentials and remember-me flag, swaps the stored login time for the server's
     * time, and publishes the new session to the application object. It then moves straight to
     * SYNC without waiting for a resume.
     */
    public void onLoginSuccess(LoginResponse response) {
        SharedPreferences preferences = getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("REMEMBER_ME_USERNAME", this.username);
        editor.putString("REMEMBER_ME_PASSWORD", this.password);
        editor.putBoolean("REMEMBER_ME_FLAG", this.rememberMe);

        // The previous login time is read before it is overwritten, so the advertisement request
        // gets the last login time and not the current one. On a first login the key is absent and
        // the seven-days-ago default is kept.
        lastLoginTimestamp = preferences.getLong("LAST_LOGIN_TIMESTAMP", lastLoginTimestamp);
        editor.putLong("LAST_LOGIN_TIMESTAMP", response.getServerTime());

        VellatroApplication app = (VellatroApplication) getApplication();
        app.setSidName(response.getSidName());
        app.setSid(response.getSid());

        this.sid = response.getSid();
        this.sidName = response.getSidName();
        // The session pair is written to preferences only with remember-me on. Otherwise putString
        // with null removes both keys, so a stale session is not kept.
        if (rememberMe) {
            editor.putString("SID_NAME", this.sidName)
                    .putString("SID", this.sid);
        } else {
            editor.putString("SID_NAME", null)
                    .putString("SID", null);
        }
        // apply writes the edits in the background, and this method goes on without waiting for
        // the write.
        editor.apply();
        TextView progressText = (TextView) findViewById(R.id.progressText);
        progressText.setText(R.string.loader_channels_text);
        mode = LoaderMode.SYNC;
        // Calls performActionForMode directly, because no resume follows here to act on the new
        // mode.
        performActionForMode(mode);
    }

    /**
     * Clears the in-memory credentials. Dismissing the error dialog reopens the login screen, and
     * its result goes back through onActivityResult.
     */
    public void onLoginFailed(ErrorResponse response) {
        this.password = null;
        this.username = null;
        Utils.showErrorNotification(this, response.getError().getMessage(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent loginIntent = new Intent(LoginActivity.INTENT_FILTER_ACTION);
                        startActivityForResult(loginIntent, ApplicationConstants.REQUEST_LOGIN_ACT);
                    }
                });
    }

    public void onLoginBadResponse(final int statusCode) {
        Utils.showErrorNotification(this, "");
    }

    /**
     * Errors raised through OnLoadErrorListener only show a notification; no task is started after
     * it.
     */
    public void onError(RequestError error) {
        Utils.showErrorNotification(this, error.getMessage());
    }

    public void onLoadChannelsPreExecute() {
        TextView progressText = (TextView) findViewById(R.id.progressText);
        progressText.setText(R.string.loader_channels_text);

    }

    /**
     * Reconciles the stored TV groups, channels and group-channel links with the server list, then
     * starts the radio load. An empty or missing group list is treated as an invalid session: the
     * mode is reset and the login screen is shown again, and the database is left untouched.
     */
    public void onLoadChannelsSuccess(ChannelListResponse response) {
        GroupRepo groupRepo = ChannelsDatabase.getInstance(this).getGroupRepo();
        ChannelRepo channelRepo = ChannelsDatabase.getInstance(this).getChannelRepo();
        ChannelGroupRepo channelGroupRepo = ChannelsDatabase.getInstance(this).getChannelGroupRepo();

        if (response == null || response.getGroups() == null || response.getGroups().isEmpty()) {
            mode = LoaderMode.STARTED;
            Intent loginIntent = new Intent(LoginActivity.INTENT_FILTER_ACTION);
            startActivityForResult(loginIntent, ApplicationConstants.REQUEST_LOGIN_ACT);
        } else {
            // Snapshots of the stored rows, taken once; lookups below search these lists by id
            // rather than querying the repos again.
            final List<Group> groups = groupRepo.getAllGroups(); //all groups
            final List<Channel> channels = channelRepo.getAllChannels(); //all channels
            final List<ChannelGroup> channelGroups = channelGroupRepo.getAllChannelGroups(); //all groups-channel-relations

            final Set<Group> serverGroupsSet = new HashSet<>();
            final Set<Channel> serverChannelsSet = new HashSet<>();
            final Set<Group> updateGroupsSet = new HashSet<>();
            final Set<Channel> updateChannelsSet = new HashSet<>();
            final Set<ChannelGroup> removeChannelGroupsSet = new HashSet<>();
            // For each server group, the name is translated first, so the translated name is what
            // gets compared and stored. The group is inserted if its id is unknown, queued for a
            // batch update if it differs from the stored row, and always recorded as present on
            // the server.
            for (final Group g : response.getGroups()) {
                g.setName(translateGroupName(g.getId(), g.getName()));

                Group group = Iterables.tryFind(groups, new Predicate<Group>() {
                    @Override
                    public boolean apply(@NonNull Group input) {
                        return input.getId() == g.getId();
                    }
                }).orNull();

                if (group == null) {
                    groupRepo.insert(g);
                } else if (!g.equals(group)) {
                    updateGroupsSet.add(g);
                }
                serverGroupsSet.add(g);

                // Channels follow the same insert-or-update rule by id. A link row is inserted for
                // each group-channel pair not yet known.
                for (final Channel c : g.getChannels()) {
                    Channel channel = Iterables.tryFind(channels, new Predicate<Channel>() {
                        @Override
                        public boolean apply(@NonNull Channel channel) {
                            return channel.getId() == c.getId();
                        }
                    }).orNull();

                    if (channel == null) {
                        channelRepo.insert(c);
                    } else if (!c.equals(channel)) {
                        updateChannelsSet.add(c);
                    }
                    serverChannelsSet.add(c);
                    // The server channel is appended to the snapshot list, so when the same
                    // channel appears in a later group it is found by id and not inserted twice.
                    // Such appended channels are also in serverChannelsSet, so the removal pass
                    // below keeps them.
                    channels.add(c);
                    ChannelGroup cg = new ChannelGroup(g.getId(), c.getId());
                    if (!channelGroups.contains(cg)) {
                        channelGroupRepo.insert(cg);
                        // The new link is added to the snapshot, so a pair repeated in the
                        // response is inserted only once.
                        channelGroups.add(cg);
                    }
                }
            }
            // Updates are batched into one call per table, and only when something changed.
            if (!updateGroupsSet.isEmpty()) {
                groupRepo.update(Iterables.toArray(updateGroupsSet, Group.class));
            }
            if (!updateChannelsSet.isEmpty()) {
                channelRepo.update(Iterables.toArray(updateChannelsSet, Channel.class));
            }

            final List<Group> removeGroups = new ArrayList<>();
            // Stored groups whose id the server no longer sends are marked for deletion, and every
            // link that points to them is collected as well.
            for (final Group group : groups) {
                Group temp = Iterables.tryFind(serverGroupsSet, new Predicate<Group>() {
                    @Override
                    public boolean apply(@NonNull Group g) {
                        return g.getId() == group.getId();
                    }
                }).orNull();
                if (temp == null) {
                    removeGroups.add(group);
                    Iterable<ChannelGroup> result = Iterables.filter(channelGroups, new Predicate<ChannelGroup>() {
                        @Override
                        public boolean apply(@NonNull ChannelGroup cg) {
                            return cg.getGroupId() == group.getId();
                        }
                    });
                    for (final ChannelGroup cg : result) {
                        removeChannelGroupsSet.add(cg);
                    }
                }
            }

            final List<Channel> removeChannels = new ArrayList<>();
            // The same pass for channels. Here the list also holds the server channels appended
            // above, but those always match by id and are never removed.
            for (final Channel channel : channels) {
                Channel c = Iterables.tryFind(serverChannelsSet, new Predicate<Channel>() {
                    @Override
                    public boolean apply(@NonNull Channel cc) {
                        return cc.getId() == channel.getId();
                    }
                }).orNull();
                if (c == null) {
                    removeChannels.add(channel);
                    Iterable<ChannelGroup> result = Iterables.filter(channelGroups, new Predicate<ChannelGroup>() {
                        @Override
                        public boolean apply(@NonNull ChannelGroup cg) {
                            return cg.getChannelId() == channel.getId();
                        }
                    });
                    for (final ChannelGroup cg : result) {
                        removeChannelGroupsSet.add(cg);
                    }
                }
            }
            // Links are deleted before the groups and channels they reference.
            if (!removeChannelGroupsSet.isEmpty()) {
                channelGroupRepo.delete(Iterables.toArray(removeChannelGroupsSet, ChannelGroup.class));
            }
            if (!removeGroups.isEmpty()) {
                groupRepo.delete(Iterables.toArray(removeGroups, Group.class));
            }
            if (!removeChannels.isEmpty()) {
                channelRepo.delete(Iterables.toArray(removeChannels, Channel.class));
            }
            // The next step of the chain uses the same session pair.
            LoadRadiosTask loadRadiosTask = new LoadRadiosTask(this);
            loadRadiosTask.execute(sidName, sid);
        }
    }

    /**
     * Channel failures show an error and do not start the radio load, so the chain stops here.
     */
    public void onLoadChannelsFailed(ErrorResponse response) {
        Utils.showErrorNotification(this, response.getError().getMessage());
    }

    public void onLoadChannelsBadResponse(int statusCode) {
        Utils.showErrorNotification(this, "");
    }

    /**
     * Called as LoadRadiosTask starts; it only updates the progress text.
     */
    public void onLoadRadiosPreExecute() {
        TextView progressText = (TextView) findViewById(R.id.progressText);
        progressText.setText(R.string.loader_ratios_text);
    }

    /**
     * Reconciles the stored radio groups and radios by id in the same way as channels, but without
     * link rows, since each radio carries its group id. An empty or missing response skips the
     * reconciliation and keeps the stored radios. The VOD load starts in both cases.
     */
    public void onLoadRadiosSuccess(RadioListResponse response) {
        if (response != null && response.getGroups() != null && !response.getGroups().isEmpty()) {
            RadioGroupRepo radioGroupRepo = ChannelsDatabase.getInstance(this).getRadioGroupRepo();
            RadioChannelRepo radioChannelRepo = ChannelsDatabase.getInstance(this).getRadioChannelRepo();

            final List<RadioGroup> groups = radioGroupRepo.getAllGroups();//all radio groups
            final List<Radio> radios = radioChannelRepo.getAllChannels(); //all radios
            final List<RadioGroup> serverRadioGroups = new ArrayList<>();
            final List<Radio> serverRadios = new ArrayList<>();
            final List<RadioGroup> updateRadioGroups = new ArrayList<>();
            final List<Radio> updateRadios = new ArrayList<>();
            final List<RadioGroup> removeRadioGroups = new ArrayList<>();
            final List<Radio> removeRadios = new ArrayList<>();
            for (final RadioGroup g : response.getGroups()) {
                serverRadioGroups.add(g);

                RadioGroup group = Iterables.tryFind(groups, new Predicate<RadioGroup>() {
                    @Override
                    public boolean apply(@NonNull RadioGroup rg) {
                        return rg.getId() == g.getId();
                    }
                }).orNull();
                if (group == null) {
                    radioGroupRepo.insert(g);
                } else if (!g.equals(group)) {
                    updateRadioGroups.add(g);
                }
                for (final Radio c : g.getRadios()) {
                    Radio radio = Iterables.tryFind(radios, new Predicate<Radio>() {
                        @Override
                        public boolean apply(@NonNull Radio r) {
                            return r.getId() == c.getId();
                        }
                    }).orNull();
                    // The group id is set before comparing and inserting, so the stored radio
                    // points to the group it came in, and a radio that moved to another group is
                    // no longer equal to its stored row and is updated.
                    c.setGroupId(g.getId());
                    if (radio == null) {
                        radioChannelRepo.insert(c);
                    } else if (!c.equals(radio)) {
                        updateRadios.add(c);
                    }
                    serverRadios.add(c);
                }
            }
            if (!updateRadioGroups.isEmpty()) {
                radioGroupRepo.update(Iterables.toArray(updateRadioGroups, RadioGroup.class));
            }
            if (!updateRadios.isEmpty()) {
                radioChannelRepo.update(Iterables.toArray(updateRadios, Radio.class));
            }

            // A stored radio group is deleted when no server group has its id.
            for (final RadioGroup group : groups) {
                if (!Iterables.any(serverRadioGroups, new Predicate<RadioGroup>() {
                    @Override
                    public boolean apply(@NonNull RadioGroup g) {
                        return g.getId() == group.getId();
                    }
                })) {
                    removeRadioGroups.add(group);
                }
            }

            if (!removeRadioGroups.isEmpty()) {
                radioGroupRepo.delete(Iterables.toArray(removeRadioGroups, RadioGroup.class));
            }

            // A stored radio is deleted when no server radio has its id. Radios that moved between
            // groups keep their id and are kept.
            for (final Radio radio : radios) {
                if (!Iterables.any(serverRadios, new Predicate<Radio>() {
                    @Override
                    public boolean apply(@NonNull Radio r) {
                        return r.getId() == radio.getId();
                    }
                })) {
                    removeRadios.add(radio);
                }
            }
            if (!removeRadios.isEmpty()) {
                radioChannelRepo.delete(Iterables.toArray(removeRadios, Radio.class));
            }
        }
        // The VOD task also gets the application context and the language code, which the radio
        // and channel steps before it do not use in this way.
        LoadVodListTask task = new LoadVodListTask(this, getApplicationContext());
        task.execute(sidName, sid, language);
    }

    /**
     * Radio failures show an error and stop the chain before the VOD load.
     */
    public void onLoadRadiosFailed(ErrorResponse response) {
        Utils.showErrorNotification(this, response.getError().getMessage());
    }

    public void onLoadRadiosBadResponse(int statusCode) {
        Utils.showErrorNotification(this, "");
    }

    public void onLogoutPreExecute() {
        TextView progressText = (TextView) findViewById(R.id.progressText);
        progressText.setText(R.string.loader_logout_text);

    }

    /**
     * Ends the session in memory and in preferences, clears the cached data, and recreates this
     * screen. The new instance starts again from the preference and login checks in onCreate.
     */
    public void onLogoutSuccess() {
        VellatroApplication app = (VellatroApplication) getApplication();
        app.setSidName(null);
        app.setSid(null);
        SharedPreferences preferences = getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SID_NAME", null)
                .putString("SID", null);
        editor.apply();
        //Clear all cached data
        CachedData.getInstance().clearAllData();
        recreate();
    }

    /**
     * A failed logout still runs the local cleanup of onLogoutSuccess after the toast, so the
     * device never keeps a session the user asked to drop.
     */
    public void onLogoutFailed() {
        Toast.makeText(this, "Logout failed!", Toast.LENGTH_SHORT).show();
        onLogoutSuccess();
    }

    /**
     * Same as a failed logout: the status code is shown, then the local session is cleared anyway.
     */
    public void onLogoutBadResponse(final int statusCode) {
        Toast.makeText(this, "Logout failed with response: " + statusCode, Toast.LENGTH_SHORT).show();
        onLogoutSuccess();
    }

    public void onLoadAdvertisementPreExecute() {
        TextView text = (TextView) findViewById(R.id.progressText);
        text.setText(R.string.loader_advertisement_text);
    }

    /**
     * If the server sent at least one message, the whole response goes to the advertisement screen
     * under the "messages" key. Otherwise the main screen opens. Either way the task is cleared
     * and this screen finishes, which ends the loader.
     */
    public void onLoadAdvertisementSuccess(NotificationResponse response) {
        if (response.getMessages() != null && response.getMessages().size() > 0){
            Intent intent = new Intent(AdvertisementActivity.INTENT_FILTER_ACTION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle b = new Bundle();
            b.putSerializable("messages", response);
            intent.putExtras(b);
            startActivity(intent);
            finish();
        }
        else {
            Intent intent = new Intent(MainActivity.INTENT_FILTER_ACTION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * A failed advertisement request shows an error and opens neither screen.
     */
    public void onLoadAdvertisementFailed(ErrorResponse response) {
        Utils.showErrorNotification(this, response.getError().getMessage());
    }

    public void onLoadAdvertisementBadResponse(int statusCode) {
        Toast.makeText(this, "Request failed with response: " + statusCode, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called as LoadVodListTask starts; it only updates the progress text.
     */
    @Override
    public void onLoadVodListPreExecute() {
        TextView progressText = (TextView) findViewById(R.id.progressText);
        progressText.setText(R.string.loader_vod);
    }

    @Override
    public void onLoadVodListSuccess(List<VodGroup> vodGroupResponse, LoadVodListTask caller) {
        VodGroupRepo groupsRepository = ChannelsDatabase.getInstance(LoaderActivity.this).getVodGroupRepo();
        MovieRepo movieRepository = ChannelsDatabase.getInstance(this).getMovieRepo();
        EpisodeRepo episodeRepository = ChannelsDatabase.getInstance(this).getEpisodeRepo();
        List<VodGroup> groupsFromDb = groupsRepository.getAllGroups();
        List<Movie> moviesFromDb = movieRepository.getAllMovies();
        List<Episode> episodesFromDb = episodeRepository.getAllEpisodes();
        // These two lists are declared outside the branch but filled only when the server sent
        // groups.
        List<Movie> moviesToDelete = new ArrayList<>();
        List<Episode> episodesToDelete = new ArrayList<>();


        if (vodGroupResponse != null && !vodGroupResponse.isEmpty()) {
            List<VodGroup> groupsFromServer = new ArrayList<>();
            // Only ids are kept for movies and episodes, because the delete passes below need only
            // membership by id.
            List<Integer> moviesFromServer = new ArrayList<>();
            List<Integer> episodesFromServer = new ArrayList<>();

            List<VodGroup> groupsToUpdate = new ArrayList<>();
            List<Movie> moviesToUpdate = new ArrayList<>();
            List<Episode> episodesToUpdate = new ArrayList<>();

            for (final VodGroup serverGroup : vodGroupResponse) {

                groupsFromServer.add(serverGroup);
                VodGroup group = Iterables.tryFind(groupsFromDb,
                        new Predicate<VodGroup>() {
                            @Override
                            public boolean apply(@NonNull VodGroup input) {
                                return input.getId() == serverGroup.getId();
                            }
                        }).orNull();

                if (group == null) {
                    groupsRepository.insert(serverGroup);
                } else if (!serverGroup.equals(group)) {
                    groupsToUpdate.add(serverGroup);
                }

                for (final Movie movie : serverGroup.getMovies()) {
                    Movie movieExists = Iterables.tryFind(moviesFromDb,
                            new Predicate<Movie>() {
                                @Override
                                public boolean apply(@NonNull Movie m) {
                                    return m.getId() == movie.getId();
                                }
                            }).orNull();

                    // The movie's group is set before comparing and inserting, so moving a movie
                    // to another group counts as a change and is updated.
                    movie.setGroupId(serverGroup.getId());

                    if (movieExists == null) {
                        movieRepository.insert(movie);
                    } else if (!movie.equals(movieExists)) {
                        moviesToUpdate.add(movie);
                    }
                    moviesFromServer.add(movie.getId());
                }

                for (final Episode e : serverGroup.getEpisodes()) {
                    Episode episodeExists = Iterables.tryFind(episodesFromDb,
                            new Predicate<Episode>() {
                                @Override
                                public boolean apply(@NonNull Episode ep) {
                                    return ep.getId() == e.getId();
                                }
                            }).orNull();

                    // Episodes store the id of the VOD group they came in as their parent id, set
                    // before the compare for the same reason.
                    e.setParentId(serverGroup.getId());

                    if (episodeExists == null) {
                        episodeRepository.insert(e);
                    } else if (!e.equals(episodeExists)) {
                        episodesToUpdate.add(e);
                    }
                    episodesFromServer.add(e.getId());
                }
            }
            if (!groupsToUpdate.isEmpty()) {
                groupsRepository.update(Iterables.toArray(groupsToUpdate, VodGroup.class));
            }

            if (!moviesToUpdate.isEmpty()) {
                movieRepository.update(Iterables.toArray(moviesToUpdate, Movie.class));
            }

            if (!episodesToUpdate.isEmpty()) {
                episodeRepository.update(Iterables.toArray(episodesToUpdate, Episode.class));
            }

            List<VodGroup> groupsToDelete = new ArrayList<>();
            // Stored groups whose id is absent from the server list are deleted, in one batch.
            for (final VodGroup group : groupsFromDb) {
                VodGroup temp = Iterables.tryFind(groupsFromServer, new Predicate<VodGroup>() {
                    @Override
                    public boolean apply(@NonNull VodGroup g) {
                        return g.getId() == group.getId();
                    }
                }).orNull();

                if (temp == null) {
                    groupsToDelete.add(group);
                }
            }

            if (!groupsToDelete.isEmpty()) {
                groupsRepository.delete(Iterables.toArray(groupsToDelete, VodGroup.class));
            }

            // Stored movies and episodes are deleted when their id appears in no server group.
            for (Movie movie : moviesFromDb) {
                if (!moviesFromServer.contains(movie.getId())) {
                    moviesToDelete.add(movie);
                }
            }

            for (Episode episode : episodesFromDb) {
                if (!episodesFromServer.contains(episode.getId())) {
                    episodesToDelete.add(episode);
                }
            }

            if (!moviesToDelete.isEmpty()) {
                movieRepository.delete(Iterables.toArray(moviesToDelete, Movie.class));
            }

            if (!episodesToDelete.isEmpty()) {
                episodeRepository.delete(Iterables.toArray(episodesToDelete, Episode.class));
            }

        } else {
            // Runs only when the server returned no groups; it removes all stored VOD groups.
            groupsRepository.delete(Iterables.toArray(groupsFromDb, VodGroup.class));
        }

        // Sends the previous login time saved in onLoginSuccess, or the seven-days-ago default
        // without a login, as a decimal string of seconds.
        final LoadAdvertisementTask task = new LoadAdvertisementTask(this);
        task.execute(String.valueOf(lastLoginTimestamp));
    }

    @Override
    public void onLoadVodListFailed(ErrorResponse errorResponse) {
        Utils.showErrorNotification(this, errorResponse.getError().getMessage());
    }

    @Override
    public void onLoadVodListBadResponse(int statusCode) {
        Toast.makeText(this, "Request failed with response: " + statusCode, Toast.LENGTH_SHORT).show();
        // The stored VOD stays, and the start goes on as after a sync.
        new LoadAdvertisementTask(this).execute(String.valueOf(lastLoginTimestamp));
    }


    /**
     * Starts the task for the given mode. The null check is needed because a switch on a null enum
     * throws, and STARTED and OPEN match no case, so for them nothing is started.
     */
    private void performActionForMode(final LoaderMode mode) {
        if (mode != null) {
            switch (mode) {
                case LOGIN:
                    LoginTask loginTask = new LoginTask(this);
                    loginTask.execute(username, password);
                    break;
                case LOGOUT:
                    LogoutTask logoutTask = new LogoutTask(this);
                    logoutTask.execute(sidName, sid);
                    break;
                case SYNC:
                    LoadChannelsTask loadChannelsTask = new LoadChannelsTask(this);
                    loadChannelsTask.execute(sidName, sid, language);
                    break;
            }
        }
    }

    /**
     * Replaces the server name of a few known group ids with a localized string resource: id 93
     * gives tv_group_93, while an id such as 5 keeps the name the server sent.
     */
    private String translateGroupName(final int id, final String name) {
        switch (id) {
            case 0:
                return getResources().getString(R.string.tv_group_0);
            case 1:
                return getResources().getString(R.string.tv_group_1);
            case 2:
                return getResources().getString(R.string.tv_group_2);
            case 92:
                return getResources().getString(R.string.tv_group_92);
            case 93:
                return getResources().getString(R.string.tv_group_93);
            case 94:
                return getResources().getString(R.string.tv_group_94);
            case 95:
                return getResources().getString(R.string.tv_group_95);
            case 96:
                return getResources().getString(R.string.tv_group_96);
            case 97:
                return getResources().getString(R.string.tv_group_97);
            default:
                return name;
        }
    }

    /**
     * Back is ignored, so the user cannot leave the loader in the middle of the task chain.
     */
    @Override
    public void onBackPressed() {
       //do not go back
        return;
    }
}
