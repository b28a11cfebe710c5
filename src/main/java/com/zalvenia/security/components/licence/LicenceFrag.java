/*
 * Shows the device's licence state and lets the user either start a subscription purchase or
 * activate a licence key. updateLicenceView renders the stored licence on each resume, choosing
 * the label, the colours and which purchase controls are visible. Key entry opens
 * EnterActivationCodeDialog with this fragment as handler; checkLicenceKey then posts the key and
 * device id to the activation endpoint while a progress dialog is shown. onLicenceCodeResponse
 * parses the reply: success starts a LicenceChecker run with the hosting MainActivity as receiver,
 * and failure shows an error dialog. Several paths cast getActivity() to MainActivity, so the
 * fragment must be hosted there.
 */
package com.zalvenia.security.components.licence;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.BaseFragment;
import com.zalvenia.security.databinding.LicenceFragBinding;
import com.zalvenia.security.dialogs.EnterActivationCodeDialog;
import com.zalvenia.security.dialogs.ZProgressDialog;
import com.zalvenia.security.helpers.GA;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.helpers.ZLicence;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class LicenceFrag extends BaseFragment {

    private LicenceFragBinding layout;

    /**
     * Built in onStart, so checkLicenceKey needs the fragment to have started before it runs.
     */
    private Retrofit retrofit;
    /**
     * Kept so onPause can dismiss a dialog that is still open when the screen is paused.
     */
    private EnterActivationCodeDialog enterActivationCodeDialog;

    /**
     * Replaced on each checkLicenceKey call and cleared by dismissProgressDialog.
     */
    private ZProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = DataBindingUtil.inflate(inflater, R.layout.licence_frag, container, false);
        return layout.getRoot();
    }

    @Override
    public int getTitle() {
        return R.string.licence;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are set in onStart and reassigned each time the fragment starts; the last
        // assignment wins.
        layout.buy1y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the activity's bp field is null, an error dialog that names the app is
                // shown instead of a subscription.
                if (((MainActivity) getActivity()).bp != null) {
                    ((MainActivity) getActivity()).bp.subscribe(getActivity(), "1year.subscriprion.abis.android.99");
                    GA.general(getActivity(), "buy via google 1y");
                } else {
                    AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
                    bld.setTitle(R.string.error);
                    bld.setMessage(String.format(getString(R.string.common_google_play_services_unknown_issue), getString(R.string.app_name)));
                    bld.create().show();
                }
            }
        });

        layout.enterLicenceCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterActivationCodeDialog = new EnterActivationCodeDialog(getActivity());
                enterActivationCodeDialog.setHandler(LicenceFrag.this);
                enterActivationCodeDialog.show();
                GA.general(getActivity(), "enter licence");
            }
        });


        retrofit = new Retrofit.Builder()
                .baseUrl("https://licence.example")
                .client(MOD.getNewHttpClient())
                .build();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume, so the view follows whatever licence is stored at that moment.
        updateLicenceView();
    }

    @Override
    protected String getFragmentName() {
        return "screen licence";
    }


    @Override
    public void onPause() {
        super.onPause();

        // The reference is dropped after dismissing, so the next click builds a new dialog.
        if (enterActivationCodeDialog != null && enterActivationCodeDialog.isShowing()) {
            enterActivationCodeDialog.dismiss();
            enterActivationCodeDialog = null;
        }

        // An activation request still in flight will later call onLicenceCodeResponse, find
        // progressDialog null and skip the dismiss.
        dismissProgressDialog();
    }

    public void updateLicenceView() {

        // The label is chosen in priority order: active, then expired, then test; if none of these
        // holds, the previous text stays.
        ZLicence zl = SP.getLicence(getContext());
        if (zl.isActive()) {
            layout.licenceType.setText(R.string.active_licence);
        } else
        if (zl.isExpired()) {
            layout.licenceType.setText(R.string.expired_licence);
        } else if (zl.getStatus() == ZLicence.Status.TEST) {
            layout.licenceType.setText(R.string.test_licence);
        }

        // Expiry alone drives the yellow colour and the hint, whichever label was chosen above.
        if (zl.isExpired()) {
            layout.licenceType.setTextColor(getResources().getColor(R.color.yellow));
            layout.expiredHint.setVisibility(View.VISIBLE);
        } else {
            layout.licenceType.setTextColor(getResources().getColor(R.color.highlight));
            layout.expiredHint.setVisibility(View.GONE);
        }

        // The purchase area is shown by default and hidden only when getStatus() is ACTIVE.
        layout.buyLicenceContainer.setVisibility(View.VISIBLE);

        if (zl.getStatus() == ZLicence.Status.ACTIVE)
            layout.buyLicenceContainer.setVisibility(View.GONE);

        // The Google purchase row, its text and its divider are hidden on every refresh, whatever
        // the licence state.
        layout.googleBuy.setVisibility(View.GONE);
        layout.buyText.setVisibility(View.GONE);
        layout.googleDivider.setVisibility(View.GONE);

        // For example, a duration of 30 is shown as "30 " followed by the localised days string.
        layout.licenceDuration.setText(String.format("%s %s", zl.getDuration(), getString(R.string.days)));
        if (zl.isExpired()) {
            layout.licenceDuration.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            layout.licenceDuration.setTextColor(getResources().getColor(R.color.highlight));
        }
    }

    //----------------- API ---------------------------------------

    private interface LicenceService {
        @POST("/api/activate-license")
        Call<ResponseBody> activation(@Body RequestBody info);
    }

    /**
     * Starts the request asynchronously; the progress dialog stays up until onLicenceCodeResponse
     * dismisses it.
     */
    public void checkLicenceKey(String licenceKey) {

        progressDialog = new ZProgressDialog(getContext());
        progressDialog.show();

        String deviceId = getDeviceId();

        JSONObject body = new JSONObject();
        try {

            body.put("brand", 1)
                    .put("product", 1)
                    .put("license_key", licenceKey)
                    .put("device", new JSONObject()
                            .put("device_key", deviceId)
                    );

        } catch (JSONException e) {
            // A JSON error only leaves fields out, and the request is still sent with whatever was
            // put before the failure.
            e.printStackTrace();
        }

        LicenceService checker = retrofit.create(LicenceService.class);
        Call<ResponseBody> call = checker.activation(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                body.toString()));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String res;
                try {
                    // Newlines are removed from the reply; if reading fails, the exception message
                    // is passed on instead, fails JSON parsing and is shown as is.
                    res = response.body().string()
                            .replaceAll("\n", "");
                } catch (IOException e) {
                    res = e.getMessage();
                }
                onLicenceCodeResponse(res);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures also reach onLicenceCodeResponse, with the exception message
                // as the text.
                onLicenceCodeResponse(t.getMessage());
            }
        });

    }

    public void onLicenceCodeResponse(String res) {
        MOD.w("onLicenceCodeResponse: %s", res);

        // A null text, such as an exception without a message, shows nothing but still dismisses
        // the progress dialog.
        if (res != null) {
            AlertDialog.Builder bld;
            try {
                JSONObject json = new JSONObject(res);
                // optInt gives 0 when success is missing or not numeric, so such replies take the
                // error branch.
                if (json.optInt("success") == 1) {

                    // No dialog is shown on success; the follow-up licence check reports to the
                    // hosting MainActivity.
                    new LicenceChecker().check((MainActivity) getActivity());

                } else {
                    bld = new AlertDialog.Builder(getContext());
                    // getInt throws JSONException when errorCode is missing, which falls to the
                    // outer catch and shows the raw reply as the message.
                    int err_code = json.getInt("errorCode");
                    bld.setTitle(String.format("%s %s", getString(R.string.error), err_code));
                    try {
                        // The string is looked up by a name built from the code, so errorCode 5
                        // selects error_5; with no such resource getIdentifier returns 0,
                        // getString throws, and the generic bad-code text is used instead.
                        bld.setMessage(getResources().getString(getResources().getIdentifier("error_" + err_code, "string", getActivity().getPackageName())));
                    } catch (Exception e) {
                        bld.setMessage(R.string.bad_licence_code);
                    }
                    bld.create().show();
                }

            } catch (JSONException e) {
                e.printStackTrace();

                // Any reply that is not a JSON object is shown verbatim, for example an HTML error
                // page or an exception message.
                bld = new AlertDialog.Builder(getContext());
                bld.setTitle(R.string.error);
                bld.setMessage(res);
                bld.create().show();
            }
        }
        dismissProgressDialog();
    }

    /**
     * The reference is cleared only after a dismiss; a dialog that is no longer showing keeps its
     * reference until the next request replaces it.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The cast requires the fragment to be attached to MainActivity.
     */
    public String getDeviceId() {
        return ((MainActivity) getActivity()).getDeviceId_2();
    }
}
