/*
 * Shows a list dialog built from the choose_photo string array and reports the chosen entry to the
 * host activity through Listener. Position 0 calls onGallerySelected and position 1 calls
 * onCameraSelected. Any other position does nothing, and no callback is made when the activity
 * does not implement Listener.
 */
package com.dd.chance.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.dd.chance.R;

@SuppressWarnings("deprecation")
public class PhotoFragment extends DialogFragment {

    public static PhotoFragment newInstance() {
        return new PhotoFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        final String[] objects = getActivity().getResources().getStringArray(R.array.choose_photo);
        final ListAdapter adapter = new ArrayAdapter<>(
            getActivity(), android.R.layout.simple_list_item_1, objects
        );

        // Tapping a list item also dismisses the dialog, as AlertDialog does by default for
        // adapter items.
        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This mapping depends on the order of entries in the choose_photo array.
                switch(which) {
                    case 0:
                        triggerGallerySelectedListener();
                        break;
                    case 1:
                        triggerCameraSelectedListener();
                        break;
                }
            }
        });

        return dialog.create();
    }

    private void triggerGallerySelectedListener() {
        // instanceof is false for a null activity, so nothing is called once the fragment is
        // detached.
        if(getActivity() instanceof Listener) {
            final Listener listener = (Listener) getActivity();
            listener.onGallerySelected();
        }
    }

    private void triggerCameraSelectedListener() {
        if(getActivity() instanceof Listener) {
            final Listener listener = (Listener) getActivity();
            listener.onCameraSelected();
        }
    }

    public interface Listener {
        void onGallerySelected();
        void onCameraSelected();
    }
}
