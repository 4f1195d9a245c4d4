/*
 * Builds an alert dialog that cannot be cancelled, from a title, message, button-set state and
 * caller-chosen id. These values are stored in the fragment arguments, so they are still available
 * when the dialog is rebuilt. onCreateDialog turns the state into one or two button labels. Each
 * button reports the stored id to the host activity through Listener, but only when that activity
 * implements it; otherwise a click only closes the dialog. The id lets one activity tell several
 * dialogs apart in the same callbacks.
 */
package com.dd.chance.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dd.chance.R;

@SuppressWarnings("deprecation")
public class AlertFragmentDialog extends DialogFragment {

    /**
     * Id reported when the caller gives none.
     */
    public static final int DEFAULT_ID = -1;
    /**
     * Button sets: OK plus Cancel, Yes plus No, or OK alone.
     */
    public static final int STATE_OK_CANCEL = 0;
    public static final int STATE_YES_NO = 1;
    public static final int STATE_OK = 2;
    private static final String EXTRAS_TITLE = "EXTRAS_TITLE";
    private static final String EXTRAS_MESSAGE = "EXTRAS_MESSAGE";
    private static final String EXTRAS_STATE = "EXTRAS_STATE";
    private static final String EXTRAS_ID = "EXTRAS_ID";

    /**
     * Arguments are read back in onCreateDialog and in the button listeners.
     */
    public static AlertFragmentDialog newInstance(String title, String message, int state, int id) {
        final AlertFragmentDialog fragment = new AlertFragmentDialog();
        final Bundle data = new Bundle();
        data.putString(EXTRAS_TITLE, title);
        data.putString(EXTRAS_MESSAGE, message);
        data.putInt(EXTRAS_STATE, state);
        data.putInt(EXTRAS_ID, id);
        fragment.setArguments(data);

        return fragment;
    }

    /**
     * The id defaults to DEFAULT_ID, so callbacks receive -1.
     */
    public static AlertFragmentDialog newInstance(String title, String message, int state) {
        return newInstance(title, message, state, DEFAULT_ID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        CharSequence positive = null;
        CharSequence negative = null;
        // If the state key is missing, the dialog shows OK and Cancel.
        final int state = getArguments().getInt(EXTRAS_STATE, STATE_OK_CANCEL);

        switch(state) {
            case STATE_OK_CANCEL: {
                positive = getString(android.R.string.ok);
                negative = getString(android.R.string.cancel);
                break;
            }

            case STATE_YES_NO: {
                positive = getString(R.string.Yes);
                negative = getString(R.string.No);
                break;
            }

            // negative stays null here, so the check below adds no second button.
            case STATE_OK: {
                positive = getString(android.R.string.ok);
                break;
            }
        }

        dialog.setTitle(getArguments().getString(EXTRAS_TITLE));
        dialog.setMessage(getArguments().getString(EXTRAS_MESSAGE));
        setPositiveListener(dialog, positive);
        // Leaving out the negative button means STATE_OK dialogs only ever produce positive
        // callbacks.
        if(negative != null) setNegativeListener(dialog, negative);
        // The back key and outside touches do not dismiss the dialog, so the user must press a
        // button.
        setCancelable(false);

        return dialog.create();
    }

    private void setPositiveListener(AlertDialog.Builder dialog, CharSequence positive) {
        // The id is read once while building and captured by the click listener.
        final int id = getArguments().getInt(EXTRAS_ID, DEFAULT_ID);

        dialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // There is no explicit dismiss; AlertDialog buttons close the dialog on their own.
                if(canTriggerActivityListener()) triggerPositiveActivityListener(id);
            }
        });
    }

    private void setNegativeListener(AlertDialog.Builder dialog, CharSequence negative) {
        final int id = getArguments().getInt(EXTRAS_ID, DEFAULT_ID);

        dialog.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the activity is notified.
                dialog.dismiss();
                if(canTriggerActivityListener()) triggerNegativeActivityListener(id);
            }
        });
    }

    private boolean canTriggerActivityListener() {
        // instanceof is false for a null activity, so a detached fragment sends no callback.
        return getActivity() instanceof Listener;
    }

    private void triggerPositiveActivityListener(int dialogId) {
        // The cast only runs after canTriggerActivityListener has confirmed the type.
        Listener listener = (Listener) getActivity();
        listener.onPositiveButtonClicked(dialogId);
    }

    private void triggerNegativeActivityListener(int dialogId) {
        Listener listener = (Listener) getActivity();
        listener.onNegativeButtonClicked(dialogId);
    }

    public interface Listener {
        void onPositiveButtonClicked(int dialogId);
        void onNegativeButtonClicked(int dialogId);
    }
}
