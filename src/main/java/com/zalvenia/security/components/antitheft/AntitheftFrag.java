/*
 * Runs the anti-theft screen, which moves the user through account creation or login, a 4 to 8
 * digit access password, and a list of protection categories, all on one inflated layout. The
 * pswMode field is the shared state that decides what the on-screen keypad, the delete key, the
 * accept button and the account finish button do, and the setViewTo methods switch both the
 * visible containers and that mode. Account, password, category and SIM values are read and
 * written through SP, while network calls go through a Retrofit UserService whose replies either
 * update the screen or are ignored. Static helpers (checkSIMNumber, saveSIMNumber,
 * playNotification, stopNotification, getLastKnownGPSLocation) need only a Context, so they run
 * without a fragment instance, while the silent front-camera photo needs the fragment's surface
 * view and is started from onResume.
 */
package com.zalvenia.security.components.antitheft;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.databinding.DataBindingUtil;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.BaseFragment;
import com.zalvenia.security.databinding.AntitheftFragBinding;
import com.zalvenia.security.dialogs.ZProgressDialog;
import com.zalvenia.security.helpers.GA;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.helpers.ZalveniaAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Screen fragment whose onStart wires every listener, loads the account state and builds the
 * Retrofit instance, so the handlers defined there must not fire before onStart has finished.
 */
public class AntitheftFrag extends BaseFragment
{
    /**
     * Stage of the password and account flow; the keypad, delete, accept and finish listeners
     * branch on it instead of on which container is visible.
     */
    private enum PSW_MODE
    {
        /**
         * First entry of a new password, typed into passwordInput.
         */
        PSW1,
        /**
         * Confirmation of a new password, typed into passwordInput2 while passwordInput keeps the
         * first entry.
         */
        PSW2,
        /**
         * Old password check that must pass before a new password can be set.
         */
        CHANGE_ASK,
        /**
         * Makes the account finish button log in an existing user instead of registering a new
         * one.
         */
        LOGIN,
        /**
         * Password check that unlocks the category list after the screen is opened.
         */
        ASK
    }

    /**
     * Starts at PSW1 and is reassigned by setViewToSetPassword, setViewToAskPassword,
     * setViewToRegister, setViewToLogin, loginUser, the accept handler and the login error path.
     */
    private PSW_MODE pswMode = PSW_MODE.PSW1;
    /**
     * Static flag read by onResume, which clears it before reporting the device admin state, so
     * one report is sent for each time it is raised.
     */
    public static boolean needTrackDeviceAdmin;
    /**
     * Email captured when a register or login request starts, then used by the reply handlers to
     * build the stored account once the asynchronous response arrives.
     */
    private String userAccountName;
    /**
     * A new dialog is created for each register or login request and hideProgressDialog dismisses
     * it and sets the field back to null.
     */
    private ZProgressDialog progressDialog;
    /**
     * Kept in a field so the negative button and onPause can dismiss the dialog that was built
     * last.
     */
    private AlertDialog adminDialog;
    /**
     * Null until createATCategories runs; every rebuild of the category rows replaces it with a
     * new list in the same order as the tags.
     */
    private ArrayList<SingleATCategory> categoriesList;
    private AntitheftFragBinding layout;
    /**
     * Static so that playNotification and stopNotification, which run without a fragment, share a
     * single player.
     */
    private static MediaPlayer fcmAlert;
    /**
     * Holder of the layout's surface view, set by getSilentPhoto and used again by
     * continueTakingPhoto.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Opened in surfaceChanged and released either after the picture is taken, on a preview error,
     * or when the surface is destroyed.
     */
    private Camera camera;
    /**
     * Raised from outside this class; onResume starts the photo flow when it is true, and
     * surfaceChanged clears it before opening the camera so one request yields at most one photo.
     */
    public boolean needSilentPhoto = false;
    /**
     * Assigned at the end of onStart; the accept, register and login paths use this instance,
     * while the static helpers and the photo upload build their own.
     */
    private Retrofit retrofit;

    /**
     * Builds a fresh Retrofit on each call, with the scalars converter and the HTTP client from
     * MOD.getNewHttpClient; the static helpers use it because they have no fragment field to read.
     */
    private static Retrofit getRetrofit()
    {
        return new Retrofit.Builder()
                .baseUrl("https://api.service.example")
                .client(MOD.getNewHttpClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }


    /**
     * Linear scan that returns the first category whose tag equals the given tag exactly, or null
     * when the list holds none.
     */
    private SingleATCategory findCategoryByTag(String tag)
    {
        for (int i = 0; i < categoriesList.size(); i++)
        {
            if (categoriesList.get(i).getTag().equals(tag))
            {
                return categoriesList.get(i);
            }
        }
        return null;
    }

    /**
     * Called on both success and failure of the photo upload, so the same step follows either
     * outcome.
     */
    public void onPhotoComplete()
    {
        // nothing else to do here
        MOD.w("onPhotoComplete");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The view is inflated without attaching it to the container; the returned binding is kept
        // in layout and every other method reaches views through it.
        layout = DataBindingUtil.inflate(inflater, R.layout.antitheft_frag, container, false);
        return layout.getRoot();
    }

    /**
     * A null stored password means none has been set, so the button offers to create one; any
     * other value, even an empty string, offers to change it.
     */
    private void checkPasswordButtonText()
    {
        if (SP.getAntitheftPassword() == null)
        {
            layout.setPassword.setText(R.string.set_password);
        }
        else
        {
            layout.setPassword.setText(R.string.change_password);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        checkPasswordButtonText();

        // The enable admin button is offered only while SP.isDeviceAdmin reports false; its click
        // opens the dialog that leads to the security settings.
        if(SP.isDeviceAdmin())
        {
            layout.enableDeviceAdminBtn.setVisibility(View.GONE);
        }
        else
        {
            layout.enableDeviceAdminBtn.setVisibility(View.VISIBLE);
            layout.enableDeviceAdminBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showDeviceAdminDialog();
                }
            });
        }

