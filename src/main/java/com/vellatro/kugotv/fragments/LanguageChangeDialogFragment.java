package com.vellatro.kugotv.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.activities.LoaderActivity;

/**
 * Tells the user that the language has changed, then restarts the app from the loader so that
 * every screen shows the new language.
 */
public class LanguageChangeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(R.string.title_language_changed)
                .setMessage(R.string.message_language_changed)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LoaderActivity.INTENT_FILTER_ACTION);
                        // A new task without the old screens, so none of them keeps the old language.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }
                })
                .create();
    }
}
