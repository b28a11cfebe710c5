/*
 * Edits one BLContact whose object and list position open() sets before the view is made.
 * onCreateView copies the entry into the form. Save copies the form back into that same object,
 * re-reads the stored list, appends the entry or replaces it at position, stores the list with
 * BlacklistFrag.saveContacts and returns to the blacklist screen. Delete removes the stored entry
 * at position. The block-SMS box needs RECEIVE_SMS, and setSMSBlocked lets the grant handler tick
 * it afterwards.
 */
package com.zalvenia.security.components.blacklist;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.BaseFragment;
import com.zalvenia.security.databinding.BlEditContactFragBinding;
import com.zalvenia.security.helpers.MOD;

import java.util.ArrayList;

/**
 * Edits one blacklist entry (position in the stored list), or adds it when position is -1.
 */
public class BLEditContactFrag extends BaseFragment {

    private BlEditContactFragBinding layout;
    private BLContact contact;
    private int position;

    /** Opens the screen as MainActivity's blEditContactFragment. */
    public static void open(MainActivity act, BLContact contact, int position) {
        // The fields are set before addFragment because onCreateView reads contact and position.
        act.blEditContactFragment = new BLEditContactFrag();
        act.blEditContactFragment.contact = contact;
        act.blEditContactFragment.position = position;
        act.addFragment(act.blEditContactFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = DataBindingUtil.inflate(inflater, R.layout.bl_edit_contact_frag, container, false);
        layout.nameInput.setText(contact.name);
        layout.numberInput.setText(contact.number);
        layout.blockCalls.setChecked(contact.blockCalls);
        layout.blockSms.setChecked(contact.blockSMS);
        // Only a stored entry (position 0 or more) can be deleted; a new entry has nothing to
        // remove yet.
        layout.delete.setVisibility(position < 0 ? View.GONE : View.VISIBLE);
        return layout.getRoot();
    }

    @Override
    public int getTitle() {
        return R.string.mn_blacklist;
    }

    @Override
    protected String getFragmentName() {
        return "screen blacklist edit";
    }

    @Override
    public void onStart() {
        super.onStart();

        layout.blockSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layout.blockSms.isChecked() && !MOD.Permissions.isReceiveSMSGranted(getActivity())) {
                    // Checked by setSMSBlocked() once RECEIVE_SMS is granted.
                    layout.blockSms.setChecked(false);
                    MOD.Permissions.requestReceiveSMS(getActivity());
                }
            }
        });

        layout.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = layout.numberInput.getText().toString().trim();
                // Only the number is required; an empty name is stored as an empty string.
                if (number.isEmpty()) {
                    MOD.showToastForce(getActivity(), getString(R.string.enter_phone_number));
                    return;
                }
                contact.name = layout.nameInput.getText().toString().trim();
                contact.number = number;
                contact.blockCalls = layout.blockCalls.isChecked();
                contact.blockSMS = layout.blockSms.isChecked();
                // The list is read again from storage, so position is an index into the stored
                // list, and that index has to still be in range for set.
                ArrayList<BLContact> contacts = BlacklistFrag.getContacts(getActivity());
                if (position < 0) {
                    contacts.add(contact);
                } else {
                    // For example, with position 2 the third stored entry is replaced; the list
                    // size stays the same.
                    contacts.set(position, contact);
                }
                BlacklistFrag.saveContacts(getActivity(), contacts);
                back();
            }
        });

        layout.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<BLContact> contacts = BlacklistFrag.getContacts(getActivity());
                // Removes by index, not by matching the object, so the entry at that position goes
                // whatever it holds now.
                contacts.remove(position);
                BlacklistFrag.saveContacts(getActivity(), contacts);
                back();
            }
        });
    }

    /**
     * Only ticks the box; the entry gets blockSMS when the user presses save.
     */
    public void setSMSBlocked() {
        layout.blockSms.setChecked(true);
    }

    private void back() {
        // Shows the activity's blacklist screen, whose onStart re-reads the stored list and
        // rebuilds its rows.
        MainActivity act = (MainActivity) getActivity();
        act.addFragment(act.blacklistFrag);
    }
}
