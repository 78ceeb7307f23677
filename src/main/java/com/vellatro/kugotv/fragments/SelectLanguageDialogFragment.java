/*
 * Shows a single-choice dialog of language names taken from the "choices" argument and reports the
 * tapped entry to the registered listener. No item starts checked, and the dialog closes on the
 * first tap.
 */
package com.vellatro.kugotv.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

import com.vellatro.kugotv.R;

import java.util.List;

public class SelectLanguageDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    private SelectLanguageDialogListener listener;
    private List<String> choices;
    private int position;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Requires a string ArrayList under the "choices" argument key; without it, choices is
        // null.
        choices = getArguments().getStringArrayList("choices");
        // -1 means no item is preselected, so the check in onClick lets any tapped index through.
        position = -1;
        builder.setTitle(R.string.title_select_language);
        builder.setIcon(R.drawable.ic_action_language);
        builder.setSingleChoiceItems(choices.toArray(new CharSequence[choices.size()]), position, this);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the tapped index into choices; for example, tapping the third item passes 2 and
        // reports choices.get(2).
        if (position != which && listener != null) {
            listener.onLanguageChanged(choices.get(which));
        }
    }

    public void setListener(SelectLanguageDialogListener listener) {
        this.listener = listener;
    }

    public interface SelectLanguageDialogListener {
        void onLanguageChanged(String selectedAudioLanguage);
    }
}
