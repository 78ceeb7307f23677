/*
 * Asks for a PIN in a dialog and tells the listener whether it was accepted. Continue runs two
 * validations on the input: a non-blank check, then a comparison with the PIN kept in a private
 * preferences file, which also counts attempts. Skip reports false. The dialog's button listeners
 * are replaced in onResume so that a failed check leaves the dialog open.
 */
package com.vellatro.kugotv.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.basgeekball.awesomevalidation.utility.custom.SimpleCustomValidation;
import com.vellatro.kugotv.R;

/**
 * Dialog for channel group PIN.
 */
public class SwitchGroupPasswordDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private SwitchGroupPasswordDialogListener listener;
    private EditText passwordText;
    private AwesomeValidation validation;
    /**
     * Starts at 2 and is decremented before each PIN comparison, so only the first entry is
     * compared; the next run of the check closes the dialog instead.
     */
    private int numberOfTries;

    public SwitchGroupPasswordDialogFragment() {
        super();
        validation = new AwesomeValidation(ValidationStyle.TEXT_INPUT_LAYOUT);
        numberOfTries = 2;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = inflater.inflate(R.layout.fragment_dialog_tv_group_password, null);
        builder.setView(view);
        passwordText = (EditText) view.findViewById(R.id.switchGroupPassword);
        // The buttons get null listeners here because AlertDialog buttons dismiss the dialog after
        // any click; the real handlers are attached in onResume.
        builder.setPositiveButton(R.string.buttonContinue, null);
        builder.setNegativeButton(R.string.buttonSkip, null);

        TextInputLayout layout = (TextInputLayout) view.findViewById(R.id.switchGroupPasswordLayout);
        // Fails when the input has no non-whitespace character, such as an empty or all-space
        // entry, and shows the empty-password error on the layout.
        validation.addValidation(layout, "(?m)^\\s*\\S+[\\s\\S]*$", getString(R.string.error_empty_password_string));

        // The stored PIN is read from this app-private file; when no PIN was saved, the literal
        // default in compare is used.
        final SharedPreferences pref = getActivity().getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);
        final AlertDialog dialog = builder.create();

        // Colors Continue green and Skip red once the dialog is shown, since getButton returns the
        // buttons only after the dialog is displayed.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            }
        });

        validation.addValidation(layout, new SimpleCustomValidation() {
            @Override
            public boolean compare(String input) {
                String storedPassword = pref.getString("PROTECTED_CHANNEL_PASSWORD", "12345");
                // On the attempt that brings the counter to zero, the dialog closes, the listener
                // gets false, and a separate message dialog explains the limit. Returning false
                // also marks the field invalid.
                if (--numberOfTries == 0) {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onSwitchGroupPasswordDialogCompleted(false);
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setMessage(R.string.error_group_password_exceed_number_of_tries)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    return false;
                }
                // Otherwise, the input is accepted only on an exact, case-sensitive match with the
                // stored PIN.
                return storedPassword.equals(passwordText.getText().toString());
            }
        }, getString(R.string.error_invalid_password));

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        AlertDialog dialog = (AlertDialog) getDialog();

        // Replacing the click listeners keeps the dialog open when validation fails. This needs
        // the buttons to exist, which DialogFragment ensures by showing the dialog in onStart,
        // before onResume.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(this);

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Skip reports false and closes without running any validation.
        if (v.equals(((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE))) {
            if (listener != null)
                listener.onSwitchGroupPasswordDialogCompleted(false);
            dismiss();
            return;
        }

        // validate runs both rules; if one fails, its error appears on the layout and the dialog
        // stays open for another try.
        if (!validation.validate())
            return;

        // Reached only when both rules pass.
        if (listener != null)
            listener.onSwitchGroupPasswordDialogCompleted(true);
        dismiss();
    }

    public interface SwitchGroupPasswordDialogListener {
        void onSwitchGroupPasswordDialogCompleted(boolean isPasswordAccepted);
    }

    public void setListener(SwitchGroupPasswordDialogListener listener) {
        this.listener = listener;
    }
}
