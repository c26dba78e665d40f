/*
 * Wraps a ListView, with the given adapter and item listener, in an AlertDialog.
 */
package com.fy.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list dialog; the caller shows it.
 */
public class WDialog {

    public static Dialog showDialog(Activity activity, String title, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        // The listener is attached to the list, not to the dialog. A tap therefore leaves the
        // dialog open unless the listener dismisses it itself.
        return new AlertDialog.Builder(activity).setTitle(title).setView(listView).create();
    }
}
