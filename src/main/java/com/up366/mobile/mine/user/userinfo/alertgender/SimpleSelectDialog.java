package com.up366.mobile.mine.user.userinfo.alertgender;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A one-choice list. Callers pass one String (the title) and one String[] (the items) under keys
 * of their own; the host activity gets the chosen index.
 */
public class SimpleSelectDialog extends DialogFragment {

    public interface OnSimpleClickListener {
        void onSimpleSelect(int which);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = null;
        String[] items = null;
        Bundle args = getArguments();
        for (String key : args.keySet()) {
            Object value = args.get(key);
            if (value instanceof String) {
                title = (String) value;
            } else if (value instanceof String[]) {
                items = (String[]) value;
            }
        }
        return new AlertDialog.Builder(getActivity()).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((OnSimpleClickListener) getActivity()).onSimpleSelect(which);
            }
        }).create();
    }
}
