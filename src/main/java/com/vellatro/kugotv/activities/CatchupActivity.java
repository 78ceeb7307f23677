/*
 * Lets the user choose a catch-up start time for one EPG programme and then play it. onCreate
 * reads the "channel" and "programme" extras and shows the programme's image or the channel icon,
 * its title and its description. It also sets the selectable window, in CET, from the programme
 * start minus the channel's maximum delay up to the moment the activity object was created. The
 * minus and plus buttons move the chosen time one minute at a time within that window. Play checks
 * the network and opens LoadPlayUrlDialogFragment with this activity as listener; on success it
 * starts PlayerActivity with the stream URL and a delay for the chosen time.
 */
package com.vellatro.kugotv.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.PlayableUrlResponse;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.Delay;
import com.vellatro.kugotv.data.models.EpgProgramme;
import com.vellatro.kugotv.data.tasks.PlayableUrlTask;
import com.vellatro.kugotv.dialogs.LoadPlayUrlDialogFragment;
import com.vellatro.kugotv.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CatchupActivity extends AppBaseActivity  implements View.OnClickListener, PlayableUrlTask.LoadPlayableUrlTaskListener {

    /**
     * Action string, built the same way as MainActivity's and PlayerActivity's, that an Intent
     * names to open this screen.
     */
    public static final String INTENT_FILTER_ACTION = CatchupActivity.class.getCanonicalName() + ".DISPLAY";

    private Channel channel;
    private EpgProgramme programme;
    /**
     * Start time the user is picking; it begins at the programme start, is moved by adjustTime,
     * and is turned into a Delay when playing.
     */
    private Calendar catchupTime = Calendar.getInstance(TimeZone.getTimeZone("CET"));
    /**
     * Earliest selectable time, set in onCreate to the programme start minus channel.getMaxDelay()
     * minutes.
     */
    private Calendar minStartTime = Calendar.getInstance(TimeZone.getTimeZone("CET"));
    /**
     * Latest selectable time: the CET time when this activity object was created, which is not
     * updated later.
     */
    private Calendar maxStartTime = Calendar.getInstance(TimeZone.getTimeZone("CET"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catchup);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Utils.makeStatusBarColor(getResources().getColor(R.color.colorPrimary)));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle bundle = getIntent().getExtras();
        channel = (Channel) bundle.getSerializable("channel");
        programme = (EpgProgramme) bundle.getSerializable("programme");

        if (channel != null) {
            setTitle(channel.getName());

            final ImageView imageView = (ImageView) findViewById(R.id.channelLogoImage);
            // A non-blank programme image is preferred and is resized after loading; otherwise the
            // channel icon is shown fitted inside the view.
            if (programme.getImageUrl() != null && programme.getImageUrl().trim().length() > 0) {
                ImageLoader.getInstance().displayImage(programme.getImageUrl(), imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                        // Keep the image's aspect ratio at the view's width
                        double factor = ((double) loadedImage.getHeight()) / ((double) loadedImage.getWidth());
                        // For example, a 1280x720 image in a view 600 pixels wide gives a factor
                        // of 0.5625 and a height of Math.round(337.5) = 338.
                        view.getLayoutParams().height = (int) Math.round(1.0 * view.getLayoutParams().width * factor);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {}
                });
            } else {
                ImageLoader.getInstance().displayImage(channel.getIconUrl(), imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }

        ImageButton decTimeButton = (ImageButton) findViewById(R.id.decTimeButton);
        decTimeButton.setOnClickListener(this);
        decTimeButton.setColorFilter(getResources().getColor(R.color.colorPrimary));

        ImageButton incTimeButton = (ImageButton) findViewById(R.id.incTimeButton);
        incTimeButton.setOnClickListener(this);
        incTimeButton.setColorFilter(getResources().getColor(R.color.colorPrimary));

        ImageButton playButton = (ImageButton) findViewById(R.id.playButton);
        playButton.setOnClickListener(this);

        if (findViewById(android.R.id.home) != null) {
            findViewById(android.R.id.home).setPadding(10, 0, 0, 0);
        }

        TextView programmeTitleText = (TextView) findViewById(R.id.titleText);
        programmeTitleText.setText(programme.getTitle());

        TextView programmeDescriptionText = (TextView) findViewById(R.id.descriptionText);
        programmeDescriptionText.setMovementMethod(new ScrollingMovementMethod());
        programmeDescriptionText.setText(programme.getDescription());

        catchupTime.setTime(programme.getStartTime());
        minStartTime.setTime(programme.getStartTime());
        // Calendar is lenient, so a negative minute rolls back into earlier hours: a start of
        // 21:30 with a max delay of 90 gives minute -60, which normalises to 20:00.
        minStartTime.set(Calendar.MINUTE, catchupTime.get(Calendar.MINUTE) - channel.getMaxDelay());

        // Shows the initial chosen time as 24-hour HH:mm in CET, matching what adjustTime writes
        // later.
        long hours = catchupTime.get(Calendar.HOUR_OF_DAY);
        long minutes = catchupTime.get(Calendar.MINUTE);
        TextView programmeTimeText = (TextView) findViewById(R.id.programmeTimeText);
        programmeTimeText.setText(String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes));
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three buttons do nothing.
        switch (v.getId()) {
            case R.id.decTimeButton:
                adjustTime(-1);
                break;
            case R.id.incTimeButton:
                adjustTime(1);
                break;
            case R.id.playButton:
                doPlay();
                break;
        }
    }


    @Override
    public void onLoadPlayableUrlSuccess(PlayableUrlResponse response) {
        // Starts the player with the channel, the resolved stream URL and a Delay built from the
        // chosen time when the URL arrives.
        Intent intent = new Intent(PlayerActivity.INTENT_FILTER_ACTION);
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel", channel);
        bundle.putString("source", response.getStreamUrl());
        bundle.putSerializable("delay", Delay.fromNow(catchupTime.getTime()));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onLoadPlayableUrlPreExecute() {
        // Nothing to do here.
    }

    @Override
    public void onLoadPlayableUrlBadResponse(int statusCode) {
        // Nothing to do here.
    }

    @Override
    public void onLoadPlayableUrlFailed(ErrorResponse response) {
        // Nothing to do here.
    }

    /**
     * Moves the chosen time by valueChange minutes and clamps it into the window. For example,
     * with a window of 20:00 to 22:15, pressing minus at 20:00 gives 19:59, which is earlier than
     * minStartTime and is set back to 20:00; reaching or passing 22:15 snaps to exactly 22:15.
     */
    private  void adjustTime(int valueChange) {
        int minutes = catchupTime.get(Calendar.MINUTE);
        catchupTime.set(Calendar.MINUTE, minutes + valueChange);

        // Calendar.compareTo returns -1, 0 or 1, so -1 here means strictly earlier than the
        // minimum.
        if (catchupTime.compareTo(minStartTime) == -1) {
            catchupTime.setTime(minStartTime.getTime());
        } else if (catchupTime.compareTo(maxStartTime) >= 0) {
            catchupTime.setTime(maxStartTime.getTime());
        }

        // The label is rewritten after clamping, so it shows the stored value rather than the
        // unclamped one.
        long hours = catchupTime.get(Calendar.HOUR_OF_DAY);
        minutes = catchupTime.get(Calendar.MINUTE);

        TextView programmeTimeText = (TextView) findViewById(R.id.programmeTimeText);
        programmeTimeText.setText(String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes));
    }

    /**
     * Requests a playable URL for the chosen time only when a network is connected. On mobile data
     * the user must confirm first, and without a connection an error notification is shown
     * instead.
     */
    private void doPlay() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            // Both mobile connection types trigger the warning; any other connected type goes
            // straight to loading.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CatchupActivity.this);
                builder.setMessage(R.string.info_mobile_network_connection)
                        .setTitle(R.string.label_warning)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.button_play_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The Delay is computed when the user confirms, not when the
                                // dialog opened.
                                DialogFragment loadUrlDialog = LoadPlayUrlDialogFragment.newInstance(channel.getChannelUrl(), Delay.fromNow(catchupTime.getTime()), CatchupActivity.this);
                                loadUrlDialog.show(getSupportFragmentManager(), "loadUrlDialog");
                            }
                        })
                        .setNegativeButton(R.string.label_close, null);
                builder.show();
            } else {
                DialogFragment loadUrlDialog = LoadPlayUrlDialogFragment.newInstance(channel.getChannelUrl(), Delay.fromNow(catchupTime.getTime()), CatchupActivity.this);
                loadUrlDialog.show(getSupportFragmentManager(), "loadUrlDialog");
            }
        } else {
            Utils.showErrorNotification(CatchupActivity.this, getString((R.string.error_no_internet_connection)));
        }
    }

}
