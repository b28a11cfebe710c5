/*
 * The screen shows either a keypad for the password or the lock settings; showPasswordViews
 * switches between the two and clears both fields. pswMode decides what accept does: PSW1 checks
 * the first entry's length and shows the second field, and PSW2 needs a match and stores the
 * password. ASK and CHANGE_ASK compare against the stored password, then show the settings or
 * start setting a new one. Each onStart wires the buttons again and rebuilds the category boxes
 * from SP. It starts on creating a password when none is stored and on asking for it otherwise.
 * The toggle and the boxes write to SP at once.
 */
package com.zalvenia.security.components.plock;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalvenia.security.R;
import com.zalvenia.security.components.BaseFragment;
import com.zalvenia.security.components.webfilter.services.ZasNewWebFilter;
import com.zalvenia.security.databinding.ParentallockFragBinding;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

import java.util.ArrayList;

/**
 * The parental lock screen, behind its own keypad password: the main toggle and the categories of
 * web content that ZasNewWebFilter blocks while the lock is on.
 */
public class ParentalLockFrag extends BaseFragment {

    /** The step that the keypad, delete and accept buttons currently drive. */
    private enum PSW_MODE {
        /**
         * First entry of a new password.
         */
        PSW1,
        /**
         * Second entry, which must equal the first.
         */
        PSW2,
        /**
         * The current password, asked for before it can be changed.
         */
        CHANGE_ASK,
        /**
         * The current password, asked for to open the settings.
         */
        ASK
    }

    /** Category tags (list names in the web filter's sites file) and their titles, in one order. */
    private static final String[] CAT_TAGS = {"adult", "gambling", "violence", "drugs", "social", "games"};
    /**
     * Paired by index with CAT_TAGS; createCategories loops over CAT_TAGS and indexes this array,
     * so both need the same length.
     */
    private static final int[] CAT_TITLES = {R.string.pl_cat_adult, R.string.pl_cat_gambling, R.string.pl_cat_violence,
            R.string.pl_cat_drugs, R.string.pl_cat_social, R.string.pl_cat_games};

