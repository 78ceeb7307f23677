/*
 * Checks the form and, on login, only returns the typed credentials to the caller; no request is
 * made here. The forgotten-password button sends the same login field to ResetPasswordTask, whose
 * callbacks switch the button off while the request runs and back on when it ends. The result of a
 * reset is shown in a dialog, picked by its result code. Back leaves the app instead of returning
 * to the caller.
 */
package com.vellatro.kugotv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.vellatro.kugotv.ApplicationConstants;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.ResponseBase;
import com.vellatro.kugotv.data.models.RequestError;
import com.vellatro.kugotv.data.tasks.ResetPasswordTask;
import com.vellatro.kugotv.utils.Utils;

import java.util.Locale;

/**
 * Login form. LoaderActivity starts it for result (request code 1) and gets back RESULT_OK with
 * the extras "username", "password" and "rememberMe"; the loader itself logs in.
 */
public class LoginActivity extends AppBaseActivity implements View.OnClickListener,
        ResetPasswordTask.ResetPasswordTaskListener {

    /**
     * Action string that other screens put in an Intent to open this one, built as the class's
     * canonical name plus ".DISPLAY".
     */
    public static final String INTENT_FILTER_ACTION = LoginActivity.class.getCanonicalName() + ".DISPLAY";

    private EditText loginText;
    private EditText passwordText;
    private CheckBox rememberMeCheckBox;
    /**
     * Kept as a field because the reset callbacks switch it off and on.
     */
    private Button forgottenPasswordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginText = (EditText) findViewById(R.id.loginText);
        passwordText = (EditText) findViewById(R.id.passwordText);
        rememberMeCheckBox = (CheckBox) findViewById(R.id.rememberMeCheckBox);
        forgottenPasswordButton = (Button) findViewById(R.id.forgottenPasswordButton);

        findViewById(R.id.loginButton).setOnClickListener(this);
        forgottenPasswordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The login is trimmed and checked before the switch, so both buttons need it; when it is
        // empty the field shows an error and nothing else happens.
        String login = loginText.getText().toString().trim();
        if (login.isEmpty()) {
            loginText.setError(getString(R.string.error_login_is_required));
            return;
        }

        switch (v.getId()) {
            case R.id.loginButton:
                // The password is not trimmed, so leading or trailing spaces are kept; only an
                // empty password is rejected.
                String password = passwordText.getText().toString();
                if (password.isEmpty()) {
                    passwordText.setError(getString(R.string.error_password_is_required));
                    return;
                }
                Intent result = new Intent();
                result.putExtra("username", login);
                result.putExtra("password", password);
                result.putExtra("rememberMe", rememberMeCheckBox.isChecked());
                setResult(RESULT_OK, result);
                // Finishing hands the result back to the caller, which does the actual login.
                finish();
                break;
            case R.id.forgottenPasswordButton:
                // The trimmed login is the task's only argument.
                new ResetPasswordTask(this).execute(login);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The loader below ignores Back, so Back here closes the whole app.
        finishAffinity();
    }

    @Override
    public void onResetPasswordPreExecute() {
        // While disabled a second reset request cannot start until the first one reports back.
        forgottenPasswordButton.setEnabled(false);
    }

    @Override
    public void onResetPasswordSuccess(ResponseBase response) {
        forgottenPasswordButton.setEnabled(true);
        // The reply is read as an ErrorResponse, whose RequestError code tells the outcome of the
        // reset.
        RequestError error = ((ErrorResponse) response).getError();
        String message;
        // EMAIL_SENT and EMAIL_NOT_SENT get local texts; any other code shows the message the
        // server sent.
        switch (error.getCode()) {
            case EMAIL_SENT:
                message = getString(R.string.message_code_10);
                break;
            case EMAIL_NOT_SENT:
                message = getString(R.string.message_code_11);
                break;
            default:
                message = error.getMessage();
        }
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onResetPasswordFailed() {
        forgottenPasswordButton.setEnabled(true);
        // The failure carries no detail, so a generic error text is shown.
        Utils.showErrorNotification(this, getString(R.string.error_an_unknown_error));
    }

    @Override
    public void onResetPasswordBadResponse(int statusCode) {
        // onResetPasswordFailed follows and tells the user.
        Log.d(ApplicationConstants.LOG_TAG, String.format(Locale.US, "Password reset answered with HTTP %d", statusCode));
    }
}