        // With no stored password this goes straight to creating one in PSW1 mode; otherwise the
        // old password is asked first, in CHANGE_ASK mode.
        layout.setPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (SP.getAntitheftPassword() == null)
                {
                    setViewToSetPassword(false);
                    GA.atheft(getActivity(), "antitheft change password");
                }
                else
                {
                    setViewToAskPassword(true);
                }
            }
        });

        // Each key's tag is set to its digit in the loop below, and the digit is appended to the
        // field that belongs to the current mode; in LOGIN mode neither field receives it.
        final View.OnClickListener digitsClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (pswMode == PSW_MODE.PSW1||pswMode == PSW_MODE.ASK||pswMode == PSW_MODE.CHANGE_ASK)
                {
                    layout.passwordInput.append(Integer.toString((Integer) view.getTag()));
                }

                if (pswMode == PSW_MODE.PSW2)
                {
                    layout.passwordInput2.append(Integer.toString((Integer) view.getTag()));
                }
            }
        };


        layout.iHaveAccountBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setViewToLogin();
            }
        });

        layout.helpClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                closeHelp();
            }
        });


        // Looks up the ten key views by the resource names key0 to key9 and tags each with its
        // Integer digit, which the listener above casts back and appends as text, so key7 appends
        // "7".
        for (int i = 0; i <= 9; i++)
        {
            View v = findViewById(getResources().getIdentifier(String.format("key%d", i), "id", getContext().getPackageName()));
            v.setTag(i);
            v.setOnClickListener(digitsClickListener);
        }

        // Removes the last character of the field for the current mode and puts the caret at the
        // new end, so "1234" becomes "123" with the caret at 3; an empty field is left unchanged.
        layout.delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(pswMode == PSW_MODE.PSW1||pswMode == PSW_MODE.ASK||pswMode == PSW_MODE.CHANGE_ASK)
                {
                    String text = layout.passwordInput.getText().toString();
                    if(text.length() > 0)
                    {
                        layout.passwordInput.setText(text.substring(0, text.length() - 1));
                        layout.passwordInput.setSelection(text.length() - 1);
                    }
                }
                if(pswMode == PSW_MODE.PSW2)
                {
                    String text = layout.passwordInput2.getText().toString();
                    if(text.length() > 0)
                    {
                        layout.passwordInput2.setText(text.substring(0, text.length() - 1));
                        layout.passwordInput2.setSelection(text.length() - 1);
                    }
                }
            }
        });

        // Handles the accept key for every password stage, moving pswMode from PSW1 to PSW2 and
        // from CHANGE_ASK back to PSW1, and leaving the password screen after a confirmed new
        // password or a correct ASK.
        layout.acceptPsw.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                final String psw1 = layout.passwordInput.getText().toString();
                final String psw2 = layout.passwordInput2.getText().toString();
                // Accepted lengths are 4 to 8 inclusive: "123" and "123456789" are rejected with a
                // toast, "1234" and "12345678" move on to the confirmation step.
                if(pswMode == PSW_MODE.PSW1) // first password entered, ask second
                {
                    if(psw1.length() < 4) // less than 4 symbols
                    {
                        MOD.showToastForce(getContext(), getContext().getString(R.string.please_enter_4_digits));
                    }
                    else if(psw1.length() > 8) // too long
                    {
                        MOD.showToastForce(getContext(), getContext().getString(R.string.please_enter_no_more_than_8_digits));
                    }
                    else
                    {
                        // Focus and the second field appear before the mode switches, so the next
                        // digits go to passwordInput2.
                        layout.passwordInput2.requestFocus();
                        layout.psw2Container.setVisibility(View.VISIBLE);
                        pswMode = PSW_MODE.PSW2;
                    }
                }
                else if(pswMode == PSW_MODE.PSW2) /// user entered second password
                {
                    // The first entry is checked against the same 4 to 8 bounds again before it is
                    // compared with the confirmation.
                    if(psw1.length() < 4) // psw1 is less than 4 symbols
                    {
                        MOD.showToastForce(getContext(), getContext().getString(R.string.please_enter_4_digits));
                    }
                    else if(psw1.length() > 8) // too long
                    {
                        MOD.showToastForce(getContext(), getContext().getString(R.string.please_enter_no_more_than_8_digits));
                    }
                    else if(!psw1.equals(psw2)) // psw1 don't match psw2
                    {
                        MOD.showToastForce(getContext(), getContext().getString(R.string.passwords_do_not_match));
                    }
                    else // everything is fine
                    {
                        // The list is shown and both fields are cleared before the password is
                        // stored through SP.setAntitheftPassword, which happens before the server
                        // update; the server reply is ignored, so the local password stands even
                        // if the upload fails.
                        setViewToAntitheft();
                        layout.passwordInput.setText("");
                        layout.passwordInput2.setText("");
                        SP.setAntitheftPassword(psw1);

                        // update password on server
                        String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        // The session key from the stored account goes into the request, so an
                        // account must have been saved earlier by the register or login reply
                        // handlers.
                        ZalveniaAccount za = SP.getZalveniaAccount(getContext());

                        // Body sent to the device password endpoint: an object with session_key
                        // and a nested device object holding device_key (the ANDROID_ID read
                        // above) and device_pass.
                        final JSONObject json = new JSONObject();
                        try
                        {
                            json
                            .put("session_key", za.sessionKey)
                            .put("device", new JSONObject()
                                .put("device_key", deviceId)
                                .put("device_pass", psw1))
                            ;
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        // Uses the retrofit field, which onStart assigns after wiring this
                        // listener, so it is set by the time a click can arrive.
                        UserService checker = retrofit.create(UserService.class);
                        Call<ResponseBody> call = checker.device_pass(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()));
                        call.enqueue(new Callback<ResponseBody>()
                        {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                            {
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t)
                            {
                            }
                        });
                        // A password now exists, so the button switches to the change label.
                        checkPasswordButtonText();
                    }
                }
                else if(pswMode == PSW_MODE.CHANGE_ASK)
                {
                    // After the old password matches, the set password view is shown with the new
                    // password hint and the mode returns to PSW1, so the next entry starts a fresh
                    // two step creation.
                    if(psw1.equals(SP.getAntitheftPassword()))
                    {
                        setViewToSetPassword(true);
                        layout.passwordInput.setText("");
                        pswMode = PSW_MODE.PSW1;
                    }
                    else
                    {
                        MOD.showToastForce(getContext(), getContext().getString(R.string.wrong_password));
                    }
                }
                else if(pswMode == PSW_MODE.ASK)
                {
                    // A match with the stored password hides the soft keyboard from the clicked
                    // view's window and reveals the category list; a mismatch only shows a toast
                    // and keeps ASK mode.
                    if(psw1.equals(SP.getAntitheftPassword()))
                    {
                        // hide keyboard
                        if(view != null)
                        {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        setViewToAntitheft();
                        layout.passwordInput.setText("");
                    }
                    else
                    {
                        MOD.showToastForce(getContext(), getContext().getString(R.string.wrong_password));
                    }
                }
            }
        });

        layout.createAccBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setViewToNewUser();
            }
        });

        // Fills the email field with the first account name that looks like an email, or an empty
        // string when none is found or the accounts permission is missing.
        layout.accName.setText(getGoogleAcoountEmail());

        // Restores the master switch from the stored AT_ENABLED value.
        layout.atToggle.setChecked(SP.getATCategory("AT_ENABLED"));

        layout.atToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The master switch can be stored only after the accounts permission is granted;
                // otherwise it is forced off and the permission is requested, and permissionResult
                // code 7 later turns it on.
                if(MOD.Permissions.isGetAccountsGranted(getContext()))
                {
                    SP.setATCategory("AT_ENABLED", layout.atToggle.isChecked());
                }
                else
                {
                    layout.atToggle.setChecked(false);
                    MOD.Permissions.requestGetAccounts(getActivity());
                }

                // The label passed to GA.atheft follows the switch state after the permission
                // check, so a forced off switch is reported as off.
                if(layout.atToggle.isChecked())
                {
                    GA.atheft(getActivity(), "antitheft on");
                }
                else
                {
                    GA.atheft(getActivity(), "antitheft off");
                }
                // Updates the dimming and enabled state of the rows and controls to match the
                // switch.
                checkCategoriesDimmed();

            }
        });

        layout.createAccBtnFinish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // In LOGIN mode the button logs in; in every other mode it validates the form and
                // registers a new account.
                if(pswMode == PSW_MODE.LOGIN)
                {
                    loginUser();
                }
                else
                {
                    // Errors are joined into one toast: the email message ends with a newline and
                    // the others are appended directly, and trim removes the trailing newline when
                    // only the email check fails.
                    String err = "";
                    String accName = layout.accName.getText().toString();
                    String psw1 = layout.pswInput.getText().toString();
                    String psw2 = layout.pswInput2.getText().toString();
                    if (!MOD.isEmail(accName))
                    {
                        err += getContext().getString(R.string.not_valid_email) + "\n";
                    }
                    if (psw1.length() < 4)
                    {
                        err += getContext().getString(R.string.min_psw_length_is_4_symbols);
                    }
                    if (!psw1.equals(psw2))
                    {
                        err += getContext().getString(R.string.psw_dont_match);
                    }
                    if (err.equals(""))
                    {
                        // Registration sends the id from MainActivity.getDeviceId_2, while the
                        // device password and location requests send Settings.Secure.ANDROID_ID.
                        String deviceId = ((MainActivity) getActivity()).getDeviceId_2();
                        MOD.w("auth: %s", String.format("%s\n%s\n%s %s", accName, deviceId, Build.BRAND, Build.MODEL));
                        requestAuthOnZalveniaServer(accName, psw1, deviceId);
                    }
                    else
                    {
                        MOD.showToastForce(getContext(), err.trim());
                    }
                }
            }
        });

        layout.profileButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MainActivity act = (MainActivity) getActivity();
                // Creates a new account screen each time and keeps it on MainActivity.accountFrag
                // before adding it.
                act.accountFrag = new AccountFragment();
                act.addFragment(act.accountFrag);
            }
        });

        // In landscape the password area gets two thirds of MOD.width, with integer division done
        // first: a width of 1080 gives 1080 / 3 = 360, then 360 * 2 = 720.
        if (MOD.isLandscape)
        {
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) layout.passwordContainer.getLayoutParams();
            lp2.width = MOD.width / 3 * 2;
            layout.passwordContainer.setLayoutParams(lp2);
        }
        // loadAccount only switches views, so it does not need the retrofit field built on the
        // next line; the click handlers that use that field run later.
        loadAccount();
        retrofit = getRetrofit();
    }

    @Override
    protected String getFragmentName()
    {
        // The name gains an " account" suffix while no account is stored, giving "screen atheft
        // account" on the registration screen.
        String res = "screen atheft";
        if(SP.getZalveniaAccount(getContext()) == null) res += " account";
        return res;
    }

    /**
     * Builds a dialog whose positive button opens the system security settings in a new task, and
     * marks it not cancelable by an outside touch so only its buttons close it.
     */
    private void showDeviceAdminDialog()
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
        bld.setTitle(R.string.device_admin);
        bld.setMessage(R.string.enable_device_admin_dlg);
        bld.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Dismisses through the field, which holds this dialog once create has run below.
                adminDialog.dismiss();
            }
        });

        bld.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                Intent dialogIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);
                GA.atheft(getActivity(), "admin settings");
            }
        });

        adminDialog = bld.create();
        adminDialog.setCanceledOnTouchOutside(false);
        adminDialog.show();
    }

    /**
     * Shows only the password container; the hint tells apart creating a first password from
     * entering a replacement, and the mode always returns to PSW1.
     */
    private void setViewToSetPassword(boolean isNewPassword)
    {
        layout.antitheftContainer.setVisibility(View.GONE);
        layout.atRegister.setVisibility(View.GONE);
        layout.atCreateAcc.setVisibility(View.GONE);
        layout.passwordContainer.setVisibility(View.VISIBLE);
        if(isNewPassword)
        {
            layout.pswHint.setText(R.string.enter_new_password_to_access_antitheft_module_4_8_digits);
        }
        else
        {
            layout.pswHint.setText(R.string.create_password_to_access_antitheft_module_4_8_digits);
        }
        pswMode = PSW_MODE.PSW1;
    }

    /**
     * With the master switch off every row is dimmed, the containers drop to alpha 0.5 and the
     * profile, set password and select all controls are disabled; with it on alpha is 1.0 and they
     * are enabled.
     */
    private void checkCategoriesDimmed()
    {
        try
        {
            // The list is null before createATCategories has run, in which case only the
            // containers and buttons are updated.
            if(categoriesList != null)
            {
                for (int i = 0; i < categoriesList.size(); i++)
                {
                    categoriesList.get(i).setDimmed(!layout.atToggle.isChecked());
                }
            }

            float alpha = 1.0f;
            if(!layout.atToggle.isChecked()) alpha = 0.5f;
            MOD.setViewAlpha(layout.allCbCont, alpha);
            MOD.setViewAlpha(layout.miscContainer, alpha);
            MOD.setViewAlpha(layout.profileButton, alpha);

            layout.profileButton.setEnabled(layout.atToggle.isChecked());
            layout.setPassword.setEnabled(layout.atToggle.isChecked());
            layout.allLock.setEnabled(layout.atToggle.isChecked());
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, remembers the email and posts the registration form; the email
     * fills both the username and email fields and the password fills both password fields.
     */
    private void requestAuthOnZalveniaServer(String accName, String psw, String deviceId)
    {
        progressDialog = new ZProgressDialog(getContext());
        progressDialog.show();
        userAccountName = accName;
        UserService loginer = retrofit.create(UserService.class);
        String fcmToken = SP.getFCMToken();
        // A missing messaging token is sent as an empty string.
        if(fcmToken == null) fcmToken = "";
        Call<ResponseBody> call = loginer.registerOnZalvenia(accName, accName, psw, psw, Build.BRAND, Build.MODEL, deviceId, fcmToken);
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try
                {
                    // On a non-2xx status the error body is read instead, so a JSON error message
                    // from the server still reaches the handler; a read error or a network failure
                    // passes an empty string, whose parse fails there.
                    onAuthRegisterRequestDone((response.isSuccessful() ? response.body() : response.errorBody()).string());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    onAuthRegisterRequestDone("");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                onAuthRegisterRequestDone("");
            }
        });

    }

    /**
     * Picks the first screen: no stored account shows registration, an account without a password
     * shows the list directly, and an account with a password asks for it.
     */
    private void loadAccount()
    {
        // if current account exists, fill account info and login field
        ZalveniaAccount za = SP.getZalveniaAccount(getContext());
        if(za == null)
        {
            // create or login account
            setViewToRegister();
        }
        else
        {
            if(SP.getAntitheftPassword() == null) // have account, no pwd, show antitheft frag
            {
                setViewToAntitheft();
            }
            else //have both account and password, ask for password
            {
                setViewToAskPassword(false);
            }
        }
    }

    /**
     * Hides the list, account and help views and the confirmation field, then sets CHANGE_ASK with
     * the old password hint when changing, or ASK with the plain hint when unlocking.
     */
    private void setViewToAskPassword(boolean isPasswordChanging)
    {
        layout.antitheftContainer.setVisibility(View.GONE);
        layout.atRegister.setVisibility(View.GONE);
        layout.atCreateAcc.setVisibility(View.GONE);
        layout.passwordContainer.setVisibility(View.VISIBLE);
        layout.psw2Container.setVisibility(View.GONE);
        layout.helpContainer.setVisibility(View.GONE);
        if(isPasswordChanging)
        {
            pswMode = PSW_MODE.CHANGE_ASK;
            layout.pswHint.setText(R.string.ask_old_password);
        }
        else
        {
            pswMode = PSW_MODE.ASK;
            layout.pswHint.setText(R.string.ask_password);
        }
    }
    /**
     * Rebuilds the category rows each time the list is shown, so the rows reflect current stored
     * values and permissions.
     */
    private void setViewToAntitheft()
    {
        layout.antitheftContainer.setVisibility(View.VISIBLE);
        layout.atRegister.setVisibility(View.GONE);
        layout.atCreateAcc.setVisibility(View.GONE);
        layout.passwordContainer.setVisibility(View.GONE);
        createATCategories();
    }

    /**
     * Creates one row per tag, attaches the shared checkbox and help listeners, and sets the
     * select all box and dimming from the new rows.
     */
    private void createATCategories()
    {
        // Applies the select all state to every row, except that AT_LOCK and AT_WIPE stay disabled
        // while SP.isDeviceAdmin reports false.
        layout.allLock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The list is built later in this method, before the user can click the select all
                // box.
                for(int i = 0; i < categoriesList.size(); i++)
                {
                    SingleATCategory cat = categoriesList.get(i);

                    // limit observing locking and wiping to Android Device Admin
                    if(cat.getTag().equals("AT_LOCK") || cat.getTag().equals("AT_WIPE"))
                    {
                        if(SP.isDeviceAdmin()) cat.setCategoryEnabled(layout.allLock.isChecked());
                        else cat.setCategoryEnabled(false);
                    }
                    else
                    {
                        cat.setCategoryEnabled(layout.allLock.isChecked());
                    }
                }

                if(layout.allLock.isChecked())
                {
                    GA.atheft(getActivity(), "antitheft all on");
                }
                else
                {
                    GA.atheft(getActivity(), "antitheft all off");
                }

            }
        });

        // The tag array and the string and drawable pairs are parallel by index: index 3 joins the
        // tag AT_WIPE with its string and drawable, and reordering one array without the other
        // mismatches the rows.
        String[] catTags = new String[]{"AT_GPS", "AT_LOCK", "AT_SOUND", "AT_WIPE", "AT_PHOTO", "AT_SMS", "AT_SIM"};
        int[][] cats =
        {
                {R.string.aat_cat_gps, R.drawable.at_gps},
                {R.string.aat_cat_lock, R.drawable.at_lock},
                {R.string.aat_cat_sound, R.drawable.at_sound},
                {R.string.aat_cat_wipe, R.drawable.at_wipe},
                {R.string.aat_cat_photo, R.drawable.at_photo},
                {R.string.aat_cat_sms, R.drawable.at_sms},
                {R.string.aat_cat_sim, R.drawable.at_sim}
        };

        // Old rows are removed first because this method runs again each time the list is shown.
        layout.catsContainer.removeAllViews();

        final View.OnClickListener sacHelpClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // help is shown only while antitheft is enabled
                if(!SP.getATCategory("AT_ENABLED")) return;

                layout.helpContainer.setVisibility(View.VISIBLE);
                layout.antitheftContainer.setVisibility(View.GONE);


                // The three ids stay zero when the tag matches no case.
                int helpTitle = 0;
                int helpImage = 0;
                int helpDescr = 0;
                // Tags are the category strings set in the row constructor below; the chosen case
                // sets the help title, large image and description and passes a label to
                // GA.atheft.
                switch ((String) view.getTag())
                {
                    case "AT_GPS":
                        helpTitle = R.string.aat_cat_gps;
                        helpImage = R.drawable.at_gps_large;
                        helpDescr = R.string.at_gps_help_descr;
                        GA.atheft(getActivity(), "antitheft help gps");
                        break;
                    case "AT_LOCK":
                        helpTitle = R.string.aat_cat_lock;
                        helpImage = R.drawable.at_lock_large;
                        helpDescr = R.string.at_lock_help_descr;
                        GA.atheft(getActivity(), "antitheft help lock");
                        break;
                    case "AT_SOUND":
                        helpTitle = R.string.aat_cat_sound;
                        helpImage = R.drawable.at_sound_large;
                        helpDescr = R.string.at_sound_help_descr;
                        GA.atheft(getActivity(), "antitheft help sound");
                        break;
                    case "AT_WIPE":
                        helpTitle = R.string.aat_cat_wipe;
                        helpImage = R.drawable.at_wipe_large;
                        helpDescr = R.string.at_wipe_help_descr;
                        GA.atheft(getActivity(), "antitheft help wipe");
                        break;
                    case "AT_PHOTO":
                        helpTitle = R.string.aat_cat_photo;
                        helpImage = R.drawable.at_photo_large;
                        helpDescr = R.string.at_photo_help_descr;
                        GA.atheft(getActivity(), "antitheft help photo");
                        break;
                    case "AT_SMS":
                        helpTitle = R.string.aat_cat_sms;
                        helpImage = R.drawable.at_sms_large;
                        helpDescr = R.string.at_sms_help_descr;
                        GA.atheft(getActivity(), "antitheft help sms");
                        break;
                    case "AT_SIM":
                        helpTitle = R.string.aat_cat_sim;
                        helpImage = R.drawable.at_sim_large;
                        helpDescr = R.string.at_sim_help_descr;
                        GA.atheft(getActivity(), "antitheft help sim");
                        break;
                }
                layout.helpTitle.setText(helpTitle);
                layout.helpImage.setImageResource(helpImage);
                layout.helpDescr.setText(helpDescr);
            }
        };


        // The wanted state starts as the checkbox state; each category may veto turning on, and
        // the final value is stored through SP.setATCategory before the select all box is updated.
        final View.OnClickListener sacCBClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String key = (String)view.getTag();
                CheckBox cb = (CheckBox)view;
                boolean canTurnOn = cb.isChecked();

                switch (key)
                {
                    // Without location permission the box is unchecked and the permission
                    // requested; permissionResult code 5 later stores AT_GPS as on.
                    case "AT_GPS":
                        if(!MOD.Permissions.isGPSGranted(getActivity()))
                        {
                            MOD.Permissions.requestGPS(getActivity());
                            canTurnOn = false;
                            cb.setChecked(false);
                        }
                        else if(canTurnOn)
                        {
                            GA.atheft(getActivity(), "antitheft gps on");
                            // Below KitKat it also tries to switch GPS on through turnGPSOn; any
                            // exception there is printed and the category still turns on.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                            {
                                try
                                {
                                    turnGPSOn();
                                }
                                catch (SecurityException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                        }
                        else if(!canTurnOn)
                        {
                            GA.atheft(getActivity(), "antitheft gps off");
                        }
                        break;
                    // Remote lock needs device admin; without it the box is unchecked and the
                    // admin dialog is shown instead.
                    case "AT_LOCK":
                        if(!SP.isDeviceAdmin())
                        {
                            canTurnOn = false;
                            cb.setChecked(false);
                            showDeviceAdminDialog();
                        }
                        break;
                    // Wipe has the same device admin requirement as lock.
                    case "AT_WIPE":
                        if(!SP.isDeviceAdmin())
                        {
                            canTurnOn = false;
                            cb.setChecked(false);
                            showDeviceAdminDialog();
                        }
                        break;
                    // Without camera permission the box is unchecked and the permission requested;
                    // permissionResult code 6 later stores AT_PHOTO as on.
                    case "AT_PHOTO":
                        if(!MOD.Permissions.isCameraGranted(getActivity()))
                        {
                            MOD.Permissions.requestCamera(getActivity());
                            canTurnOn = false;
                            cb.setChecked(false);
                        }
                        else if(canTurnOn)
                        {
                            GA.atheft(getActivity(), "antitheft photo on");
                        }
                        else if(!canTurnOn)
                        {
                            GA.atheft(getActivity(), "antitheft photo off");
                        }
                        break;
                    // After the call permission check, turning this on saves the current SIM
                    // serial so checkSIMNumber has a value to compare; code 1 in permissionResult
                    // saves it as well.
                    case "AT_SIM":
                        if(!MOD.Permissions.isCallPhoneGranted(getActivity()))
                        {
                            MOD.Permissions.requestCallPhone(getActivity());
                            canTurnOn = false;
                            cb.setChecked(false);
                        }
                        else if(canTurnOn)
                        {
                            saveSIMNumber(getContext());
                            GA.atheft(getActivity(), "antitheft sim on");
                        }
                        else
                        {
                            GA.atheft(getActivity(), "antitheft sim off");
                        }
                        break;
                    // Without the SMS receive permission the box is unchecked and the permission
                    // requested; permissionResult code 3 later stores AT_SMS as on.
                    case "AT_SMS":
                        if(!MOD.Permissions.isReceiveSMSGranted(getActivity()))
                        {
                            MOD.Permissions.requestReceiveSMS(getActivity());
                            canTurnOn = false;
                            cb.setChecked(false);
                        }
                        else if(canTurnOn)
                        {
                            GA.atheft(getActivity(), "antitheft sms on");
                        }
                        else if(!canTurnOn)
                        {
                            GA.atheft(getActivity(), "antitheft sms off");
                        }
                        break;
                }
                // Whenever a requirement above fails the stored value is false, even though the
                // user checked the box.
                SP.setATCategory(key, canTurnOn);
                checkAllCategoriesSelected();

            }
        };

        // A new list replaces any previous one, so findCategoryByTag and the select all logic see
        // only the current rows.
        categoriesList = new ArrayList<>();
        for(int i = 0; i < cats.length; i++)
        {
            SingleATCategory sac = new SingleATCategory(getContext(), cats[i][0], cats[i][1], catTags[i]);
            sac.setCBClickListener(sacCBClickListener);
            sac.setHelpClickListener(sacHelpClickListener);
            categoriesList.add(sac);
            layout.catsContainer.addView(sac);
        }
        // Syncs the select all box and dimming with the rows just built.
        checkAllCategoriesSelected();
        checkCategoriesDimmed();
    }


    /**
     * Compares the serial saved by saveSIMNumber with the current SIM serial and posts a status
     * bar notification with the result; nothing happens with no saved serial or no call
     * permission.
     */
    public static void checkSIMNumber(Context ctx)
    {
        String oldSimNumber = SP.getSIMNumber();

        if(oldSimNumber != null)
        {
            if(MOD.Permissions.isCallPhoneGranted(ctx))
            {
                TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
                String currentSIMNumber = tm.getSimSerialNumber();

                if(oldSimNumber.equals(currentSIMNumber))// SIM number OK
                {
                    MOD.showStatusBarNotification(ctx, "SIM number OK");
                }
                else // SIM number different, lock the device if allowed
                {
                    MOD.showStatusBarNotification(ctx, "Wrong SIM number");
                    // The device is locked only with device admin, antitheft and the remote lock
                    // category on. resetPassword sets the device password to the antitheft password
                    // before lockNow.
                    if(SP.isDeviceAdmin() && SP.getATCategory("AT_ENABLED") && SP.getATCategory("AT_LOCK"))
                    {
                        DevicePolicyManager dpm = (DevicePolicyManager)ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        dpm.resetPassword(SP.getAntitheftPassword(), 0);
                        dpm.lockNow();
                    }
                }
            }

        }
    }

    /**
     * Sends a GPS enable broadcast, then, only when the allowed providers setting does not contain
     * the GPS provider name, a second broadcast to the settings widget provider; the result is not
     * checked.
     */
    public void turnGPSOn()
    {
        Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
        intent.putExtra("enabled", true);
        getContext().sendBroadcast(intent);

        String provider = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if(!provider.contains(LocationManager.GPS_PROVIDER))
        { //if gps is disabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            getContext().sendBroadcast(poke);
        }
        MOD.w("trying to enable gps");
    }


    /**
     * Reads the current SIM serial and saves it; SP is initialized first because this static
     * method can run before anything else has set it up.
     */
    public static void saveSIMNumber(Context ctx)
    {
        if(MOD.Permissions.isCallPhoneGranted(ctx))
        {
            TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String currentSIMNumber = tm.getSimSerialNumber();
            if(!SP.initialized) SP.init(ctx);
            SP.saveSIMNumber(currentSIMNumber);
            MOD.w("SIM number: %s", currentSIMNumber);
        }
        else
        {
            // Without the permission only a toast is shown and no serial is saved.
            MOD.showToastForce(ctx, "App don't have read phone state permission");
        }
    }




    /**
     * Receives a numeric permission code and maps codes 1, 3, 5 and 6 to AT_SIM, AT_SMS, AT_GPS
     * and AT_PHOTO, which are then stored as on and enabled in their rows; other codes map to no
     * category.
     */
    public void permissionResult(int permissionResponse)
    {
        String key = null;

        switch (permissionResponse)
        {
            case 1:
            {
                key = "AT_SIM";
                saveSIMNumber(getContext());
                break;
            }
            case 3:
            {
                key = "AT_SMS";
                break;
            }
            case 5:
            {
                key = "AT_GPS";
                break;
            }
            case 6:
            {
                key = "AT_PHOTO";
                break;
            }
            case 7:
            {
                // if we call permissionResult after permission get account, it means that we have permission
                if(layout.atRegister.getVisibility() == View.VISIBLE || layout.atCreateAcc.getVisibility() == View.VISIBLE)
                {
                    if(layout.accName != null) layout.accName.setText(getGoogleAcoountEmail());
                }
                else
                {
                    layout.atToggle.setChecked(true);
                    SP.setATCategory("AT_ENABLED", true);
                }
                checkCategoriesDimmed();
                break;
            }
        }

        if(key != null)
        {
            SP.setATCategory(key, true);
            // Relies on categoriesList holding a row with this tag.
            findCategoryByTag(key).setCategoryEnabled(true);
        }
        // Runs for every code so the select all box follows any row change made above.
        checkAllCategoriesSelected();
    }

    /**
     * Sets the select all box only when every row is enabled; once one row is off, allChecked
     * stays false, so six of seven rows on gives false, and an empty list gives true.
     */
    private void checkAllCategoriesSelected()
    {
        if(categoriesList != null)
        {
            boolean allChecked = true;
            for(int i = 0; i < categoriesList.size(); i++)
            {
                if(allChecked && categoriesList.get(i).isCategoryEnabled())
                {
                    allChecked = true;
                }
                else
                {
                    allChecked = false;
                }
            }
            layout.allLock.setChecked(allChecked);
        }
    }

    /**
     * Returns the first device account whose name matches the platform email pattern, or an empty
     * string; without the accounts permission it requests it and returns empty.
     */
    private String getGoogleAcoountEmail()
    {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
        {
            final Account[] accounts = AccountManager.get(getContext()).getAccounts();
            for (Account account : accounts)
            {
                if (emailPattern.matcher(account.name).matches())
                {
                    return account.name;
                }
            }
        }
        else
        {
            MOD.Permissions.requestGetAccounts(getActivity());
        }
        return "";
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Starts the photo flow when a silent photo was requested before the screen resumed.
        if(needSilentPhoto) getSilentPhoto(getContext());
        if(needTrackDeviceAdmin)
        {
            // Cleared before reporting so the admin state is reported once per raised flag.
            needTrackDeviceAdmin = false;
            if(SP.isDeviceAdmin())
            {
                GA.atheft(getActivity(), "dadmin enabled");
            }
            else
            {
                GA.atheft(getActivity(), "dadmin disabled");
            }
        }

    }

    /**
     * Looks for a front camera and, when one exists, waits for the surface; the camera is opened
     * only in surfaceChanged, and a device with no camera feature or no front camera gets a log
     * line only.
     */
    public void getSilentPhoto(Context ctx)
    {

        if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            MOD.w("No camera on device");
        }
        else
        {
            int cameraId = findFrontFacingCamera();
            MOD.w("Camera id = %d", cameraId);
            // findFrontFacingCamera returns -1 when no front camera exists, so nothing is
            // registered.
            if (cameraId > -1)
            {
                surfaceHolder = layout.surfaceView.getHolder();
                surfaceHolder.addCallback(new SurfaceHolder.Callback()
                {
                    @Override
                    public void surfaceCreated(SurfaceHolder surfaceHolder)
                    {
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
                    {
                        MOD.w(">>>>> surface changed");
                        // The flag is cleared before opening, so later surfaceChanged calls for
                        // the same surface do not open the camera again.
                        if(needSilentPhoto)
                        {
                            needSilentPhoto = false;
                            camera = Camera.open(cameraId);
                            try
                            {
                                camera.setPreviewDisplay(surfaceHolder);
                                continueTakingPhoto();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                // A failed preview display releases the camera and clears the
                                // field, so no photo follows.
                                camera.release();
                                camera = null;
                            }
                        }
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
                    {
                        // Stops and releases the camera if one is still held; a RuntimeException
                        // from either call is printed, and the field is cleared in every case.
                        if (camera != null)
                        {
                            try
                            {
                                camera.stopPreview();
                                camera.release();
                            }
                            catch (RuntimeException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        camera = null;
                    }
                });
            }
        }
    }


    /**
     * Takes the picture only while both AT_ENABLED and AT_PHOTO are on; otherwise the opened
     * camera stays held until surfaceDestroyed releases it.
     */
    private void continueTakingPhoto()
    {
        if(SP.getATCategory("AT_ENABLED") && SP.getATCategory("AT_PHOTO"))
        {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            Camera.Parameters params = camera.getParameters();
            // Preview size is fixed at 640 by 480 with flash off and JPEG output.
            params.setPreviewSize(640, 480);

            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            params.setPictureFormat(ImageFormat.JPEG);
            camera.setParameters(params);
            camera.startPreview();

            // The picture is taken 1000 ms after the preview starts, posted to the Handler created
            // on the calling thread's looper.
            Handler h = new Handler();
            h.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    camera.takePicture(null, null, new PhotoHandler());
                }
            }, 1000);
        }
    }

    /**
     * Finds the front facing camera
     *
     * @return camera id, or -1 if there is none
     */
    private static int findFrontFacingCamera()
    {
        // Returns the index of the first camera facing front, so cameras 0 back and 1 front give
        // 1, and -1 when none faces front.
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++)
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Saves the JPEG bytes to a timestamped file, releases the camera, brings the home screen
     * forward, then uploads the file with the stored session key.
     */
    private class PhotoHandler implements Camera.PictureCallback
    {

        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            File pictureFileDir = new File(MOD.AVDB_TMP_PATH);

            // Stops if the folder at MOD.AVDB_TMP_PATH neither exists nor can be created, so no
            // file is written and no upload is made.
            if (!pictureFileDir.exists() && !pictureFileDir.mkdirs())
            {
                MOD.w("Can't create directory to save image.");
                return;
            }

            else
            {
                MOD.w(">>> onPictureTaken");
            }

            // Names the file camera_ followed by a 14 digit timestamp from year down to second, so
            // two photos in the same second share a name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = dateFormat.format(new Date());
            String photoFile = "camera_" + date + ".jpg";

            String photoFilename = pictureFileDir.getPath() + File.separator + photoFile;

            File pictureFile = new File(photoFilename);

            // The stream is closed by try-with-resources; a write error is only logged and the
            // upload below still runs.
            try (FileOutputStream fos = new FileOutputStream(pictureFile))
            {
                fos.write(data);

            }
            catch (Exception error)
            {
                MOD.w("File" + photoFilename + "not saved: "
                        + error.getMessage());
            }

            // Stops and releases the camera passed to this callback.
            if(camera != null)
            {
                camera.stopPreview();
                camera.release();
            }

            // Launching the home activity in a new task moves this app to the background after the
            // photo.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);


            String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            ZalveniaAccount za = SP.getZalveniaAccount(getContext());

            // A new Retrofit is built here instead of using the field, matching the static
            // helpers.
            UserService checker = getRetrofit().create(UserService.class);
            // Multipart upload: session_key and device[device_key] as text parts and the saved
            // file sent with the image/jpeg type.
            Call<ResponseBody> call = checker.photo(za.sessionKey, deviceId, RequestBody.create(MediaType.parse("image/jpeg"), pictureFile));
            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    onPhotoComplete();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    onPhotoComplete();
                }
            });
        }
    }


    /**
     * Shows the registration choice, resets the mode to PSW1 and clears both account password
     * fields so nothing from an earlier attempt remains.
     */
    private void setViewToRegister()
    {
        layout.atRegister.setVisibility(View.VISIBLE);
        layout.atCreateAcc.setVisibility(View.GONE);
        layout.psw3Container.setVisibility(View.VISIBLE);
        pswMode = PSW_MODE.PSW1;
        layout.pswInput.setText("");
        layout.pswInput2.setText("");
    }

    /**
     * Shows the account form with one password field, clears it, and sets LOGIN mode so the finish
     * button calls loginUser.
     */
    private void setViewToLogin()
    {
        layout.atRegister.setVisibility(View.GONE);
        layout.atCreateAcc.setVisibility(View.VISIBLE);
        layout.pswContainer.setVisibility(View.VISIBLE);
        layout.psw3Container.setVisibility(View.GONE);
        layout.accName.setText("");
        layout.pswInput.setText("");
        layout.createAccBtnFinish.setText(R.string.login);
        pswMode = PSW_MODE.LOGIN;
        GA.atheft(getActivity(), "antitheft login");


    }

    /**
     * Shows the account form with both password fields and the create label; pswMode is not
     * changed here, so the finish button registers unless the mode is LOGIN.
     */
    private void setViewToNewUser()
    {
        layout.atRegister.setVisibility(View.GONE);
        layout.atCreateAcc.setVisibility(View.VISIBLE);
        layout.pswContainer.setVisibility(View.VISIBLE);
        layout.psw3Container.setVisibility(View.VISIBLE);
        layout.createAccBtnFinish.setText(R.string.create);
        GA.atheft(getActivity(), "antitheft register");
    }


    /**
     * Posts the email, password and device details as JSON to the login endpoint and hands the
     * reply text to onAuthLoginRequestDone.
     */
    private void loginUser()
    {
        userAccountName = layout.accName.getText().toString();
        String psw = layout.pswInput.getText().toString();

        // The mode is reset before the request; the reply handler sets LOGIN again when the reply
        // fails to parse or carries an error.
        pswMode = PSW_MODE.PSW1;

        progressDialog = new ZProgressDialog(getContext());
        progressDialog.show();
        UserService checker = retrofit.create(UserService.class);

        final JSONObject json = new JSONObject();
        try
        {
            // Body shape: a user object with email and password, and a device object with
            // device_key, device_token, model_name and name, where name is the brand.
            json
            .put("user", new JSONObject()
                    .put("email", userAccountName)
                    .put("password", psw))
            .put("device", new JSONObject()
                    .put("device_key", ((MainActivity)getActivity()).getDeviceId_2())
                    .put("device_token", SP.getFCMToken())
                    .put("model_name", Build.MODEL)
                    .put("name", Build.BRAND)
                 )
            ;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Call<ResponseBody> call = checker.login(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()));

        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                String res = "";
                try
                {
                    // As in registration, a non-2xx reply is read from the error body; a read
                    // error leaves res empty.
                    res = (response.isSuccessful() ? response.body() : response.errorBody()).string();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                // The reply text is passed to MOD.saveResponse under the label "register" before
                // it is handled.
                MOD.saveResponse(res, "register");
                onAuthLoginRequestDone(res);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // "Auth fail" is not JSON, so parsing fails in onAuthLoginRequestDone. Only the
                // progress dialog is hidden, the fields cleared and the login mode restored.
                onAuthLoginRequestDone("Auth fail");

            }
        });
    }


    @Override
    public int getTitle()
    {
        return R.string.mn_antitheft;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The admin dialog is closed when the fragment pauses so it does not stay on screen
        // without its fragment.
        if(adminDialog != null && adminDialog.isShowing())
        {
            adminDialog.dismiss();
        }
    }

    @Override
    public boolean isPaid()
    {
        // Always returns true.
        return true;
    }

    /**
     * Hides the progress dialog and clears the account fields, then parses the reply: no "error"
     * key means success, which needs an int userId and a session_key, stores the account and goes
     * to password creation.
     */
    private void onAuthLoginRequestDone(String resp)
    {
        hideProgressDialog();

        MOD.w(resp);

        layout.accName.setText("");
        layout.pswInput.setText("");

        try
        {
            JSONObject json = new JSONObject(resp);

            // optString with a null fallback returns null only when the key is absent, so an
            // "error" key with any value counts as a failure.
            if(json.optString("error", null) == null) // no error returned, get user id and session key
            {
                ZalveniaAccount za = new ZalveniaAccount(userAccountName, json.getInt("userId"), json.getString("session_key"));
                SP.setZalveniaAccount(getContext(), za);
                setViewToSetPassword(false);
            }
            else
            {
                String err = json.optString("errorMessage", null);
                if(err != null)
                {
                    AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
                    // A missing or non-integer errorCode leaves -1, so the dialog title reads the
                    // error label followed by -1.
                    int errCode = -1;
                    try
                    {
                        errCode = json.getInt("errorCode");
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                    bld.setTitle(String.format("%s %d", getString(R.string.error), errCode));
                    bld.setMessage(MOD.getErrorMessagebyCode(getContext(), errCode, err));
                    bld.create().show();
                }
                // After any error reply the login form is shown again with LOGIN mode restored.
                setViewToLogin();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A failed or unreadable reply leaves the login screen shown, so the button logs in again.
            pswMode = PSW_MODE.LOGIN;
        }
    }

    /**
     * Lets the caller tell whether the help panel is open, so it can be closed instead of leaving
     * the screen.
     */
    public boolean isHelpShowing()
    {
        return layout.helpContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the help panel and shows the category list again.
     */
    public void closeHelp()
    {
        layout.helpContainer.setVisibility(View.GONE);
        layout.antitheftContainer.setVisibility(View.VISIBLE);
    }



    /**
     * Parses the registration reply: no "error" key stores the account and goes to password
     * creation, while "error" values of "error" or "1" show a dialog and return to the
     * registration choice; any other error value changes nothing on screen.
     */
    private void onAuthRegisterRequestDone(String resp)
    {
        hideProgressDialog();

        MOD.w(resp);

        try
        {
            JSONObject json = new JSONObject(resp);
            String err = json.optString("error", null);
            if(err == null) // no error returned, get user id and session key
            {
                ZalveniaAccount za = new ZalveniaAccount(userAccountName, json.getInt("userId"), json.getString("session_key"));
                SP.setZalveniaAccount(getContext(), za);
                setViewToSetPassword(false);
            }
            else if(err.equals("error") || err.equals("1")) // there was error during registration
            {
                String errMsg = json.optString("message", null);
                String errMsg2 = json.optString("errorMessage", null);
                // The "message" field is preferred and "errorMessage" is used only when "message"
                // is absent.
                if(errMsg == null && errMsg2 != null) errMsg = errMsg2;
                if(err != null)
                {
                    AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
                    int errCode = -1;
                    try
                    {
                        errCode = json.getInt("errorCode");
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                    bld.setTitle(String.format("%s %d", getString(R.string.error), errCode));
                    bld.setMessage(MOD.getErrorMessagebyCode(getContext(), errCode, errMsg));
                    bld.create().show();
                }
                setViewToRegister();
            }
        }
        catch (JSONException e)
        {
            // An empty or non-JSON reply is only printed, so the screen stays as it was with the
            // progress dialog already hidden.
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and drops the dialog only when it is showing; a dialog that is not showing is left
     * in the field.
     */
    private void hideProgressDialog()
    {
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Plays the bundled var1.mp3 asset once at full player volume while AT_ENABLED and AT_SOUND
     * are both on, then sets the music stream volume to 20; any exception is printed and playback
     * is skipped.
     */
    public static void playNotification(Context ctx)
    {
        if(SP.getATCategory("AT_ENABLED") && SP.getATCategory("AT_SOUND"))
        {
            try
            {
                // The old player is stopped while it is playing and released either way, then
                // replaced.
                if(fcmAlert != null)
                {
                    if(fcmAlert.isPlaying()) fcmAlert.stop();
                    fcmAlert.release();
                }

                fcmAlert = new MediaPlayer();
                // The asset descriptor gives the offset and length inside the package, so those
                // are passed to setDataSource, and the descriptor is closed right after.
                AssetFileDescriptor descriptor = ctx.getAssets().openFd("var1.mp3");
                fcmAlert.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                fcmAlert.prepare();
                fcmAlert.setVolume(1f, 1f);
                fcmAlert.setLooping(false);
                fcmAlert.start();
                AudioManager manager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
                MOD.w("Playing alarm");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops, releases and drops the player only while it is playing; a player that has finished
     * stays in the field until the next playNotification releases it.
     */
    public static void stopNotification(Context ctx)
    {
        if (fcmAlert != null && fcmAlert.isPlaying())
        {
            fcmAlert.stop();
            fcmAlert.release();
            fcmAlert = null;
        }
    }

    /**
     * While AT_ENABLED and AT_GPS are on, posts the best last known location with the current
     * time; SP is initialized first because this static method can run without the fragment.
     */
    public static void getLastKnownGPSLocation(Context ctx)
    {
        if(!SP.initialized) SP.init(ctx);

        if(SP.getATCategory("AT_ENABLED") && SP.getATCategory("AT_GPS"))
        {
            LocationManager mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

            boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            String lat = null;
            String lon = null;

            // Coordinates are read only when the GPS provider is enabled and fine or coarse
            // location permission is granted; otherwise lat and lon stay null.
            if (isGPSEnabled)
            {
                if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    Location ret = getLastKnownLocation(ctx);
                    if(ret != null)
                    {
                        lat = Double.toString(ret.getLatitude());
                        lon = Double.toString(ret.getLongitude());
                    }
                }

            }

            // Time is formatted as year-month-day hour:minute:second in the default locale and
            // time zone.
            Format fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = fmt.format(new Date()).toString();

            /// send results to server
            ZalveniaAccount za = SP.getZalveniaAccount(ctx);
            String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

            UserService checker = getRetrofit().create(UserService.class);
            final JSONObject json = new JSONObject();
            try
            {
                json
                        .put("session_key", za.sessionKey)
                        .put("device", new JSONObject()
                            .put("device_key", deviceId))
                ;
                // With coordinates the location object holds lat, lng and date as strings; without
                // them it holds nocoords set to 1 and the date, so a report is always sent.
                if(lat != null && lon != null)
                {
                    json.put("location", new JSONObject()
                                    .put("lat", lat)
                                    .put("lng", lon)
                                    .put("date", date)
                    );
                }
                else
                {
                    json.put("location", new JSONObject()
                                    .put("nocoords", 1)
                                    .put("date", date)
                    );
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            Call<ResponseBody> call = checker.location(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()));
            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                }
            });
        }
    }


    /**
     * Checks every enabled provider and keeps the fix with the smallest accuracy radius: fixes of
     * 50 and 10 metres give the 10 metre one, and null when no provider has a fix.
     */
    private static Location getLastKnownLocation(Context ctx)
    {
        LocationManager mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers)
        {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null)
            {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())
            {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Endpoints used here; each returns the raw body, which the scalars converter leaves unparsed.
     */
    private interface UserService
    {
        /**
         * Form encoded registration whose field names nest the user and one device at index 0.
         */
        @FormUrlEncoded
        @POST("/register/?brand=1&product=1")
        Call<ResponseBody> registerOnZalvenia(@Field("app_user_registration[username]") String usename,
                                            @Field("app_user_registration[email]") String email,
                                            @Field("app_user_registration[plainPassword][first]") String psw1,
                                            @Field("app_user_registration[plainPassword][second]") String psw2,
                                            @Field("app_user_registration[devices][0][name]") String brand,
                                            @Field("app_user_registration[devices][0][model_name]") String model,
                                            @Field("app_user_registration[devices][0][device_key]") String deviceId,
                                            @Field("app_user_registration[devices][0][device_token]") String device_token);

        @POST("/api/login")
        Call<ResponseBody> login(@Body RequestBody body);

        /**
         * Multipart photo upload with two text parts and the image part.
         */
        @Multipart
        @POST("/api/photo")
        Call<ResponseBody> photo(@Part("session_key") String session_key,
                                 @Part("device[device_key]") String device_key,
                                 @Part("photo") RequestBody photo);

        @POST("/api/location")
        Call<ResponseBody> location(@Body RequestBody body);

        @POST("/api/device-pass")
        Call<ResponseBody> device_pass(@Body RequestBody body);

    }
}
