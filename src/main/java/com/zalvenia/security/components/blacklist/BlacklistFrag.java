/*
 * Keeps the blacklist in TinyDB as a list of BLContact under KEY; getContacts and saveContacts
 * read and write it, and each save or toggle change clears PhoneCallStateListener.contacts so the
 * call listener reloads. onStart sets the toggle from the stored flag and wires it, wires the add
 * panel and its three sources, shows the list rather than the panel, and rebuilds the rows. A tap
 * that needs a missing permission undoes itself and asks for it. turnON and setTouchedSMSBlocked
 * finish that step once the permission is granted.
 */
package com.zalvenia.security.components.blacklist;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.BaseFragment;
import com.zalvenia.security.components.blacklist.phone.PhoneCallStateListener;
import com.zalvenia.security.databinding.BlacklistFragBinding;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.helpers.TinyDB;

import java.util.ArrayList;

/**
 * The blacklist: its toggle, the blocked contacts with their SMS switches, and the panel that adds a
 * number by hand, from the contacts or from the call log.
 */
public class BlacklistFrag extends BaseFragment {

    public static final String KEY = "BLACKLIST_CONTACTS";

    private BlacklistFragBinding layout;
    private ArrayList<BLContact> contacts;
    // The row whose SMS switch waits for the RECEIVE_SMS grant.
    private BLContact touchedContact;

    /**
     * Each call builds a new list from storage, so changes to it last only after saveContacts.
     */
    public static ArrayList<BLContact> getContacts(Context c) {
        return new TinyDB(c).getListObject(KEY, BLContact.class);
    }

    /** Stores the list and drops the call listener's cache so it reloads it. */
    public static void saveContacts(Context c, ArrayList<BLContact> list) {
        new TinyDB(c).putListObject(KEY, list);
        PhoneCallStateListener.contacts = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = DataBindingUtil.inflate(inflater, R.layout.blacklist_frag, container, false);
        return layout.getRoot();
    }

    @Override
    public int getTitle() {
        return R.string.mn_blacklist;
    }

    @Override
    protected String getFragmentName() {
        return "screen blacklist";
    }

    @Override
    public void onStart() {
        super.onStart();
        final MainActivity act = (MainActivity) getActivity();

        // Set from storage on every start, so the toggle always shows the stored flag.
        layout.blToggle.setChecked(SP.getBlackListEnabled());
        layout.blToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a click the box already shows its new state, so unchecked here means the user
                // turned the blacklist off.
                if (!layout.blToggle.isChecked()) {
                    setEnabled(false);
                } else if (MOD.Permissions.isCallPhoneGranted(act)) {
                    turnON();
                } else {
                    // Turned on by turnON() once CALL_PHONE is granted.
                    layout.blToggle.setChecked(false);
                    MOD.Permissions.requestCallPhone(act);
                }
            }
        });

        layout.addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contacts list and the add panel take turns: isAddingNumber reports the
                // panel, and setFirstScreen switches back.
                layout.contactsList.setVisibility(View.GONE);
                layout.addNumber.setVisibility(View.VISIBLE);
            }
        });

        layout.addNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new entry with calls blocked; position -1 makes the edit screen append it.
                BLContact c = new BLContact();
                c.blockCalls = true;
                BLEditContactFrag.open(act, c, -1);
            }
        });

        layout.addFromContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission only the request is made here; no picker opens from this
                // tap.
                if (MOD.Permissions.isReadContactsGranted(act)) {
                    act.blAddFromContactsFragment = new BLAddFromContactsFrag();
                    act.addFragment(act.blAddFromContactsFragment);
                } else {
                    MOD.Permissions.requestReadContacts(act);
                }
            }
        });

        layout.addFromCallHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MOD.Permissions.isReadCallLogGranted(act)) {
                    act.blAddFromCallLogFragment = new BLAddFromCallLogFrag();
                    act.addFragment(act.blAddFromCallLogFragment);
                } else {
                    MOD.Permissions.requestReadCallLog(act);
                }
            }
        });

        // Every start shows the contacts list, even if the add panel was open before.
        setFirstScreen();
        showContacts();
    }

    private void setEnabled(boolean enabled) {
        SP.setBlackListEnabled(enabled);
        // The cache is cleared on both on and off, as saveContacts also does.
        PhoneCallStateListener.contacts = null;
        layout.blToggle.setChecked(enabled);
    }

    public void turnON() {
        setEnabled(true);
    }

    private void showContacts() {
        contacts = getContacts(getActivity());
        // The count comes from the list just loaded; with three stored entries the format string
        // gets 3.
        layout.blBlockedNum.setText(getString(R.string.blocked_numbers_d, contacts.size()));
        // Old rows are removed first because both onStart and setTouchedSMSBlocked rebuild the
        // list.
        layout.blList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < contacts.size(); i++) {
            final BLContact c = contacts.get(i);
            // The index is kept for the edit screen, which re-reads storage and uses it with set
            // or remove.
            final int position = i;
            View row = inflater.inflate(R.layout.bl_contact_row, layout.blList, false);
            ((TextView) row.findViewById(R.id.bl_row_name)).setText(c.name + "\n" + c.number);
            row.findViewById(R.id.bl_row_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BLEditContactFrag.open((MainActivity) getActivity(), c, position);
                }
            });
            final CheckBox sms = (CheckBox) row.findViewById(R.id.bl_row_sms);
            sms.setChecked(c.blockSMS);
            sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sms.isChecked() && !MOD.Permissions.isReceiveSMSGranted(getActivity())) {
                        // Set by setTouchedSMSBlocked() once RECEIVE_SMS is granted.
                        sms.setChecked(false);
                        // Only the last tapped row is remembered; a later tap before the grant
                        // replaces it.
                        touchedContact = c;
                        MOD.Permissions.requestReceiveSMS(getActivity());
                    } else {
                        // Changes the object inside contacts and saves the whole list, so the
                        // other rows are written again unchanged.
                        c.blockSMS = sms.isChecked();
                        saveContacts(getActivity(), contacts);
                    }
                }
            });
            layout.blList.addView(row);
        }
    }

    /**
     * Does nothing when no row is waiting. touchedContact is an element of contacts, so saving
     * contacts stores the change.
     */
    public void setTouchedSMSBlocked() {
        if (touchedContact != null) {
            touchedContact.blockSMS = true;
            saveContacts(getActivity(), contacts);
            // Rebuilt so the row's box shows the new checked state.
            showContacts();
        }
    }

    public boolean isAddingNumber() {
        // False before the view exists, when layout is still null.
        return layout != null && layout.addNumber.getVisibility() == View.VISIBLE;
    }

    public void setFirstScreen() {
        layout.addNumber.setVisibility(View.GONE);
        layout.contactsList.setVisibility(View.VISIBLE);
    }
}