    /**
     * Overwritten in onStart by setViewToSetPassword or setViewToAskPassword.
     */
    private PSW_MODE pswMode = PSW_MODE.PSW1;
    private ParentallockFragBinding layout;
    private ArrayList<CheckBox> categoriesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = DataBindingUtil.inflate(inflater, R.layout.parentallock_frag, container, false);
        return layout.getRoot();
    }

    private void checkPasswordButtonText() {
        // A null stored password means none has been set yet.
        layout.setPassword.setText(SP.getParentalPassword() == null ? R.string.set_password : R.string.change_password);
    }

    @Override
    public void onStart() {
        super.onStart();
        checkPasswordButtonText();

        layout.setPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no password this creates one; otherwise the old one must be entered first
                // (CHANGE_ASK).
                if (SP.getParentalPassword() == null) {
                    setViewToSetPassword(false);
                } else {
                    setViewToAskPassword(true);
                }
            }
        });

        final View.OnClickListener digitsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the digit that the loop below stores on each key, and it goes to the
                // field of the current mode.
                inputOfMode().append(Integer.toString((Integer) view.getTag()));
            }
        };
        for (int i = 0; i <= 9; i++) {
            // Looks up the ids key0 to key9 by their names at run time, so each layout digit key
            // has to carry one of those ids.
            View v = findViewById(getResources().getIdentifier(String.format("key%d", i), "id", getContext().getPackageName()));
            v.setTag(i);
            v.setOnClickListener(digitsClickListener);
        }

        layout.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText input = inputOfMode();
                String text = input.getText().toString();
                if (text.length() > 0) {
                    // Drops the last character and puts the cursor at the new end, e.g. "1234"
                    // becomes "123" with the cursor at 3.
                    input.setText(text.substring(0, text.length() - 1));
                    input.setSelection(text.length() - 1);
                }
            }
        });

        layout.acceptPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAccept(view);
            }
        });

        layout.parentalToggle.setChecked(SP.getParentalEnabled());
        layout.parentalToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lock blocks through the web filter's accessibility service: while that is
                // not enabled the toggle stays off and the user is sent to enable it.
                if (layout.parentalToggle.isChecked() && !ZasNewWebFilter.isAccessibilityEnabled(getContext())) {
                    // Reverted before the store below, so off is what gets stored.
                    layout.parentalToggle.setChecked(false);
                    MOD.showToastForce(getContext(), R.string.wf_enable_service);
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                }
                // Runs for both on and off, after the check above has possibly turned the toggle
                // off.
                SP.setParentalEnabled(layout.parentalToggle.isChecked());
                checkCategoriesDimmed();
            }
        });

        // The boxes are built before the first view is chosen; checkCategoriesDimmed needs the
        // toggle state set just above.
        createCategories();

        // No stored password opens password creation; otherwise the password is asked for before
        // the settings show.
        if (SP.getParentalPassword() == null) {
            setViewToSetPassword(false);
        } else {
            setViewToAskPassword(false);
        }
    }

    /** Digits and delete work on the second field while it is asked for, else on the first. */
    private EditText inputOfMode() {
        return pswMode == PSW_MODE.PSW2 ? layout.pswInput2 : layout.pswInput;
    }

    /** Toasts and returns false unless the password has 4 to 8 characters. */
    private boolean checkLength(String psw) {
        // "123" is refused as too short and "123456789" as too long; "1234" to "12345678" pass.
        if (psw.length() < 4) {
            MOD.showToastForce(getContext(), R.string.please_enter_4_digits);
            return false;
        }
        if (psw.length() > 8) {
            MOD.showToastForce(getContext(), R.string.please_enter_no_more_than_8_digits);
            return false;
        }
        return true;
    }

    private void onAccept(View view) {
        String psw1 = layout.pswInput.getText().toString();
        String psw2 = layout.pswInput2.getText().toString();
        if (pswMode == PSW_MODE.PSW1) {
            if (checkLength(psw1)) {
                // The first entry stays in its field; from now on the digits go to the second
                // field.
                layout.pswInput2.requestFocus();
                layout.psw2Container.setVisibility(View.VISIBLE);
                pswMode = PSW_MODE.PSW2;
            }
        } else if (pswMode == PSW_MODE.PSW2) {
            // The first entry is checked again, then the second must equal it exactly, so a match
            // also has a valid length.
            if (!checkLength(psw1)) {
                return;
            }
            if (!psw1.equals(psw2)) {
                MOD.showToastForce(getContext(), R.string.passwords_do_not_match);
                return;
            }
            // Stores the new password and goes straight to the settings.
            SP.setParentalPassword(psw1);
            checkPasswordButtonText();
            setViewToParental();
        } else if (!psw1.equals(SP.getParentalPassword())) {
            MOD.showToastForce(getContext(), R.string.wrong_password);
        } else if (pswMode == PSW_MODE.CHANGE_ASK) {
            // A correct old password leads to the entry of a new one, with the "new password"
            // hint.
            setViewToSetPassword(true);
        } else {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the settings replace the keypad.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            setViewToParental();
        }
    }

    private void showPasswordViews(boolean show) {
        // The settings containers and the keypad are never shown together.
        int settingsVisibility = show ? View.GONE : View.VISIBLE;
        layout.controlsContainer.setVisibility(settingsVisibility);
        layout.miscContainer.setVisibility(settingsVisibility);
        layout.allCbCont.setVisibility(settingsVisibility);
        layout.catsContainer.setVisibility(settingsVisibility);
        layout.pswContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        // Both fields are cleared and the second one hidden on every switch, so old digits never
        // carry into the next step.
        layout.pswInput.setText("");
        layout.pswInput2.setText("");
        layout.psw2Container.setVisibility(View.GONE);
    }

    private void setViewToSetPassword(boolean isNewPassword) {
        showPasswordViews(true);
        layout.pswHint.setText(isNewPassword ? R.string.enter_new_password_to_access_parental_lock_4_8_digits
                : R.string.create_password_to_access_parental_lock_4_8_digits);
        // Each set-password flow restarts at the first entry.
        pswMode = PSW_MODE.PSW1;
    }

    private void setViewToAskPassword(boolean isPasswordChanging) {
        showPasswordViews(true);
        layout.pswHint.setText(isPasswordChanging ? R.string.ask_old_password : R.string.ask_password);
        pswMode = isPasswordChanging ? PSW_MODE.CHANGE_ASK : PSW_MODE.ASK;
    }

    private void setViewToParental() {
        showPasswordViews(false);
    }

    private void createCategories() {
        layout.allLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The master box sets every category to its own state and stores each one.
                for (CheckBox cb : categoriesList) {
                    cb.setChecked(layout.allLock.isChecked());
                    SP.setParentalCategory((String) cb.getTag(), cb.isChecked());
                }
            }
        });

        View.OnClickListener catClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box's tag is the category key passed to SP.
                SP.setParentalCategory((String) view.getTag(), ((CheckBox) view).isChecked());
                checkAllCategoriesSelected();
            }
        };

        // Emptied first: the rows are made each time the screen starts.
        layout.catsContainer.removeAllViews();
        // A new list replaces the old one, so the old boxes are no longer reached by the
        // listeners.
        categoriesList = new ArrayList<>();
        for (int i = 0; i < CAT_TAGS.length; i++) {
            CheckBox cb = new CheckBox(getContext());
            cb.setText(CAT_TITLES[i]);
            cb.setTag(CAT_TAGS[i]);
            // Each box starts from the stored state of its category.
            cb.setChecked(SP.getParentalCategory(CAT_TAGS[i]));
            cb.setOnClickListener(catClickListener);
            categoriesList.add(cb);
            layout.catsContainer.addView(cb);
        }
        // The master box and the dimming are brought in line with the new boxes.
        checkAllCategoriesSelected();
        checkCategoriesDimmed();
    }

    /** The master box is checked exactly when every category is. */
    private void checkAllCategoriesSelected() {
        boolean allChecked = true;
        for (CheckBox cb : categoriesList) {
            // One unchecked box makes this false, which unchecks the master box; with no boxes it
            // would stay true.
            allChecked = allChecked && cb.isChecked();
        }
        layout.allLock.setChecked(allChecked);
    }

    /** Categories and the password button are dimmed and disabled while the lock is off. */
    private void checkCategoriesDimmed() {
        // Uses the toggle's current state, which is off after a refused switch-on.
        boolean on = layout.parentalToggle.isChecked();
        for (CheckBox cb : categoriesList) {
            cb.setEnabled(on);
        }
        layout.allLock.setEnabled(on);
        // The password button also works only while the lock is on.
        layout.setPassword.setEnabled(on);
        MOD.setViewAlpha(layout.allCbCont, on ? 1.0f : 0.5f);
        MOD.setViewAlpha(layout.catsContainer, on ? 1.0f : 0.5f);
        MOD.setViewAlpha(layout.miscContainer, on ? 1.0f : 0.5f);
    }

    @Override
    protected String getFragmentName() {
        return "screen parental lock";
    }
}
