/*
 * Fills a list of phone entries to pick from: when the fragment starts, an AsyncTask runs query()
 * in the background, turns each cursor row into a BLContact with call blocking on, and shows it as
 * a two-line row. Tapping a row opens BLEditContactFrag with that entry as a new one. A subclass
 * changes only query() and the title, so any query must give the name in column 0 and the number
 * in column 1. Stopping the fragment cancels the task, which ends the row loop early.
 */
package com.zalvenia.security.components.blacklist;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.BaseFragment;

import java.util.ArrayList;

/**
 * Lists the phone numbers of the contacts; the one picked opens the edit screen to be added.
 */
public class BLAddFromContactsFrag extends BaseFragment {

    /**
     * The inflated layout root is itself this ListView; onCreateView returns it as the fragment's
     * view.
     */
    private ListView list;
    private AsyncTask<Void, Void, ArrayList<BLContact>> loader;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        list = (ListView) inflater.inflate(R.layout.bl_pick_list, container, false);
        return list;
    }

    @Override
    public int getTitle() {
        return R.string.from_contacts;
    }

    /** Name and number columns of the entries, read in the background. */
    protected Cursor query(ContentResolver resolver) {
        // doInBackground reads column 0 as the name and column 1 as the number, so this projection
        // order is required; rows come sorted by display name.
        return resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The resolver is taken here on the main thread, so the background task never has to reach
        // the activity.
        final ContentResolver resolver = getActivity().getContentResolver();
        loader = new AsyncTask<Void, Void, ArrayList<BLContact>>() {
            @Override
            protected ArrayList<BLContact> doInBackground(Void... voids) {
                ArrayList<BLContact> entries = new ArrayList<>();
                Cursor cursor = query(resolver);
                if (cursor != null) {
                    // A cancel stops reading further rows; after cancellation AsyncTask runs
                    // onCancelled instead of onPostExecute, so a partial list is never shown.
                    while (cursor.moveToNext() && !isCancelled()) {
                        BLContact c = new BLContact();
                        // A contact without a name gets an empty name rather than null, so the row
                        // text does not read "null".
                        c.name = cursor.getString(0) == null ? "" : cursor.getString(0);
                        c.number = cursor.getString(1);
                        // Picked entries start with calls blocked and SMS not blocked.
                        c.blockCalls = true;
                        entries.add(c);
                    }
                    cursor.close();
                }
                return entries;
            }

            @Override
            protected void onPostExecute(final ArrayList<BLContact> entries) {
                ArrayList<String> rows = new ArrayList<>();
                for (BLContact c : entries) {
                    rows.add(c.name + "\n" + c.number);
                }
                list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Row i and entry i match because the rows are built from entries in the
                        // same order; position -1 makes the edit screen add the entry instead of
                        // replacing one.
                        BLEditContactFrag.open((MainActivity) getActivity(), entries.get(i), -1);
                    }
                });
            }
        };
        // Each start makes and runs a new task and replaces the loader reference, so stop() only
        // reaches the latest one.
        loader.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        stop();
    }

    /**
     * cancel(true) may also interrupt the background thread while it reads the cursor.
     */
    public void stop() {
        if (loader != null) {
            loader.cancel(true);
        }
    }
}
