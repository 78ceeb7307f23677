/*
 * Shows a transparent progress dialog while a PlayableUrlTask fetches a stream URL, and relays the
 * task's callbacks to a listener chosen by the caller. newInstance stores the URL, the optional
 * delay and the listener in fields. Showing the dialog starts the task with the application's
 * session name and value. Each result callback dismisses the dialog first and then forwards the
 * result. An expired session is handled here rather than forwarded, through a logout prompt that
 * sends a local broadcast. onAttach must run before the dialog shows, because starting the task
 * and the expiry prompt both use mActivity.
 */
package com.vellatro.kugotv.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.activities.MainActivity;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.PlayableUrlResponse;
import com.vellatro.kugotv.data.models.Delay;
import com.vellatro.kugotv.data.models.RequestError;
import com.vellatro.kugotv.data.tasks.PlayableUrlTask;

import java.util.Objects;

public class LoadPlayUrlDialogFragment extends AppCompatDialogFragment implements PlayableUrlTask.LoadPlayableUrlTaskListener {

    /**
     * Set in onAttach, which casts the context, so the host must be a FragmentActivity.
     */
    protected FragmentActivity mActivity;

    private String channelUrl;
    /**
     * The caller's listener. The fragment itself is the task's listener and passes each callback
     * on to this one.
     */
    private PlayableUrlTask.LoadPlayableUrlTaskListener listener;
    /**
     * Null requests live playback; otherwise it is handed to the task.
     */
    private Delay delay;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialog);

        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View content = inflater.inflate(R.layout.dialog_load_play_url, null);
        builder.setView(content);

        ProgressBar progressBar = (ProgressBar) content.findViewById(R.id.progressBar);
        // MULTIPLY tints the spinner with the primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(requireContext().getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        AlertDialog dialog = builder.create();

        // A transparent window leaves only the inflated layout visible, without the alert's usual
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Recreated by the system, as after a rotation, the fragment has lost the URL,
                // delay and listener that newInstance set; the new screen asks again, so this
                // one closes without a request.
                if (channelUrl == null) {
                    dismiss();
                    return;
                }

                VellatroApplication application = (VellatroApplication) Objects.requireNonNull(mActivity).getApplication();

                String sidName = application.getSidName();
                String sid = application.getSid();

                // THREAD_POOL_EXECUTOR lets the request run beside other AsyncTasks instead of
                // queuing behind them on the serial default. A new task starts each time the
                // dialog is shown.
                new PlayableUrlTask(LoadPlayUrlDialogFragment.this, delay).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LoadPlayUrlDialogFragment.this.channelUrl, sidName, sid);
            }
        });

        return dialog;
    }

    /**
     * The values go into plain fields, not the arguments bundle, which is why a recreated instance
     * finds channelUrl null in onShow.
     */
    public static LoadPlayUrlDialogFragment newInstance(@NonNull String url, PlayableUrlTask.LoadPlayableUrlTaskListener listener) {
        LoadPlayUrlDialogFragment fragment = new LoadPlayUrlDialogFragment();

        fragment.channelUrl = url;
        fragment.listener = listener;

        return fragment;
    }

    /**
     * Same as the two-argument form, but adds a delay so the task requests delayed playback.
     */
    public static LoadPlayUrlDialogFragment newInstance(@NonNull String url, Delay delay, PlayableUrlTask.LoadPlayableUrlTaskListener listener) {
        LoadPlayUrlDialogFragment fragment = newInstance(url, listener);
        fragment.delay = delay;

        return fragment;
    }

    @Override
    public void onLoadPlayableUrlPreExecute() {
        // Forwarded as is; the dialog is already visible at this point.
        if (listener != null) {
            listener.onLoadPlayableUrlPreExecute();
        }
    }

    @Override
    public void onLoadPlayableUrlSuccess(PlayableUrlResponse playResponse) {
        // The dialog is dismissed before forwarding, so the listener acts after the progress
        // dialog is gone. A result may arrive after the screen stopped, or after the screen was
        // recreated and this fragment left it; then there is no state to keep, or nothing to
        // dismiss.
        if (isAdded()) dismissAllowingStateLoss();

        if (listener != null) {
            listener.onLoadPlayableUrlSuccess(playResponse);
        }
    }

    @Override
    public void onLoadPlayableUrlFailed(ErrorResponse errorResponse) {
        if (isAdded()) dismissAllowingStateLoss();

        // An expired session does not reach the caller's listener; the user is asked to log out
        // instead.
        if (errorResponse.getError().getCode() == RequestError.ErrorCode.SESSION_EXPIRED) {
            new AlertDialog.Builder(mActivity, R.style.AlertDialog)
                    .setMessage(R.string.session_expired_message)
                    .setPositiveButton(getString(R.string.buttonLogout), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // LocalBroadcastManager delivers the logout intent only to receivers
                            // registered inside this app's process.
                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(MainActivity.LOGOUT_ACTION));
                        }
                    })
                    .show();
            return;
        }

        if (listener != null) {
            listener.onLoadPlayableUrlFailed(errorResponse);
        }
    }

    @Override
    public void onLoadPlayableUrlBadResponse(int statusCode) {
        // The status is -1 when no HTTP answer arrived, otherwise it is the non-200 code.
        if (isAdded()) dismissAllowingStateLoss();

        if (listener != null) {
            listener.onLoadPlayableUrlBadResponse(statusCode);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the task start in onShow and for the session-expired prompt.
        mActivity = (FragmentActivity) context;
    }
}
