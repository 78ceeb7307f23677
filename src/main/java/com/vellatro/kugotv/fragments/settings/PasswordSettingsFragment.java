/*
 * Runs the change-password form. onResume builds the validation rules for the old, new and confirm
 * fields; a click on the button validates them, stages the new password in a preferences editor,
 * starts ChangePasswordTask with the session values and both passwords, and shows a wait dialog.
 * The task's callbacks dismiss that dialog; on a response, the staged password is applied only for
 * code 9, a message for the code is shown and the fields are cleared.
 */
package com.vellatro.kugotv.fragments.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.basgeekball.awesomevalidation.utility.custom.SimpleCustomValidation;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.client.ResponseBase;
import com.vellatro.kugotv.data.tasks.ChangePasswordTask;

public final class PasswordSettingsFragment extends Fragment implements View.OnClickListener,
        ChangePasswordTask.ChangePasswordTaskListener {

    /**
     * Holds the rules onClick checks; the instance made here has none, since rules are only added
     * in onResume.
     */
    private AwesomeValidation validation = new AwesomeValidation(ValidationStyle.TEXT_INPUT_LAYOUT);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_settings_password, container, false);

        ((EditText)v.findViewById(R.id.oldPasswordText)).setTransformationMethod(new PasswordTransformationMethod());
        ((EditText)v.findViewById(R.id.newPasswordText)).setTransformationMethod(new PasswordTransformationMethod());
        ((EditText)v.findViewById(R.id.confirmPasswordText)).setTransformationMethod(new PasswordTransformationMethod());

        // The fragment itself handles the click, dispatching on the view id in onClick.
        v.findViewById(R.id.passwordButton).setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        final SharedPreferences settings = getContext().getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);

        TextView hintText = getView().findViewById(R.id.hintPasswordSettings);
        Button changeButton = getView().findViewById(R.id.passwordButton);

        final EditText oldPassword = getView().findViewById(R.id.oldPasswordText);
        TextInputLayout oldPasswordLayout = getView().findViewById(R.id.oldPasswordTextLayout);
        TextInputLayout newPasswordLayout = getView().findViewById(R.id.newPasswordTextLayout);
        TextInputLayout confirmPasswordLayout = getView().findViewById(R.id.confirmPasswordTextLayout);

        // The rules are made afresh on each resume, for the fields of the view shown now.
        validation = new AwesomeValidation(ValidationStyle.TEXT_INPUT_LAYOUT);
        // The pattern accepts any text with at least one non-whitespace character, so "" and "   "
        // fail while " a" passes.
        validation.addValidation(newPasswordLayout, "(?m)^\\s*\\S+[\\s\\S]*$", getString(R.string.error_new_password_is_required));
        validation.addValidation(confirmPasswordLayout, "(?m)^\\s*\\S+[\\s\\S]*$", getString(R.string.error_new_password_is_required));
        // Two-layout form: fails unless the new and confirm fields hold the same text.
        validation.addValidation(newPasswordLayout, confirmPasswordLayout, getString(R.string.error_new_password_not_confirmed));

        validation.addValidation(oldPasswordLayout, "(?m)^\\s*\\S+[\\s\\S]*$", getString(R.string.error_old_password_is_required));

        // The argument s is not used; the check reads the old-password field and compares it with
        // the stored REMEMBER_ME_PASSWORD, so it fails whenever no password is stored.
        validation.addValidation(oldPasswordLayout, new SimpleCustomValidation() {
            @Override
            public boolean compare(String s) {
                String savedPassword = settings.getString("REMEMBER_ME_PASSWORD", null);
                return (savedPassword != null && savedPassword.equals(oldPassword.getText().toString()));
            }
        }, getString(R.string.error_old_password_not_match));

        hintText.setText(R.string.hint_change_password);
        changeButton.setText(R.string.button_change_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.passwordButton:
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                EditText oldPasswordText = (EditText)getView().findViewById(R.id.oldPasswordText);
                EditText newPasswordText = (EditText)getView().findViewById(R.id.newPasswordText);
                EditText confirmPasswordText = (EditText)getView().findViewById(R.id.confirmPasswordText);

                // The old password sent to the server is the stored one; validation has already
                // required the typed old password to equal it.
                String oldPassword = sharedPreferences.getString("REMEMBER_ME_PASSWORD", null);

                // On failure, focus is cleared from all three fields and nothing is staged or
                // sent.
                boolean valid = validation.validate();

                if (!valid) {
                    oldPasswordText.clearFocus();
                    newPasswordText.clearFocus();
                    confirmPasswordText.clearFocus();
                    return;
                }

                /**
                 * Change password
                 */
                editor.putString("REMEMBER_ME_PASSWORD", newPasswordText.getText().toString());
                // Session values come from the application object; together with the two passwords
                // they go to the task in the order sidName, sid, old, new.
                String sid = ((VellatroApplication) getActivity().getApplication()).getSid();
                String sidName = ((VellatroApplication) getActivity().getApplication()).getSidName();
                ChangePasswordTask task = new ChangePasswordTask(this);
                task.execute(new String[]{sidName, sid, oldPassword,
                        newPasswordText.getText().toString()});

                // Stored only once the server has changed the password.
                passwordEditor = editor;

                // The wait dialog stays up until one of the task's three result callbacks
                // dismisses it.
                busyDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog).setMessage(R.string.please_wait).create();
                busyDialog.show();
                break;
        }
    }

    /**
     * Nothing to do before the request; onClick has already shown the wait dialog.
     */
    @Override
    public void onChangePasswordPreExecute() {

    }

    @Override
    public void onChangePasswordSuccess(ResponseBase responseData) {
        // Dismissed before the isAdded check, so the dialog closes even after the user has left
        // the screen.
        if (busyDialog != null)
            busyDialog.dismiss();

        // The stored password follows a change even when the user has left the screen; then
        // there is nothing to show.
        if (((ErrorResponse)responseData).getError().getCode().toInt() == 9)
            passwordEditor.apply();
        if (!isAdded())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        String exitMessage;

        // Codes 1, 2, 4, 8 and 9 have their own messages and any other code gets the unknown-error
        // text; for example code 4 shows message_code_4 and leaves the stored password as it was,
        // while code 9 has also had the staged one applied above.
        switch (((ErrorResponse)responseData).getError().getCode().toInt()) {
            case 1:
                exitMessage = getResources().getString(R.string.message_code_1);
                break;
            case 2:
                exitMessage = getResources().getString(R.string.message_code_2);
                break;
            case 4:
                exitMessage = getResources().getString(R.string.message_code_4);
                break;
            case 8:
                exitMessage = getResources().getString(R.string.message_code_8);
                break;
            case 9:
                exitMessage = getResources().getString(R.string.message_code_9);
                break;
            default:
                exitMessage = getResources().getString(R.string.error_an_unknown_error);
        }

        builder.setMessage(exitMessage)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();

        // Every response that reaches this point clears the three fields and puts focus back on
        // the old password, whatever the code.
        EditText oldPassword = getView().findViewById(R.id.oldPasswordText);
        EditText newPassword = getView().findViewById(R.id.newPasswordText);
        EditText confirmPassword = getView().findViewById(R.id.confirmPasswordText);

        oldPassword.setText("");
        oldPassword.requestFocus();
        newPassword.setText("");
        confirmPassword.setText("");
    }

    /**
     * A bad status or a failed request only closes the wait dialog: the staged password is not
     * applied and the typed fields stay as they are.
     */
    @Override
    public void onChangePasswordBadResponse(int statusCode) {
        if (busyDialog != null)
            busyDialog.dismiss();
    }

    @Override
    public void onChangePasswordFailed() {
        if (busyDialog != null)
            busyDialog.dismiss();
    }

    /**
     * Null until the first click; the callbacks check it before dismissing.
     */
    AlertDialog busyDialog = null;
    /**
     * Set on each click to the editor holding the new password; only onChangePasswordSuccess
     * applies it, for code 9.
     */
    SharedPreferences.Editor passwordEditor = null;
}
